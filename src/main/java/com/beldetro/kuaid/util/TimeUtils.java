/*
 * Formats and parses times through two shared SimpleDateFormat instances, one for dates alone and
 * one with hours and minutes; every method uses the device's default time zone.
 */
package com.beldetro.kuaid.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化。
 */
public class TimeUtils {

	public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd");
	/** TimeSelector 交回的时间格式 */
	public static final SimpleDateFormat DATE_FORMAT_MINUTE = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public static String getTime(long timeInMillis, SimpleDateFormat dateFormat) {
		return dateFormat.format(new Date(timeInMillis));
	}

	/** yyyy-MM-dd */
	public static String getTime(long timeInMillis) {
		return getTime(timeInMillis, DATE_FORMAT_DATE);
	}

	public static String getCurrentTimeInString(SimpleDateFormat dateFormat) {
		return getTime(System.currentTimeMillis(), dateFormat);
	}

	/** "yyyy-MM-dd HH:mm" 取日期部分, 得到 "yyyy-MM-dd" */
	public static String getTimeString(String time) {
		try {
			// The minute format is parsed first, so input without the " HH:mm" part throws
			// IllegalArgumentException rather than being accepted as a bare date.
			return DATE_FORMAT_DATE.format(DATE_FORMAT_MINUTE.parse(time));
		} catch (ParseException e) {
			throw new IllegalArgumentException(time, e);
		}
	}

	/** "yyyy-MM-dd" 转毫秒(当天0点) */
	public static long time2long(String date) {
		try {
			// SimpleDateFormat parses leniently by default, so an out-of-range field such as month
			// 13 rolls over into the next year instead of failing.
			return DATE_FORMAT_DATE.parse(date).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException(date, e);
		}
	}
}
