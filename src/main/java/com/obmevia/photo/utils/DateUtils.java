/*
 * Calendar reads in the default time zone, plus a month grid for a calendar view.
 */
package com.obmevia.photo.utils;

import java.util.Calendar;

/**
 * Calendar values for the sign-in page, on top of util.DateUtils.
 */
public class DateUtils extends com.obmevia.photo.util.DateUtils {

	public static int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** The month, 1 to 12. */
	public static int getMonth() {
		// Calendar.MONTH counts from zero.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getCurrentDayOfMonth() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * The month as 6 weeks of 7 days (Sunday first); days outside the month are 0.
	 */
	public static int[][] getDayOfMonthFormat(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// clear drops the current time, so only the date set next counts.
		cal.clear();
		cal.set(year, month - 1, 1);
		// Sunday gives 0. A 31-day month that starts on a Wednesday has first 3, so day 1 lands at
		// [0][3] and day 31 at index 33, which is [4][5]. The largest possible index, 6 + 30 = 36,
		// still fits in row 5.
		int first = cal.get(Calendar.DAY_OF_WEEK) - 1;
		int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		int[][] result = new int[6][7];
		for (int d = 1; d <= days; d++) {
			int i = first + d - 1;
			result[i / 7][i % 7] = d;
		}
		return result;
	}
}
