/*
 * Shows a titled web page: the TITLE extra fills the header, the back view closes the screen, and
 * the REWORD_URL extra is loaded into the WebView.
 */
package com.beldetro.kuaid.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;

/**
 * 规则说明页：显示传入的标题，并在WebView中打开传入的地址
 */
public class WebRuleActivity extends BaseActivity {

	/**
	 * 要打开的地址
	 */
	public static final String REWORD_URL = "reword_url";

	/**
	 * 页面标题
	 */
	public static final String TITLE = "title";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, otherwise Android throws for requesting a feature after
		// content was added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webrule);

		((TextView) findViewById(R.id.webrule_title)).setText(getIntent().getStringExtra(TITLE));
		// Back closes only this page.
		findViewById(R.id.webrule_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		WebView webView = (WebView) findViewById(R.id.webview);
		// 页面内的链接继续在本页打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(REWORD_URL));
	}
}
