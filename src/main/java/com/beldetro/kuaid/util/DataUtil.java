/*
 * Splits a millisecond timestamp into year and month in the device's default time zone.
 */
package com.beldetro.kuaid.util;

import java.util.Calendar;

/**
 * 从毫秒时间中取年、月, 月结账单按年月分组用。
 */
public class DataUtil {

	public static int subYear(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar.get(Calendar.YEAR);
	}

	/** 月份为 1-12 */
	public static int subMonth(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		// Calendar months start at 0, so January gives 0 + 1 = 1.
		return calendar.get(Calendar.MONTH) + 1;
	}
}
