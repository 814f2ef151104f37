/*
 * Shows the amount just recharged, taken from the "money" extra, and fetches the wallet balances
 * to display their sum. Pressing finish broadcasts MY_WALLET_CHANGE before closing the screen.
 */
package com.beldetro.kuaid.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 充值成功Activity
 *
 */
public class RechargeSuccessActivity extends BaseActivity {

	/**
	 * Always two decimal places and at least one integer digit: 50 becomes "50.00" and 0.5 becomes
	 * "0.50".
	 */
	private DecimalFormat fnum = new DecimalFormat("##0.00");

	/**
	 * （被创建时初始化）
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rechargesuccess);

		TextView num = (TextView) findViewById(R.id.rechargetv);
		// The "money" extra must be present and numeric. Double.parseDouble throws on null or
		// non-numeric text, and that would happen inside onCreate.
		num.setText("\u00A5" + fnum.format(Double.parseDouble(getIntent()
				.getStringExtra("money"))));

		findViewById(R.id.finish).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendBroadcast(new Intent("com.beldetro.kuaid.ui.activity.MY_WALLET_CHANGE"));
				finish();
			}
		});
		initDate();
	}

	/**
	 * Adds data.remain and data.goldRemain as floats and shows the total: remain "12.5" plus
	 * goldRemain "3" gives 15.5, shown as "¥15.50". Any other code shows the mapped server
	 * message.
	 */
	private void initDate() {
		VolleyUtil.getInstance(this).getIncomeInfo(
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.e("getIncomeInfo", response.toString());
							if (response.getString("code").equals("10000")) {
								String cashmoney = response.getJSONObject("data")
										.get("remain").toString();
								String uncashmoney = response
										.getJSONObject("data").get("goldRemain")
										.toString();
								float cashmoneyf = Float.valueOf(cashmoney);
								float uncashmoneyf = Float
										.valueOf(uncashmoney);
								float moneyCount = cashmoneyf + uncashmoneyf;
								((TextView) findViewById(R.id.money))
										.setText("\u00A5"
												+ fnum.format(moneyCount));
							} else {
								Toast.makeText(
										RechargeSuccessActivity.this,
										UserConfigure.getRequestRsStr(
												response.getString("code"),
												response.getString("desc")),
										Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							// Missing keys or unparsable numbers end up here and produce a short
							// data error toast.
							Log.e("getIncomeInfo Exception", e.getMessage());
							Toast.makeText(RechargeSuccessActivity.this,
									"数据异常，请稍后在试", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(RechargeSuccessActivity.this,
								"网络异常，请稍后在试", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
