/*
 * Fills a plain holder of public strings from Settings, Build and the activity service in one
 * static call.
 */
package com.obmevia.photo.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * The device's identity and hardware, for request parameters.
 */
public class Phoneinfo {
	/**
	 * Holds the ANDROID_ID setting.
	 */
	public String mIMEI;
	public String mManufacturerName;
	public String mModelName;
	/**
	 * Holds Build.HARDWARE.
	 */
	public String mCupInfo;
	public String mTotalMem;
	public String mSysVersion;

	public static Phoneinfo getPhoneInfo(Application app) {
		Phoneinfo info = new Phoneinfo();
		info.mIMEI = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
		info.mManufacturerName = Build.MANUFACTURER;
		info.mModelName = Build.MODEL;
		info.mCupInfo = Build.HARDWARE;
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		if (am != null) am.getMemoryInfo(mi);
		// Bytes to whole MB, so 3,221,225,472 gives "3072MB". With no activity service, totalMem
		// stays 0 and gives "0MB".
		info.mTotalMem = (mi.totalMem / (1024 * 1024)) + "MB";
		info.mSysVersion = Build.VERSION.RELEASE;
		return info;
	}
}
