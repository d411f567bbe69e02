/*
 * Stand-in for Cobub's UmsAgent analytics (written from the app's calls): nothing is collected or
 * sent; every call does nothing.
 */
package com.wbtech.ums;

import android.content.Context;

public class UmsAgent {
	public enum SendPolicy {
		REALTIME
	}

	public enum LogLevel {
		Verbose
	}

	public static void init(Context context, String url) {
	}

	public static void update(Context context) {
	}

	public static void setDefaultReportPolicy(Context context, SendPolicy policy) {
	}

	public static void setDebugEnabled(boolean enabled) {
	}

	public static void setDebugLevel(LogLevel level) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void bindUserid(Context context, String userid) {
	}

	public static void postWebPage(String url) {
	}
}
