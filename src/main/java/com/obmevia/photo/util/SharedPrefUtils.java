/*
 * Keeps app-wide values in the private sysinfo preferences file. saveSysInfo copies only the fans
 * entry from the map, and a null value there acts as a removal. readSysInfo returns the stored
 * string for any key, or "0" when the key is absent. removeSysInfo deletes one key. Writes use
 * commit, which blocks until stored.
 */
package com.obmevia.photo.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPrefUtils {
    public static void saveSysInfo(Context context, Map<String, String> sysInfo) {
        SharedPreferences preferences = context.getSharedPreferences("sysinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("fans", sysInfo.get("fans"));
        editor.commit();
    }

    public static String readSysInfo(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("sysinfo", Context.MODE_PRIVATE);
        return preferences.getString(key, "0");
    }

    public static void removeSysInfo(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("sysinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }
}
