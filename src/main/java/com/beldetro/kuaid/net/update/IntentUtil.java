/*
 * Checks network availability through the system connectivity service.
 */
package com.beldetro.kuaid.net.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检查。
 */
public class IntentUtil {

	/** 当前有可用的网络连接时返回 true */
	public static boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, which gives false
		// here.
		return info != null && info.isConnected();
	}
}
