package com.obmevia.photo.util;

import android.content.Context;

/**
 * dp to px conversion.
 */
public class DipPxUtils {

	public static int dip2px(Context context, float dipValue) {
		return DisplayUtil.dip2px(context, dipValue);
	}
}
