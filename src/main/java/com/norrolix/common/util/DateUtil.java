package com.norrolix.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers.
 */
public class DateUtil {

	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss"; //$NON-NLS-1$

	private DateUtil() {
	}

	/**
	 * Cuts a date down to what a pattern shows: with "yyyy-MM-dd" the result is that day at 00:00:00.
	 * @param date 日期
	 * @param pattern SimpleDateFormat 格式
	 * @return the date read back from its formatted text, null for null
	 */
	public static Date parse(Date date, String pattern) {
		if (date == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		try {
			return format.parse(format.format(date));
		} catch (ParseException e) {
			throw new IllegalArgumentException(pattern, e);
		}
	}

	/**
	 * @param date 日期
	 * @return the date as "yyyy-MM-dd HH:mm:ss", "" for null
	 */
	public static String getDateTime(Date date) {
		return date == null ? "" : new SimpleDateFormat(DATE_TIME_PATTERN).format(date); //$NON-NLS-1$
	}
}
