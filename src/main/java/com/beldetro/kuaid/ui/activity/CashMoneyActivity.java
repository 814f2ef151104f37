package com.beldetro.kuaid.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.beldetro.kuaid.util.PhoneUtil;
import com.beldetro.kuaid.util.ProgressDialogUtil;
import com.beldetro.kuaid.util.ToastUtil;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现：金额不超过钱包可提现余额，输入支付密码后提交
 */
public class CashMoneyActivity extends BaseActivity implements View.OnClickListener {

	private EditText moneyet;
	private EditText paypasswordet;
	private BigDecimal cashmoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cashmoney);

		String cash = getIntent().getStringExtra("cashmoney");
		// 钱包信息未取到时可提现金额按0处理
		cashmoney = new BigDecimal(TextUtils.isEmpty(cash) ? "0" : cash);
		((TextView) findViewById(R.id.cashmoneytv)).setText("可提现金额 ¥" + cashmoney.setScale(2, BigDecimal.ROUND_DOWN));
		moneyet = (EditText) findViewById(R.id.moneyet);
		paypasswordet = (EditText) findViewById(R.id.paypasswordet);
		findViewById(R.id.cashmoney_back).setOnClickListener(this);
		findViewById(R.id.cashmoney_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cashmoney_back:
			finish();
			break;
		case R.id.cashmoney_submit:
			withDraw();
			break;
		default:
			break;
		}
	}

	private void withDraw() {
		String money = moneyet.getText().toString();
		String password = paypasswordet.getText().toString();
		if (!PhoneUtil.isDouble(money) || new BigDecimal(money).signum() <= 0) {
			ToastUtil.showToast(this, "请输入提现金额");
			return;
		}
		BigDecimal amount = new BigDecimal(money);
		if (amount.compareTo(cashmoney) > 0) {
			ToastUtil.showToast(this, "提现金额不能大于可提现金额");
			return;
		}
		if (password.length() != 6) {
			ToastUtil.showToast(this, "请输入6位支付密码");
			return;
		}
		ProgressDialogUtil.getInstance().showProgressDialog(this);
		// 金额以分为单位提交
		long fen = amount.movePointRight(2).setScale(0, BigDecimal.ROUND_DOWN).longValue();
		VolleyUtil.getInstance(this).withDraw(fen, "127.0.0.1", password, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ProgressDialogUtil.getInstance().dismissDialog();
				try {
					if (response.getString("code").equals("10000")) {
						ToastUtil.showToast(CashMoneyActivity.this, "提现成功");
						sendBroadcast(new Intent(MyWalletActivity.MY_WALLET_CHANGE));
						finish();
					} else {
						ToastUtil.showToast(CashMoneyActivity.this,
								UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")));
					}
				} catch (JSONException e) {
					Toast.makeText(CashMoneyActivity.this, "数据异常，请稍后再试", Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialogUtil.getInstance().dismissDialog();
				Toast.makeText(CashMoneyActivity.this, "网络异常，请稍后再试", Toast.LENGTH_LONG).show();
			}
		});
	}
}
