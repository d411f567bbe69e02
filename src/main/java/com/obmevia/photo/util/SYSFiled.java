/*
 * Two system helpers with no shared state: a status bar size lookup and a media scan request.
 */
package com.obmevia.photo.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * System values and media scanning.
 */
public class SYSFiled {

	/** Height of the status bar in px, 0 when the system has none. */
	public static int getStatusBarHeight(Application app) {
		// Looks the dimension up by name in the "android" package; an id of 0 means the resource
		// is absent.
		int id = app.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? app.getResources().getDimensionPixelSize(id) : 0;
	}

	/** Asks the media scanner to add the file, so that the gallery shows it. */
	public static void scanFileAsync(Activity act, String filePath) {
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scanIntent.setData(Uri.fromFile(new File(filePath)));
		// A broadcast, so the call returns at once and the scan happens later.
		act.sendBroadcast(scanIntent);
	}
}
