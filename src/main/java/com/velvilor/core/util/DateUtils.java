/*
 * Formats epoch times and compares time strings, creating a new SimpleDateFormat with Locale.CHINA
 * on each call.
 */
package com.velvilor.core.util;

import com.velvilor.core.assertion.Logger2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * True only when both strings parse to the same instant under the pattern; any parse failure
	 * is logged and gives false.
	 */
	public static boolean isSameTime(String time1, String time2, String format) {
		boolean r = false;
		SimpleDateFormat df = new SimpleDateFormat(format, Locale.CHINA);
		try {
			Date date1 = df.parse(time1);
			Date date2 = df.parse(time2);
			long diff = date1.getTime() - date2.getTime();
			r = diff == 0;
		} catch (Exception e) {
			Logger2.e("Exception",e);
		}
		return r;
	}

	public static String formatDateTime(long timeMillis) {
		return format(timeMillis, "yyyy-MM-dd HH:mm:ss");
	}

	public static String formatDateTimeMillis(long timeMillis) {
		return format(timeMillis, "yyyy-MM-dd HH:mm:ss:SSS");
	}

	/** @param formatMillis date pattern
	 * @return the time formatted with the given pattern */
	public static String format(long timeMillis, String formatMillis) {
		String timeFormat = null;
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat(formatMillis, Locale.CHINA);
		// Values below 10^12 are taken as seconds: 1500000000 becomes 1500000000000, while
		// 1600000000000 is already milliseconds and passes through.
		if (timeMillis < 1000000000000L) { // 单位是s
			timeMillis *= 1000;
		}
		date.setTime(timeMillis);
		timeFormat = format.format(date);
		return timeFormat;
	}
}
