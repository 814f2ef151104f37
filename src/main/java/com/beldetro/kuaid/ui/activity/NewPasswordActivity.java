/*
 * Lets a signed-in user change their password. The three fields are checked locally, then both
 * passwords are hashed with MD5Util.MD5 and sent through VolleyUtil.modifyPassword. On a response
 * code of "10000" the stored session is cleared and the user is sent to LoginActivity. Any other
 * code, a parsing error or a network error only shows a toast and leaves the screen open for
 * another try.
 */
package com.beldetro.kuaid.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.base.ViewManager;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.MD5Util;
import com.beldetro.kuaid.util.SharedPreferencesUtils;
import com.beldetro.kuaid.util.ToastUtil;
import com.beldetro.kuaid.util.Validator;

import org.json.JSONObject;

/**
 * setting modify password
 * 
 */
public class NewPasswordActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Bound in initUIAndAction and read by confirm on each tap of the confirm button.
	 */
	private EditText oldPassword, newPassword, comfirmPassword;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_password);
		// Must follow setContentView, because findViewById returns null until the layout is
		// inflated.
		initUIAndAction();
	}

	public void initUIAndAction() {
		findViewById(R.id.register_back).setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);
		oldPassword = (EditText)findViewById(R.id.old_password);
		newPassword = (EditText)findViewById(R.id.new_password);
		comfirmPassword = (EditText)findViewById(R.id.confirm_et);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
        case R.id.register_back :
       	 finish();
       	 break;
        case R.id.confirm_btn :
       	 confirm();
       	 break;
		}
	}
	
	/**
	 * The checks run in this order: all fields filled, new password format, new differs from old,
	 * confirmation matches. The first failure shows a toast and stops. For example, old "abc123"
	 * and new "abc123" pass the format check but stop at the equality check.
	 */
	public void confirm(){
		String oldPwd = oldPassword.getText().toString();
		String newPwd = newPassword.getText().toString();
		String cofPwd = comfirmPassword.getText().toString();
		if(!(oldPwd.isEmpty() ||newPwd.isEmpty()|| cofPwd.isEmpty())){
			if(!Validator.isPassword(newPwd)){
				ToastUtil.showToast(NewPasswordActivity.this, "密码必须为6-20位，字母与数字的组合");
			}else{
				if(oldPwd.equals(newPwd)){
					ToastUtil.showToast(NewPasswordActivity.this, "新密码和旧密码相同，请重新输入");
				}else if(!newPwd.equals(cofPwd)){
					ToastUtil.showToast(NewPasswordActivity.this, "两次输入的密码不一致，请重新输入");
				}else{
					
					// Comparisons above use the typed text. Hashing happens only after every check
					// passes, so the request carries digests.
					oldPwd = MD5Util.MD5(oldPwd);
					newPwd = MD5Util.MD5(newPwd);
					VolleyUtil.getInstance(NewPasswordActivity.this)
					.modifyPassword(oldPwd, newPwd, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							AppLog.e("modifyPasswordResponse:"+ response.toString());
							try {
								// A body without "code" or "desc" throws JSONException, which the
								// catch below turns into a generic toast.
								if (response.getString("code").equals("10000")) {
									ToastUtil.showToast(NewPasswordActivity.this, "密码修改成功");
									SharedPreferencesUtils.setParam(
											NewPasswordActivity.this,
											"user_password", MD5Util
													.MD5(cofPwd));
									// Runs only on success, so the old session ends and the user
									// must sign in again with the new password.
									exit();
								}
								else{
									Toast.makeText(
											NewPasswordActivity.this,
											UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")),
											Toast.LENGTH_LONG)
											.show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(NewPasswordActivity.this,
										"数据异常，请稍后重试。",
										Toast.LENGTH_LONG).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(NewPasswordActivity.this,
									"数据异常，请稍后重试。", Toast.LENGTH_LONG)
									.show();

						}
					});
				}
			}
		}else{
			ToastUtil.showToast(NewPasswordActivity.this, "密码不能为空");
		}
		
	}
	
	/**
	 * Resets each session key in shared preferences to an empty or zero value and blanks the token
	 * header for later requests. It then broadcasts the user-info update action, clears
	 * ViewManager's activities, opens LoginActivity and closes this screen.
	 */
	private void exit() {
		SharedPreferencesUtils.setParam(this, "id", "");
		SharedPreferencesUtils.setParam(this, "user_password", "");
		SharedPreferencesUtils.setParam(this, "is_bind_chat", "0");
		SharedPreferencesUtils.setParam(this, "invtCode", "");
		SharedPreferencesUtils.setParam(this, "isVip", 0);
		SharedPreferencesUtils.setParam(this, "beldatec_clienttoken", "");
		UserConfigure.instance().setHttpHeader("X-BELDATEC-APP-Token", "");

		SharedPreferencesUtils.setParam(this, "username", "");

		sendBroadcast(new Intent("com.beldetro.kuaid.ui.activity.userinfo_update"));
		ViewManager.INSTANCE.popupAll(this);

		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);

		this.finish();
	}

}
