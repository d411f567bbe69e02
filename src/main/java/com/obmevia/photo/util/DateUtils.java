package com.obmevia.photo.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text for task pages.
 */
public class DateUtils {

	/**
	 * Formats a date with the pattern. An empty date means today; otherwise the date is unix
	 * seconds or "yyyy-MM-dd HH:mm:ss" / "yyyy-MM-dd" text.
	 */
	public static String getDateYMD(String date, String pattern) {
		Date d = StringUtils.isEmpty(date) ? new Date() : parse(date);
		return d == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(d);
	}

	/** Whole days from now to the end time, 0 once it is past or unreadable. */
	public static String getDuration(String endtime) {
		Date end = parse(endtime);
		if (end == null) return "0";
		long days = (end.getTime() - System.currentTimeMillis()) / (24L * 3600 * 1000);
		return "" + (days < 0 ? 0 : days);
	}

	static Date parse(String date) {
		if (date == null) return null;
		date = date.trim();
		if (StringUtils.isNumeric(date)) {
			return new Date(Long.parseLong(date) * 1000);
		}
		String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
		for (String p : patterns) {
			try {
				return new SimpleDateFormat(p, Locale.CHINA).parse(date);
			} catch (Exception e) {
			}
		}
		return null;
	}
}
