/*
 * The current time as text, for use in file names.
 */
package com.obmevia.photo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time stamps for file names.
 */
public class FileUtil {

	public static String getDate() {
		// Local time in a fixed-width pattern, so names sort in time order.
		return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	}

	public static String getTime() {
		return "" + System.currentTimeMillis();
	}
}
