/*
 * Checks only for a null context; any other context goes to Toast.makeText as given.
 */
package com.beldetro.kuaid.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时提示。界面已经销毁(context 为 null)时不提示。
 */
public class ToastUtil {

	public static void showToast(Context context, String msg) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
