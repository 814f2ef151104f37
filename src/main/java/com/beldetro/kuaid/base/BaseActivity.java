/*
 * Registers every subclass screen with ViewManager on create and removes it on destroy, before the
 * framework teardown.
 */
package com.beldetro.kuaid.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 所有界面的基类，创建时加入ViewManager的界面栈，销毁时移出（不再finish）
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewManager.INSTANCE.push(this);
	}

	@Override
	protected void onDestroy() {
		ViewManager.INSTANCE.popupNoFinish(this);
		super.onDestroy();
	}
}
