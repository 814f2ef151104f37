/*
 * Monthly settlement screen that shows the next checkout date and the unpaid monthly total from
 * the server. The date is worked out from the saved "book_date" day and is set synchronously in
 * bindClickListener. The amount fills in later, when the request answers. One shared click
 * listener sends the back button to finish and the two rows to the current-bill and history
 * screens.
 */
package com.beldetro.kuaid.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包月结算
 */
public class MonthlyKnotBillActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthlyknot_bill);
        bindClickListener();

        // Asynchronous; tv_amount_money keeps its layout text until a successful response arrives.
        getMonthlySumUnpay();
    }

    /**
     * 设置监听器
     */
    private void bindClickListener() {
        findViewById(R.id.historyknotbill_back).setOnClickListener(l);
        findViewById(R.id.layout_history_bill).setOnClickListener(l);
        findViewById(R.id.layout_current_month_bill).setOnClickListener(l);

        ((TextView) findViewById(R.id.tv_checkout_date)).setText(calDateMonth());
    }

    /**
     * 根据用户设置的结账日计算下一个结账日期
     *
     * @return
     */
    private String calDateMonth() {
        // Saved checkout day of the month, 10 when none was saved; the stored value is turned into
        // text and parsed back into an int.
        int bookDate = Integer.valueOf(SharedPreferencesUtils.getParam(this, "book_date", 10).toString());

        Calendar currentTime = Calendar.getInstance();
        // Past the checkout day, the next one falls in the following month. With book_date 10, day
        // 15 moves one month ahead, while days 1 to 10 stay in the current month.
        if (currentTime.get(Calendar.DAY_OF_MONTH) > bookDate) {
            currentTime.add(Calendar.MONTH, 1);
        }

        // The month is adjusted first and the day set afterwards, so the day lands in the target
        // month.
        currentTime.set(Calendar.DAY_OF_MONTH, bookDate);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

        return "结账日" + sdf.format(currentTime.getTimeInMillis());
    }

    /**
     * Shared by the three views bound in bindClickListener; any other id falls through the switch
     * with no action.
     */
    private View.OnClickListener l = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.historyknotbill_back:
                    finish();
                    break;
                case R.id.layout_current_month_bill:
                    startActivity(new Intent(MonthlyKnotBillActivity.this, BillingInquiriesActivity.class));
                    break;
                case R.id.layout_history_bill:
                    startActivity(new Intent(MonthlyKnotBillActivity.this, MonthlyKnotHistoryActivity.class));
                    break;
            }
        }
    };

    /**
     * 获取包月订单总金额
     */
    private void getMonthlySumUnpay() {
        VolleyUtil.getInstance(this).getMonthlySumUnpay(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    AppLog.d(jsonObject.toString());
                    AppLog.d("data: " + jsonObject.getString("data"));
                    // Any code other than "10000", or a data value that reads as the text "null",
                    // counts as a failed query and shows a toast instead of an amount.
                    if (!jsonObject.getString("code").equals("10000") || jsonObject.getString("data") == null || jsonObject.getString("data").equals("null")) {
                        Toast.makeText(MonthlyKnotBillActivity.this, "查询失败", Toast.LENGTH_LONG).show();
                    } else {
                        ((TextView) findViewById(R.id.tv_amount_money)).setText(Double.valueOf(jsonObject.getString("data")) + "");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors are only logged; no toast is shown and the screen does not
                // change.
                AppLog.d("getMonthlySumUnpay: " + volleyError.toString());
            }
        });
    }

}
