/*
 * Formats route durations for display.
 */
package com.beldetro.kuaid.util;

/**
 * 高德路线结果的显示辅助。
 */
public class AMapUtil {

	/**
	 * 把路线耗时(秒)换成分钟数, 不足一分钟按一分钟算。调用方自己加"分钟"。
	 */
	public static String getFriendlyTime(int second) {
		// Adding 59 rounds up: 61 seconds gives 2 and 0 gives 0.
		return String.valueOf((second + 59) / 60);
	}
}
