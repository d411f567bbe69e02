package com.obmevia.photo.util;

/**
 * Character checks.
 */
public class CharUtil {

	/** True when every character of the text is a Chinese character. */
	public static boolean isChinese(String str) {
		if (str == null || str.length() == 0) return false;
		for (int i = 0; i < str.length(); i++) {
			Character.UnicodeBlock ub = Character.UnicodeBlock.of(str.charAt(i));
			if (ub != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
					&& ub != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
					&& ub != Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS) {
				return false;
			}
		}
		return true;
	}
}
