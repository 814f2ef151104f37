/*
 * Withdraws money from the wallet. onCreate reads the available balance from the cashmoney extra.
 * Submit validates the amount, converts it to fen, checks the password length and sends the
 * request through VolleyUtil. While the is_bind_chat preference is "0", a WeChat OAuth through
 * UMShareAPI runs first; its openid is bound on the server and the flag is set to "1" before the
 * withdrawal goes out. On success a MY_WALLET_CHANGE broadcast is sent and the screen closes.
 */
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
import com.beldetro.kuaid.util.SharedPreferencesUtils;
import com.beldetro.kuaid.util.ToastUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.math.BigDecimal;
import java.util.Map;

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

		// A null or empty extra gives a balance of 0, so every positive amount fails the balance
		// check; the label rounds down, so 12.345 shows as 12.34.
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
		final String password = paypasswordet.getText().toString();
		// Input that PhoneUtil.isDouble rejects counts as zero and is stopped by the fen check.
		BigDecimal amount = PhoneUtil.isDouble(money) ? new BigDecimal(money) : BigDecimal.ZERO;
		// 金额以分为单位提交，不足一分的部分舍去
		final long fen = amount.movePointRight(2).setScale(0, BigDecimal.ROUND_DOWN).longValue();
		// Example: 12.349 becomes 1234.9 and rounds down to 1234 fen; 0.009 becomes 0 fen and is
		// rejected here, as are negative amounts.
		if (fen <= 0) {
			ToastUtil.showToast(this, "请输入提现金额");
			return;
		}
		// The unrounded amount is compared, so 10.005 against a balance of 10 is refused even
		// though it would only be 1000 fen.
		if (amount.compareTo(cashmoney) > 0) {
			ToastUtil.showToast(this, "提现金额不能大于可提现金额");
			return;
		}
		// Only the length is checked here; the password is passed on as entered.
		if (password.length() != 6) {
			ToastUtil.showToast(this, "请输入6位支付密码");
			return;
		}
		// The default "0" treats a missing preference as unbound, so binding runs first in that
		// case too.
		if ("0".equals(SharedPreferencesUtils.getParam(this, "is_bind_chat", "0"))) {
			bindChat(fen, password);
			return;
		}
		withDraw(fen, password);
	}

	/**
	 * 未绑定提现微信时先做微信授权，绑定成功后再提现
	 */
	private void bindChat(final long fen, final String password) {
		UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
			@Override
			public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
				// The fen amount and password captured by bindChat carry over to the withdrawal
				// once the openid is bound.
				VolleyUtil.getInstance(CashMoneyActivity.this).BindChat(data.get("openid"), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if ("10000".equals(response.optString("code"))) {
							// The flag is saved before withdrawing, so a failed withdrawal does
							// not repeat the binding next time.
							SharedPreferencesUtils.setParam(CashMoneyActivity.this, "is_bind_chat", "1");
							withDraw(fen, password);
						} else {
							ToastUtil.showToast(CashMoneyActivity.this,
									UserConfigure.getRequestRsStr(response.optString("code"), response.optString("desc")));
						}
					}
				}, networkError);
			}

			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				ToastUtil.showToast(CashMoneyActivity.this, "微信授权失败，请先绑定提现的微信账户");
			}

			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
				ToastUtil.showToast(CashMoneyActivity.this, "微信授权已取消，请先绑定提现的微信账户");
			}
		});
	}

	private void withDraw(long fen, String password) {
		// The dialog is dismissed in either the response listener or networkError.
		ProgressDialogUtil.getInstance().showProgressDialog(this);
		VolleyUtil.getInstance(this).withDraw(fen, "127.0.0.1", password, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ProgressDialogUtil.getInstance().dismissDialog();
				try {
					// getString throws when code or desc is missing, which leads to the
					// JSONException branch.
					if (response.getString("code").equals("10000")) {
						ToastUtil.showToast(CashMoneyActivity.this, "提现成功");
						// Tells the wallet screen the balance changed before this screen closes.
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
		}, networkError);
	}

	/**
	 * Shared by the binding and withdrawal requests, so both report network failure the same way.
	 */
	private Response.ErrorListener networkError = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ProgressDialogUtil.getInstance().dismissDialog();
			Toast.makeText(CashMoneyActivity.this, "网络异常，请稍后再试", Toast.LENGTH_LONG).show();
		}
	};
}
