package com.obmevia.photo.utils;

import com.obmevia.photo.R;

/**
 * Drawables of the text-task background templates ("templete_N") and of the audio album covers
 * ("audio_album_N"), found by name in R.drawable; 0 when there is none.
 */
public class TempleteUtil {

	/** The background of template number index, e.g. "7". */
	public static int getDrawableId(String index) {
		return idOf("templete_" + (index == null ? "" : index.trim()));
	}

	/** One of the album covers, picked by the task id. */
	public static int getAudioDrawableId(int iid) {
		int count = 0;
		while (idOf("audio_album_" + count) != 0) {
			count++;
		}
		return count == 0 ? 0 : idOf("audio_album_" + (Math.abs(iid) % count));
	}

	private static int idOf(String name) {
		try {
			return R.drawable.class.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
}
