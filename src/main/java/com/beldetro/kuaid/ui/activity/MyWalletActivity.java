/*
 * Shows the user's wallet balances and links to related screens. On creation it wires click
 * handlers, relabels the history entry when a stored monthly flag equals 1, requests income info
 * and registers for a wallet-change broadcast that repeats the request. A response with the
 * expected code fills two balance labels at two decimals and animates their sum. Other codes and
 * parse or network failures show toasts. The last withdrawable amount is kept as text and
 * forwarded to the withdrawal screen.
 */
package com.beldetro.kuaid.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.kuaid.util.SharedPreferencesUtils;
import com.beldetro.kuaid.view.RiseNumberTextView;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {
	private RiseNumberTextView moneytv;
	private RelativeLayout getMoneyLayout;
	private RelativeLayout mybalanceLayout;
	private ImageView backImg;
	private TextView uncashmoneytv;
	private TextView cashmoneytv;
	/**
	 * Raw "remain" text from the last matching response; it stays null until one arrives and is
	 * sent as the "cashmoney" extra.
	 */
	private String cashmoney;

	/**
	 * Broadcasting this action makes an open wallet screen reload its balances.
	 */
	public static final String MY_WALLET_CHANGE = "com.beldetro.kuaid.ui.activity.MY_WALLET_CHANGE";
	/**
	 * Always two decimals, e.g. 3.5 becomes "3.50".
	 */
	private DecimalFormat fnum = new DecimalFormat("##0.00");
	private float moneyCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mywallet);
		initViewAndListener();
		this.handleMothlyKnot();
		initDate();
		registerBroadcast();

	}

	BroadcastReceiver myWalletChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			initDate();

		}
	};

	/**
	 * Expects data.remain and data.goldRemain. A non-numeric value makes Float.valueOf throw,
	 * which lands in the catch and shows a short toast.
	 */
	private void initDate() {

		VolleyUtil.getInstance(this).getIncomeInfo(
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getString("code").equals("10000")) {
								cashmoney = response.getJSONObject("data")
										.get("remain").toString();
								String uncashmoney = response
										.getJSONObject("data").get("goldRemain")
										.toString();
								float cashmoneyf = Float.valueOf(cashmoney);
								float uncashmoneyf = Float
										.valueOf(uncashmoney);
								cashmoneytv.setText("¥"
										+ fnum.format(cashmoneyf));
								uncashmoneytv.setText("¥"
										+ fnum.format(uncashmoneyf));
								// Example: remain "12.5" and goldRemain "3" show ¥12.50 and ¥3.00
								// and animate the total to 15.5.
								moneyCount = cashmoneyf + uncashmoneyf;
								refreshUiWallet();
							} else {
								Toast.makeText(
										MyWalletActivity.this,
										UserConfigure.getRequestRsStr(response
												.getString("code"), response
												.getString("desc")), Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							Log.e("getIncomeInfo Exception", e.getMessage());
							Toast.makeText(MyWalletActivity.this, "数据异常，请稍后在试",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						Toast.makeText(MyWalletActivity.this, "网络异常，请稍后在试",
								Toast.LENGTH_SHORT).show();

					}
				});
	}

	private void refreshUiWallet() {
		// Posts the animation to the UI thread; it counts up to moneyCount over 1000 ms.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				moneytv.withNumber(moneyCount);
				moneytv.setDuration(1000);
				moneytv.start();
			}
		});
	}

	private void initViewAndListener() {
		moneytv = (RiseNumberTextView) findViewById(R.id.money_count_tv);
		getMoneyLayout = (RelativeLayout) findViewById(R.id.getMoneylayout);
		mybalanceLayout = (RelativeLayout) findViewById(R.id.myhistory);
		backImg = (ImageView) findViewById(R.id.setting_back);
		uncashmoneytv = (TextView) findViewById(R.id.uncashmoney);
		cashmoneytv = (TextView) findViewById(R.id.cashmoney);
		getMoneyLayout.setOnClickListener(this);
		mybalanceLayout.setOnClickListener(this);
		findViewById(R.id.couponly).setOnClickListener(this);
		findViewById(R.id.rechargerly).setOnClickListener(this);
		findViewById(R.id.instruction).setOnClickListener(this);
		backImg.setOnClickListener(this);
	}

	private boolean isMonthlyKnot() {
		// Reads "is_monthly" with default 0; the stored value must be an Integer for the cast, and
		// only 1 counts as monthly.
		Integer status = (Integer) SharedPreferencesUtils.getParam(
				MyWalletActivity.this, "is_monthly", 0);
		return status.intValue() == 1;
	}

	private void handleMothlyKnot() {
		if (isMonthlyKnot())
			((TextView) this.findViewById(R.id.monthly_knot)).setText("月结账单");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_back:
			this.finish();
			break;
		// Opens WebRuleActivity with a fixed help page address and a title.
		case R.id.instruction:
			Intent inte = new Intent(this, WebRuleActivity.class);
			inte.putExtra(WebRuleActivity.REWORD_URL,
					"http://www.courier.example:8080/web/amountHelp.jsp");
			inte.putExtra(WebRuleActivity.TITLE, "账户说明");
			this.startActivity(inte);
			break;
		case R.id.rechargerly:
			Intent itt = new Intent();
			itt.setClass(MyWalletActivity.this, RechargeActivity.class);
			startActivity(itt);
			break;
		// Passes the cached withdrawable text, which is null if no matching response has arrived
		// yet.
		case R.id.getMoneylayout:
			Intent intent = new Intent();
			intent.putExtra("cashmoney", cashmoney);
			intent.setClass(MyWalletActivity.this, CashMoneyActivity.class);
			this.startActivity(intent);
			break;
		case R.id.couponly:
			Intent it = new Intent();
			it.setClass(MyWalletActivity.this, CouponActivity.class);
			this.startActivity(it);
			break;
		case R.id.myhistory:
			// The monthly flag chooses between the monthly bill screen and the consumption
			// history.
			if (this.isMonthlyKnot()) {
				this.startActivity(new Intent(this,
						MonthlyKnotBillActivity.class));
			} else {

				this.startActivity(new Intent(this, MyConsumeActivity.class));
			}
			break;
		default:
			break;
		}
	}

	public void registerBroadcast() {

		IntentFilter filter = new IntentFilter();

		filter.addAction(MY_WALLET_CHANGE);

		registerReceiver(myWalletChangeReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver from onCreate before its field is cleared.
		this.unregisterReceiver(myWalletChangeReceiver);
		myWalletChangeReceiver = null;
	}
}
