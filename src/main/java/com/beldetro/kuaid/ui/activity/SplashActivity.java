/*
 * Launch screen that asks the dispatch server for the app's server. It stores the whole answer and
 * the first server's host and port in shared preferences, resets VolleyUtil's host, then opens
 * MainActivity. MainActivity opens in every case: on success, on a malformed answer, and on a
 * network error, the last also with a toast.
 */
package com.beldetro.kuaid.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.PhoneUtil;
import com.beldetro.kuaid.util.SharedPreferencesUtils;
import com.beldetro.kuaid.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页：取调度服务器的应答，保存服务器和区域价目，再进入首页
 */
public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VolleyUtil.getInstance(getApplicationContext()).getDispatchServer(0, PhoneUtil.getVersionName(this), "",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// Only the first entry of data.serverList is used. An empty list or a
							// missing key throws JSONException before either save.
							JSONObject server = new JSONObject(response).getJSONObject("data")
									.getJSONArray("serverList").getJSONObject(0);
							// The raw answer is stored whole under this key.
							SharedPreferencesUtils.setParam(SplashActivity.this, "beldatec_serivce_adcode", response);
							// Host and port are joined with a colon.
							SharedPreferencesUtils.setParam(SplashActivity.this, "beldatec_app_ip",
									server.getString("ipAddr") + ":" + server.getString("ipPort"));
							// Runs only after both preferences have been written.
							VolleyUtil.getInstance(getApplicationContext()).initHost(SplashActivity.this);
						} catch (JSONException e) {
							AppLog.e("dispatch answer: " + e.toString());
						}
						// Called outside the try, so a parse failure still moves on to the main
						// screen.
						startMain();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppLog.e("dispatch: " + error.toString());
						ToastUtil.showToast(SplashActivity.this, "网络异常，请检查网络");
						startMain();
					}
				});
	}

	/**
	 * Finishing keeps Back from returning to the launch screen.
	 */
	private void startMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
