/*
 * Maps each character through its two-byte GB2312 code to a pinyin initial by finding which START
 * range the code falls in.
 */
package com.obmevia.photo;

/**
 * Turns Chinese text into pinyin initials (one letter per GB2312 level-1 character, which that
 * code page orders by pinyin); other characters pass through unchanged.
 */
public class CharacterParser {
	/**
	 * Consecutive entries bound one letter's range: a code in [START[i], START[i+1]) gives
	 * LETTERS.charAt(i). The table has one more entry than LETTERS, so its last entry only closes
	 * the final range.
	 */
	private static final int[] START = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
			0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
	/**
	 * Skips i, u and v, so index 8 is 'j', not 'i'.
	 */
	private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
	private static CharacterParser instance = new CharacterParser();

	public static CharacterParser getInstance() {
		return instance;
	}

	/**
	 * Characters with no two-byte code keep code 0, below every range, so they pass through; for
	 * example "A1" stays "A1". Codes at or above the last entry also pass through.
	 */
	public String toPinyin(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			int code = 0;
			try {
				byte[] b = String.valueOf(c).getBytes("GB2312");
				if (b.length == 2) code = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
			} catch (java.io.UnsupportedEncodingException e) {
			}
			char letter = c;
			for (int i = 0; i < LETTERS.length(); i++) {
				if (code >= START[i] && code < START[i + 1]) letter = LETTERS.charAt(i);
			}
			sb.append(letter);
		}
		return sb.toString();
	}
}
