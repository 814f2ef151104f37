/*
 * Wraps a DatePickerDialog. The constructor parses both bounds once, show opens the picker on
 * endDate and limits it to that range, and the chosen day is formatted at local midnight and
 * passed to the ResultHandler.
 */
package com.beldetro.kuaid.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * 日期选择对话框: 只能选 startDate 到 endDate(格式 yyyy-MM-dd)之间的日子,
 * 选定后把 "yyyy-MM-dd HH:mm" 格式的时间交给 ResultHandler。
 */
public class TimeSelector {

	public interface ResultHandler {
		void handle(String time);
	}

	public enum MODE {
		YMD
	}

	private final Context context;
	private final ResultHandler handler;
	private final long start;
	private final Calendar endCalendar = Calendar.getInstance();

	public TimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate) {
		this.context = context;
		this.handler = resultHandler;
		this.start = TimeUtils.time2long(startDate);
		// Both dates must be in yyyy-MM-dd form; anything else makes time2long throw
		// IllegalArgumentException from this constructor.
		endCalendar.setTimeInMillis(TimeUtils.time2long(endDate));
	}

	/** 目前只有年月日模式, 交回的时分为 00:00 */
	public void setMode(MODE mode) {
	}

	public void show() {
		DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				Calendar selected = Calendar.getInstance();
				// clear() drops the current time of day, so the returned string always ends in "
				// 00:00"; DatePicker months are 0-based like Calendar's, so set needs no
				// adjustment.
				selected.clear();
				selected.set(year, month, dayOfMonth);
				handler.handle(TimeUtils.getTime(selected.getTimeInMillis(), TimeUtils.DATE_FORMAT_MINUTE));
			}
		}, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));
		dialog.getDatePicker().setMinDate(start);
		dialog.getDatePicker().setMaxDate(endCalendar.getTimeInMillis());
		dialog.show();
	}
}
