/*
 * Connectivity check through the application's connectivity service.
 */
package com.obmevia.photo.utils;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a connected network.
 */
public class NetUtil {

	public static boolean netState(Application app) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Needs an active network that is connected; false when there is none or the service is
		// missing.
		return info != null && info.isConnected();
	}
}
