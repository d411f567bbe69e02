/*
 * Network check: detect passes an activity on to detect1, which asks the connectivity service
 * through the application context.
 */
package com.obmevia.photo.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class NetworkDetector {

	public static boolean detect(Activity act) {
		return detect1(act);
	}

	public static boolean detect1(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		// False when there is no active network. isAvailable reports that the network can be used,
		// which is a weaker test than isConnected.
		return networkinfo != null && networkinfo.isAvailable();
	}
}
