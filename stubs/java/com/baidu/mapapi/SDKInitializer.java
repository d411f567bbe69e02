package com.baidu.mapapi;

import android.content.Context;

/** Stand-in for Baidu's SDKInitializer (written from the app's calls): nothing to set up. */
public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
