package com.obmevia.photo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Values kept in shared preferences: named files (SPSave/SPGet) and the default file "qz_config"
 * (putValue/getValue).
 */
public class StorageUtil {
	private static final String DEFAULT_NAME = "qz_config";

	/** Stores every entry of the map, as text, in the preference file of that name. */
	public static void SPSave(Context context, String name, Map<String, Object> map) {
		SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			editor.putString(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
		}
		editor.commit();
	}

	/** The value of key in the preference file of that name, "" when absent. */
	public static String SPGet(Context context, String name, String key) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void putValue(Context context, String key, String value) {
		context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getValue(Context context, String key, String defValue) {
		return context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE).getString(key, defValue);
	}
}
