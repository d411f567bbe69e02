/*
 * Wraps DecimalFormat for one-off formatting of a float.
 */
package com.obmevia.photo.util;

import java.text.DecimalFormat;

/**
 * Number formatting.
 */
public class NumberUtil {

	/** Formats value with a DecimalFormat pattern, e.g. ("0.00", 15f) gives "15.00". */
	public static String float2String(String pattern, float value) {
		// Uses the default locale, so the decimal separator may be a comma.
		return new DecimalFormat(pattern).format(value);
	}
}
