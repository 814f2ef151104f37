/*
 * Shows a screen without a title bar. It displays the app label from the package manager and the
 * version name from PhoneUtil, and has a back button that finishes the activity.
 */
package com.beldetro.kuaid.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.util.PhoneUtil;

/**
 * 关于：显示应用名称和版本号
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);

		findViewById(R.id.about_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.about_name)).setText(getApplicationInfo().loadLabel(getPackageManager()));
		((TextView) findViewById(R.id.about_version)).setText("版本 " + PhoneUtil.getVersionName(this));
	}
}
