/*
 * A thin wrapper over android.util.Log with the tag kuaid. before and after log at debug level
 * under kuaid-before and kuaid-after so the two sets can be filtered apart.
 */
package com.beldetro.kuaid.util;

import android.util.Log;

/**
 * 应用统一日志, 所有输出使用同一个标签。before/after 用于对比排序前后的数据。
 */
public class AppLog {

	private static final String TAG = "kuaid";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void before(String msg) {
		Log.d(TAG + "-before", msg);
	}

	public static void after(String msg) {
		Log.d(TAG + "-after", msg);
	}
}
