/*
 * Temp folders: one under the parent's root path and one in the app's storage. Each call creates
 * its folder when it is missing.
 */
package com.obmevia.photo.utils;

import android.content.Context;

/**
 * The newer screens' file helpers, on top of util.FileUtils; adds the temp folders.
 */
public class FileUtils extends com.obmevia.photo.util.FileUtils {

	/** The temp folder on the SD card, with a trailing slash. */
	public static String getTempPath() {
		String path = getRootPath() + "temp/";
		createDir(path);
		return path;
	}

	/** The app's own temp folder, with a trailing slash. */
	public static String getTempFilePath(Context context) {
		java.io.File dir = context.getExternalFilesDir("temp");
		// getExternalFilesDir returns null when shared storage is unavailable; the internal files
		// folder is used then.
		if (dir == null) dir = new java.io.File(context.getFilesDir(), "temp");
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}
}
