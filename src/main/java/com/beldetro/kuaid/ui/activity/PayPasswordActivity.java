/*
 * Base activity for screens that pay from the wallet with a password typed into two
 * GridPasswordView layers. Subclasses call initPassword after setContentView, then showPassword to
 * open the first layer. When the isNullPayPassword preference is 1, the first entry is a new
 * password: the confirm layer opens, and a matching second entry is sent to managePayPassword,
 * after which the flag resets to 0 and payOrder runs. Otherwise the first entry goes straight to
 * payOrder.
 */
package com.beldetro.kuaid.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.beldetro.kuaid.util.ProgressDialogUtil;
import com.beldetro.kuaid.util.SharedPreferencesUtils;
import com.beldetro.kuaid.util.ToastUtil;
import com.jungly.gridpasswordview.GridPasswordView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包支付的支付密码层（layout/paypassword_layer）：未设置支付密码时输入两次设置密码，已设置时输入一次即支付
 */
public abstract class PayPasswordActivity extends BaseActivity {

	/**
	 * Package-private so subclasses in this package, such as OrderDetailActivity, can hide
	 * firstpdly.
	 */
	GridPasswordView firstpassword;
	LinearLayout firstpdly;
	GridPasswordView comfirmpassword;
	LinearLayout comfirmpdly;

	/**
	 * 输入了6位支付密码，用它支付
	 */
	protected abstract void payOrder(String psw);

	/**
	 * Clears both entries and always restarts at the first layer, so a retry never keeps a
	 * half-typed password.
	 */
	protected void showPassword() {
		firstpassword.clearPassword();
		comfirmpassword.clearPassword();
		firstpdly.setVisibility(View.VISIBLE);
		comfirmpdly.setVisibility(View.GONE);
	}

	protected void initPassword() {
		firstpassword = (GridPasswordView) findViewById(R.id.firstpassword);
		firstpdly = (LinearLayout) findViewById(R.id.firstpdly);
		comfirmpassword = (GridPasswordView) findViewById(R.id.comfirmpassword);
		comfirmpdly = (LinearLayout) findViewById(R.id.comfirmpdly);
		firstpassword.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
			@Override
			public void onTextChanged(String psw) {
			}

			@Override
			public void onInputFinish(String psw) {
				// The flag is read each time input finishes, so the reset done in addPayPassword
				// applies at once.
				Integer isNullPayPassword = (Integer) SharedPreferencesUtils.getParam(PayPasswordActivity.this,
						"isNullPayPassword", 0);
				if (isNullPayPassword == 1) {
					firstpdly.setVisibility(View.GONE);
					comfirmpdly.setVisibility(View.VISIBLE);
				} else {
					payOrder(psw);
				}
			}
		});
		comfirmpassword.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
			@Override
			public void onTextChanged(String psw) {
			}

			@Override
			public void onInputFinish(String psw) {
				// The first layer is only hidden, not cleared, so its text is still there to
				// compare with.
				if (psw.equals(firstpassword.getPassWord())) {
					addPayPassword(psw);
				} else {
					ToastUtil.showToast(PayPasswordActivity.this, "两次输入的密码不一致，请重新输入");
					showPassword();
				}
			}
		});
	}

	private void addPayPassword(final String psw) {
		ProgressDialogUtil.getInstance().showProgressDialog(this);
		VolleyUtil.getInstance(this).managePayPassword(null, psw, null, 1, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ProgressDialogUtil.getInstance().dismissDialog();
				try {
					if (response.getString("code").equals("10000")) {
						// Once the flag is cleared, later payments skip the confirm step.
						SharedPreferencesUtils.setParam(PayPasswordActivity.this, "isNullPayPassword", 0);
						payOrder(psw);
					} else {
						ToastUtil.showToast(PayPasswordActivity.this,
								UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")));
						// A refused password resets both layers for a new attempt.
						showPassword();
					}
				} catch (JSONException e) {
					// A response missing code or desc is only logged; the dialog is already
					// dismissed.
					e.printStackTrace();
				}
			}
		}, errorListener);
	}

	/**
	 * Shared with subclasses; it dismisses the progress dialog that the failed request showed.
	 */
	protected Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ProgressDialogUtil.getInstance().dismissDialog();
			Toast.makeText(PayPasswordActivity.this, "网络异常，请重试...", Toast.LENGTH_LONG).show();
		}
	};
}
