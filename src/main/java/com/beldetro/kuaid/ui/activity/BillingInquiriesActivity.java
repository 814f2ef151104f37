/*
 * Shows one month's billed orders and a bill total. The orders come either from a list passed in
 * the launching intent or from server pages covering a billing window. onCreate wires the
 * pull-to-refresh layout and the list adapter, then starts a refresh, which onRefresh sends down
 * the intent path or into getMyMonthlyOrderList. The shared list, offset and total fields record
 * what has been loaded, so onLoadMore can tell whether another page remains. The window's bounds
 * come from the "book_date" preference through the getStartTime overloads and getEndTime.
 */
package com.beldetro.kuaid.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.entity.MonthlyParameter;
import com.beldetro.kuaid.net.entity.Order;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.kuaid.ui.adapter.BillingIngqiriesOrderAdapter;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.Constant;
import com.beldetro.kuaid.util.SharedPreferencesUtils;
import com.beldetro.kuaid.util.ToastUtil;
import com.beldetro.kuaid.view.PullToRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName BillingInquiriesActivity
 * @Description 包月订单
 */
public class BillingInquiriesActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {

    protected PullToRefreshLayout refreshLayout;

    public BillingIngqiriesOrderAdapter mOrderAdapter;

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private ListView listView;

    /**
     * Holds every order loaded so far; its size is compared against total to decide whether
     * another page exists.
     */
    private List<Order> list = new ArrayList<Order>();

    /**
     * Page index sent as curPage; reset to 0 on refresh and advanced by one only when a successful
     * page still leaves total above the loaded count.
     */
    private int offset = 0;

    private int count = 12;

    /**
     * Row count the server reported in the last successful response; stays 0 until then, so
     * onLoadMore fetches nothing before the first load.
     */
    private int total = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_inquiries);
        bindClickListener();
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_load_view_not_received);
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) findViewById(R.id.billing_inquiries_order_list);
        mOrderAdapter = new BillingIngqiriesOrderAdapter(this);
        listView.setAdapter(mOrderAdapter);
        listView.setOnItemClickListener(adaprerIntemClickListener);
        // Starts the first load once the listener and adapter are in place.
        refreshLayout.autoRefresh();
    }


    /**
     * Replaces rather than appends, so pulling to refresh again does not duplicate rows; onRefresh
     * only calls this after confirming the "orders" extra exists.
     */
    private void initOrderViewData() {
        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        ArrayList<Order> orders = (ArrayList<Order>) getIntent().getExtras().getSerializable("orders");
        list.clear();
        list.addAll(orders);

        mOrderAdapter.notifyAdapterDataSetChanged(true, list);
    }

    private void bindClickListener() {
        // The header is filled from the intent only when "amount_money" is supplied; otherwise the
        // network path sets it later through calDateMonth and calOrderAmount.
        if (getIntent().hasExtra("amount_money")) {
            String yyMM = getIntent().getStringExtra("year_month");
            String monthlyKnotAmount = "月账单总额(" + yyMM + ")";
            ((TextView) findViewById(R.id.tv_amount_money)).setText(getIntent().getStringExtra("amount_money"));
            ((TextView) findViewById(R.id.year_month)).setText(monthlyKnotAmount);
        }
        findViewById(R.id.billing_inquiries_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingInquiriesActivity.this.finish();
            }
        });
    }

    /**
     * 获取订单信息
     */
    public void getOrderDetail(long orderId) {
        VolleyUtil.getInstance(BillingInquiriesActivity.this).getOrderDetail(orderId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A "10000" code counts as success; any other code, a parse exception or a
                    // network error shows the same toast.
                    if (response.getString("code").equals("10000")) {
                        Gson gson = new Gson();
                        Order mOrder = gson.fromJson(
                                response.getJSONObject("data")
                                        .toString(),
                                new TypeToken<Order>() {
                                }.getType()
                        );
                        Intent intent = new Intent();
                        intent.putExtra("order", mOrder);
                        // Opens GpsLocalActivity when the status equals PUBLIC and either the
                        // order type is not 4 or the paying flag is 1; every other combination
                        // opens OrderDetailActivity.
                        if ((mOrder.getStatus().equals(Constant.OrderStatus.PUBLIC.getStatus())
                                && mOrder.getOrderType() != 4) ||
                                (mOrder.getIsPaying() == 1 && mOrder.getOrderType() == 4 &&
                                        mOrder.getStatus().equals(Constant.OrderStatus.PUBLIC.getStatus()))) {
                            intent.setClass(BillingInquiriesActivity.this, GpsLocalActivity.class);
                        } else {
                            intent.setClass(BillingInquiriesActivity.this, OrderDetailActivity.class);
                        }
                        startActivity(intent);
                    } else {
                        ToastUtil.showToast(BillingInquiriesActivity.this, "服务器异常，请稍后再试");
                    }
                } catch (Exception e) {
                    ToastUtil.showToast(BillingInquiriesActivity.this, "服务器异常，请稍后再试");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(BillingInquiriesActivity.this, "服务器异常，请稍后再试");
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        if (getIntent().hasExtra("orders")) {
            initOrderViewData();
        } else {
            // Restarts paging from page 0; the response handler clears the list again because
            // isRefresh is true.
            offset = 0;
            list.clear();
            getMyMonthlyOrderList(true);
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Requests another page only while the server total exceeds the rows held; otherwise it
        // just stops the loading indicator.
        if (total > list.size()) {
            getMyMonthlyOrderList(false);
        } else {
            refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        }
    }

    protected void getMyMonthlyOrderList(final boolean isRefresh) {
        MonthlyParameter mp = new MonthlyParameter();
        // Asks for up to 1000 rows per page, using offset as the page index.
        mp.setSize(1000);
        mp.setCurPage(offset);
        // Fills the start and end bounds into mp before the request is built.
        getStartTime(mp);
        AppLog.d("start time: "+sdf.format(mp.getStartTime()));
        AppLog.d("end time: "+sdf.format(mp.getEndTime()));
        VolleyUtil.getInstance(BillingInquiriesActivity.this).getMyMonthlyOrderList(mp, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLog.d(response.toString());
                // The indicator is finished before parsing, so it stops on error codes and JSON
                // exceptions as well.
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                try {
                    // A refresh replaces the list contents, while a load-more response is appended
                    // to them.
                    if (isRefresh) {
                        list.clear();
                    }
                    if (!response.getString("code").equals(
                            "10000")) {
                        Toast.makeText(
                                BillingInquiriesActivity.this,
                                UserConfigure.getRequestRsStr(
                                        response.getString("code"),
                                        response.getString("desc")), Toast.LENGTH_LONG
                        ).show();
                    } else {
                        Gson gson = new Gson();
                        total = response.getInt("total");
                        ((TextView)findViewById(R.id.year_month)).setText(calDateMonth());
                        if (total != 0) {
                            JSONArray array = response.getJSONArray("data");
                            List<Order> retList = gson.fromJson(array.toString(),
                                    new TypeToken<List<Order>>() {
                                    }.getType());
                            list.addAll(retList);
                            mOrderAdapter.notifyAdapterDataSetChanged(isRefresh, retList);
                            ((TextView) findViewById(R.id.tv_amount_money)).setText(calOrderAmount(retList) + "");
                            // Example: total 1500 with 1000 rows loaded gives offset 1 for the
                            // next onLoadMore; after that page 1500 is not greater than 1500, so
                            // offset stays.
                            if (total > list.size()) {
                                offset += 1;
                            }
                        } else {
                            // A zero total empties the adapter and finishes load-more with FAIL.
                            mOrderAdapter.notifyAdapterDataSetChanged(true, new ArrayList<Order>());
                            refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(BillingInquiriesActivity.this, "数据异常请重试", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.e(error.toString());
                mOrderAdapter.notifyDataSetChanged();
                refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                if (BillingInquiriesActivity.this != null) {
                    Toast.makeText(BillingInquiriesActivity.this, "订单列表获取失败", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Adds each order's fee detail payment; an empty list gives 0.0.
     */
    private double calOrderAmount(List<Order> orders) {
        double sum = 0d;
        for (Order order : orders) {
            sum += order.getFeeDetail().getPayMent();
        }
        return sum;
    }

    AdapterView.OnItemClickListener adaprerIntemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The target screen depends on the freshly fetched order status, not on the row's
            // cached data.
            Order order = mOrderAdapter.getItem(position);
            getOrderDetail(order.getId());

        }
    };




    private String  calDateMonth(){
        // Billing day from preferences, default 10; parsing through toString accepts a stored
        // number or a numeric string.
        int bookDate = Integer.valueOf(SharedPreferencesUtils.getParam(this, "book_date", 10).toString());
        Calendar currentTime = Calendar.getInstance();
        // With billing day 10, the label names the next month from the 11th onward and the current
        // month on the 10th or earlier.
        if (currentTime.get(Calendar.DAY_OF_MONTH) > bookDate) {
            currentTime.add(Calendar.MONTH, 1);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM");
        return  "月账单总额("+sdf.format(currentTime.getTimeInMillis())+")";
    }

    private void getStartTime(MonthlyParameter mp) {
        int bookDate = Integer.valueOf(SharedPreferencesUtils.getParam(this, "book_date", 10).toString());
        // A day strictly before the billing day selects the previous calendar month; for example,
        // with billing day 10 the 5th looks back while the 10th uses the current month.
        boolean lastMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) < bookDate;
        mp.setStartTime(getStartTime(lastMonth));
        mp.setEndTime(getEndTime(lastMonth));

    }

    /**
     * Returns the first day of the chosen month at 00:00:00; the milliseconds are left as they
     * were in the current time.
     */
    private long getStartTime(boolean isLastMonth) {
        Calendar calendar = Calendar.getInstance();
        if (isLastMonth) {
            calendar.add(Calendar.MONTH, -1);
        }
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

    private long getEndTime(boolean isLastMonth) {
        Calendar calendar = Calendar.getInstance();
        if (isLastMonth) {
            // With a lenient Calendar, day 0 rolls back to the last day of the previous month,
            // which is then set to 23:59:59.
            calendar.set(Calendar.DAY_OF_MONTH, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
        }
        // When the current month is chosen, the end bound is simply the present moment, so the
        // window runs from the month's start until now.
        return calendar.getTimeInMillis();
    }

}
