/*
 * Settings screen that sends taps on its rows to other screens, to a logout, or to an update
 * check. One click listener is attached to every row in initUIAndAction and switches on the view
 * id. Logout shows a progress dialog and asks the server to end the session through VolleyUtil. It
 * then clears the locally stored session in exit, whether the server call succeeds or fails. The
 * update check asks the server for the latest ApkInfo and, when that version code is higher than
 * the installed one, passes it to UpgradeActivity.
 */
package com.beldetro.kuaid.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.base.ViewManager;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.entity.ApkInfo;
import com.beldetro.kuaid.net.ftp.FTP;
import com.beldetro.kuaid.net.update.DownloadCallback;
import com.beldetro.kuaid.net.update.IntentUtil;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.ConfigUtil;
import com.beldetro.kuaid.util.PhoneUtil;
import com.beldetro.kuaid.util.ProgressDialogUtil;
import com.beldetro.kuaid.util.SharedPreferencesUtils;
import com.beldetro.kuaid.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

	private FTP ftp;
	private DownloadCallback downCallback;

	private boolean isOk = false;

	/**
	 * Shared by all seven clickable views; each case starts another screen or runs one of the
	 * actions below. Adding a row means editing both this switch and the registration in
	 * initUIAndAction.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.about_layout:
				startActivity(new Intent(SettingActivity.this, AboutActivity.class));
				break;
			case R.id.resetpassword_ly:
				// Password change is offered only to signed-in users; a user with no stored client
				// token gets a toast instead.
				if (!isTourist()) {
					Intent intent = new Intent();
					intent.setClass(SettingActivity.this, NewPasswordActivity.class);
					startActivity(intent);
				} else {
					ToastUtil.showToast(SettingActivity.this, "请注册登陆");
				}
				break;
			case R.id.exittv:
				logout();
				break;

			case R.id.law_layout:
				startRuleDetailActivity();
				break;

			case R.id.version_layout:
				checkDownload();
				break;

			case R.id.setting_back:
				finish();
				break;
			// This case has no break, so execution falls into default, which does nothing more.
			case R.id.resetcrashpassword_ly:
				Intent resetPayPassintent = new Intent();
				resetPayPassintent.setClass(SettingActivity.this, ResetPayPdActivity.class);
				startActivity(resetPayPassintent);

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before content is set, so this call comes before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		initUIAndAction();
	}

	/**
	 * Shows the installed version name and attaches clickListener to each clickable row; a row id
	 * with no case in the switch would do nothing when tapped.
	 */
	private void initUIAndAction() {
		((TextView) findViewById(R.id.version_name)).setText(PhoneUtil.getVersionName(this));
		findViewById(R.id.resetpassword_ly).setOnClickListener(clickListener);
		findViewById(R.id.version_layout).setOnClickListener(clickListener);
		findViewById(R.id.about_layout).setOnClickListener(clickListener);
		findViewById(R.id.exittv).setOnClickListener(clickListener); 
		findViewById(R.id.setting_back).setOnClickListener(clickListener);
		findViewById(R.id.resetcrashpassword_ly).setOnClickListener(clickListener);
		findViewById(R.id.law_layout).setOnClickListener(clickListener);
	}

	/**
	 * The user counts as a tourist when the stored client token is missing or empty. exit resets
	 * this same key to an empty string, so after logout this returns true.
	 */
	public boolean isTourist() {
		Object obj = SharedPreferencesUtils.getParam(this, "beldatec_clienttoken", "");
		if (obj == null || obj.toString().equals("")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 法律条款
	 */
	private void startRuleDetailActivity() {
		Intent mIntent = new Intent(this, WebRuleActivity.class);
		mIntent.putExtra(WebRuleActivity.REWORD_URL, "http://www.courier-app.example/KY/articlesOfLaw");
		mIntent.putExtra(WebRuleActivity.TITLE, "法律条款");
		startActivity(mIntent);
	}

	/**
	 * 退出登录
	 */
	private void exit() {
		// Push is turned off, the stored identity fields are reset to empty or zero defaults, and
		// the token header sent on later requests is blanked.
		PushManager.getInstance().turnOffPush(SettingActivity.this);
		SharedPreferencesUtils.setParam(SettingActivity.this, "id", "");
		SharedPreferencesUtils.setParam(SettingActivity.this, "is_bind_chat", "0");
		SharedPreferencesUtils.setParam(SettingActivity.this, "invtCode", "");
		SharedPreferencesUtils.setParam(SettingActivity.this, "isVip", 0);
		SharedPreferencesUtils.setParam(SettingActivity.this, "user_password", "");
		SharedPreferencesUtils.setParam(SettingActivity.this, "username", "");
		SharedPreferencesUtils.setParam(SettingActivity.this, "beldatec_clienttoken", "");
		UserConfigure.instance().setHttpHeader("X-BELDATEC-APP-Token", "");
		// Every tracked activity is popped before the login screen starts, so the back stack holds
		// no screen from the signed-in session; finish then closes this one.
		ViewManager.INSTANCE.popupAll(SettingActivity.this); 
		Intent mIntent = new Intent();
		mIntent.setClass(SettingActivity.this, LoginActivity.class);
		startActivity(mIntent);
		finish();
	}

 	private void logout() {
		ProgressDialogUtil.getInstance().showProgressDialog(SettingActivity.this);
 		// Both callbacks end in exit, so the local session is cleared even when the server call
 		// fails; each path first dismisses the progress dialog shown just above.
 		VolleyUtil.getInstance(this).unlogin(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				AppLog.d(response.toString());
				ProgressDialogUtil.getInstance().dismissDialog();
				// If exit throws, the dialog is dismissed again and exit is retried once; a second
				// failure is not caught here.
				try {
					exit();
				} catch (Exception e) {
					e.printStackTrace();
					ProgressDialogUtil.getInstance().dismissDialog();
					exit();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialogUtil.getInstance().dismissDialog();
				exit();
			}

		});
	}

	/**
	 * 检查更新
	 */

	public void checkDownload() {
		ProgressDialogUtil.getInstance().showProgressDialog(SettingActivity.this);

		if (!IntentUtil.isConnect(this)) {
			Toast.makeText(this, "网络连接不正常。", Toast.LENGTH_SHORT).show();
		}
		final String url;
		// A stored host value, after trimming spaces, is wrapped with the http scheme and the
		// fixed KYExpress API path; with no stored value the configured debug URL is used.
		Object ip = SharedPreferencesUtils.getParam(this, "beldatec_app_ip", "");
		if (ip.toString().isEmpty()) {
			url = ConfigUtil.getAppConfig(this).getDebugurl();
		} else {
			url = "http://" + ip.toString().trim() + "/KYExpress/API/";
		}
		VolleyUtil.getInstance(this).updateVersion(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				AppLog.d("updateVersion" + " response: " + response.toString());
				ProgressDialogUtil.getInstance().dismissDialog();
				try {
					// Only a response whose code field equals the string 10000 and that carries
					// data is parsed; any other response just leaves the dismissed dialog.
					if (response != null && response.has("code") && response.getString("code").equals("10000")) {
						if(response.has("data")){
							AppLog.d(response.toString());
							Gson mGson = new Gson();
							ApkInfo msg = mGson.fromJson(response.getJSONObject("data").toString(), ApkInfo.class);
							// The server sends the version code as a string. For example, 12
							// against an installed 11 opens the upgrade screen and returns early.
							// 11 against 11, or an empty code, falls through to the up-to-date
							// toast.
							if (!TextUtils.isEmpty(msg.getVersionCode())) {
								int versionCode = Integer.valueOf(msg.getVersionCode());
								if (versionCode > PhoneUtil.getVersionCode(SettingActivity.this)) {
									startUpgradeActivity(msg);
									return;
								}
							} 
							Toast.makeText(SettingActivity.this, "您已使用的最新版本！",Toast.LENGTH_LONG).show();
						}
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}   
			}
		}, new Response.ErrorListener() { 
			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialogUtil.getInstance().dismissDialog();
				AppLog.e(error.toString());
				Toast.makeText(SettingActivity.this, "网络错误，请稍后重试。", Toast.LENGTH_LONG).show();
			}
		});
		
	}

	/**
	 * 同意更新
	 */ 
	private void startUpgradeActivity(ApkInfo msg) {
		AppLog.d("startUpgradeActivity(ApkInfo msg)");
		Intent i = new Intent();
		i.setClass(getApplicationContext(), UpgradeActivity.class);  
		Bundle bundle = new Bundle(); 
		// The ApkInfo is passed as a Serializable under the key apk_info, which UpgradeActivity
		// reads back in its onCreate.
		bundle.putSerializable("apk_info", msg);
		i.putExtras(bundle); 
		startActivityForResult(i, 119);   
	}  

}
