/*
 * Subclasses Volley's JSON object request so every request sends the headers from UserConfigure in
 * place of the base class's empty set. The two constructors pass a JSONObject body or a raw string
 * body straight to the parent.
 */
package com.beldetro.kuaid.net.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.beldetro.kuaid.cache.UserConfigure;

import org.json.JSONObject;

import java.util.Map;

/**
 * Volley的JsonObjectRequest，每个请求都带上登录token头 X-BELDATEC-APP-Token
 */
public class JsonObjectRequest extends com.android.volley.toolbox.JsonObjectRequest {

	public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
			Listener<JSONObject> listener, ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	public JsonObjectRequest(int method, String url, String requestBody,
			Listener<JSONObject> listener, ErrorListener errorListener) {
		super(method, url, requestBody, listener, errorListener);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Returns the UserConfigure map unchanged, so unlike QxVolley no caller-supplied headers
		// can be added.
		return UserConfigure.instance().getHttpHeader();
	}
}
