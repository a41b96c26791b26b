package com.dratatec.basic.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times given in milliseconds.
 */
public class TimeFormat {
	private static final String[] CHINESE_NUMBERS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二" };

	public static String formatDate(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/** A time in milliseconds written as text; text that is no number is returned as it is. */
	public static String formatDate(String time, String pattern) {
		if (!StringUtils.isInteger(time)) {
			return time;
		}
		return formatDate(StringUtils.parseLong(time, 0), pattern);
	}

	public static String formatTimestamp(String time, String pattern) {
		return formatDate(time, pattern);
	}

	public static String formatCurrentDate(String pattern) {
		return formatDate(System.currentTimeMillis(), pattern);
	}

	/** "1" to "12" become 一 to 十二; anything else is returned as it is. */
	public static String toChineseMonth(String month) {
		int m = StringUtils.parseInt(month, 0);
		return m >= 1 && m <= 12 ? CHINESE_NUMBERS[m - 1] : month;
	}
}
