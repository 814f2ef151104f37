/*
 * Keeps one static time of the last accepted click for all callers, and refused clicks do not move
 * it, so clicks at 0, 300 and 600 ms give accepted, refused, accepted.
 */
package com.beldetro.kuaid.util;

/**
 * 防止按钮被连续点击: 距上一次有效点击不到 CLICK_INTERVAL 毫秒时算作重复点击。
 */
public class DealSecondClickUtil {

	private static final long CLICK_INTERVAL = 500;

	private static long lastClickTime;

	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
