/*
 * Static checks with no state; both accept null.
 */
package com.obmevia.photo.util;

/**
 * String checks used across the app: empty text and server answers that are a bare number.
 */
public class StringUtils {

	/** True for null, "" and text of blanks only. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** True when the text is an optional minus sign followed by digits only, e.g. "0" or "-1". */
	public static boolean isNumeric(String str) {
		if (str == null) return false;
		// The text is trimmed first, so " 12 " passes while "+5" and "1.5" do not.
		str = str.trim();
		return str.matches("-?[0-9]+");
	}
}
