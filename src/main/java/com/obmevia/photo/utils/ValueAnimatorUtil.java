package com.obmevia.photo.utils;

import android.animation.ValueAnimator;

import java.lang.reflect.Field;

/**
 * Animators run at normal speed even when the system's animator duration scale is 0 (animations
 * turned off in the developer settings).
 */
public class ValueAnimatorUtil {

	public static void resetDurationScale() {
		try {
			Field field = ValueAnimator.class.getDeclaredField("sDurationScale");
			field.setAccessible(true);
			if (field.getFloat(null) == 0) {
				field.setFloat(null, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
