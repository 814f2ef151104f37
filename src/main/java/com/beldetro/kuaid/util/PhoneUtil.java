/*
 * Small stateless helpers. Both version getters read this package's own PackageInfo through one
 * private lookup, which rethrows NameNotFoundException unchecked.
 */
package com.beldetro.kuaid.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 手机和应用信息: 权限、版本号, 以及输入的数字校验。
 */
public class PhoneUtil {

	/** 没有该权限时返回 true */
	public static boolean notPermission(String permission, Context context) {
		return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isDouble(String str) {
		try {
			// Accepts anything Double.parseDouble accepts, so " 1.5 ", "1e3" and "NaN" all count
			// as numbers, while null throws NullPointerException instead of returning false.
			Double.parseDouble(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static int getVersionCode(Context context) {
		return packageInfo(context).versionCode;
	}

	public static String getVersionName(Context context) {
		return packageInfo(context).versionName;
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
