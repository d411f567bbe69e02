/*
 * Turns each battery-changed broadcast into a whole percentage held in a static field, which stays
 * -1 until a broadcast with a valid level and scale arrives.
 */
package com.obmevia.photo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the battery charge (percent) from ACTION_BATTERY_CHANGED broadcasts.
 */
public class BatteryReceiver extends BroadcastReceiver {
	public static int batteryPercent = -1;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			if (level >= 0 && scale > 0) {
				// Integer division truncates: level 47 on scale 50 gives 94, and level 1 of 3
				// gives 33.
				batteryPercent = level * 100 / scale;
			}
		}
	}
}
