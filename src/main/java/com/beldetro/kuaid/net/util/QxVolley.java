/*
 * Builds a Volley string request whose headers merge the caller's map with the login headers from
 * UserConfigure, which are fetched again on every getHeaders call.
 */
package com.beldetro.kuaid.net.util;

import com.android.volley.AuthFailureError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;
import com.beldetro.kuaid.cache.UserConfigure;

import java.util.HashMap;
import java.util.Map;

/**
 * 返回字符串的请求，带上调用方给的请求头和登录token头
 */
public class QxVolley extends StringRequest {

	private Map<String, String> mHeaders;

	public QxVolley(int method, String url, Listener<String> listener, ErrorListener errorListener, Map<String, String> headers) {
		super(method, url, listener, errorListener);
		mHeaders = headers;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A new map is built on each call, so the caller's map is never changed; a null map would
		// make this copy constructor throw.
		Map<String, String> headers = new HashMap<String, String>(mHeaders);
		// The login headers are applied second, so on a key present in both maps the UserConfigure
		// value wins.
		headers.putAll(UserConfigure.instance().getHttpHeader());
		return headers;
	}
}
