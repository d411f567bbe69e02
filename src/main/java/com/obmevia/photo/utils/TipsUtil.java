package com.obmevia.photo.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class TipsUtil {

	public static void showToast(Context context, String msg) {
		if (context == null || msg == null) return;
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
