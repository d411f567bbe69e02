/*
 * Copies the Build fields into a plain holder and tries to read the telephony device id.
 */
package com.obmevia.photo;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/** The phone's identity, read once at start and put into request URLs by buildSignedUrl. */
public class DeviceInfo {
	public String brand;
	public String device;
	public String imei;
	public String model;
	public String osVersion;
	public String product;

	public static DeviceInfo create(Application app) {
		DeviceInfo info = new DeviceInfo();
		info.brand = Build.BRAND;
		info.device = Build.DEVICE;
		info.model = Build.MODEL;
		info.osVersion = Build.VERSION.RELEASE;
		info.product = Build.PRODUCT;
		try {
			// An exception from the service lookup, the cast or getDeviceId lands in the catch,
			// and imei keeps its default of null.
			info.imei = ((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			// no permission to read the device id: the URL gets an empty IMEI
		}
		return info;
	}
}
