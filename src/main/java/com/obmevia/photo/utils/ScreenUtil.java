/*
 * Static screen helpers in two groups: size lookups from display metrics and resources, and window
 * and decor flag changes that decide how content meets the status and navigation bars. Some flag
 * methods replace the decor view's visibility flags and others add to them, so the order of calls
 * matters. transluteStateBar and transluteStateBarAndNavBar replace them, while setLightStatusBar,
 * hideSystemUI and fullScreenWithStatusBar keep whatever is already set.
 */
package com.obmevia.photo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen sizes and the status and navigation bars.
 */
public class ScreenUtil {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which truncates to
		// 28.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getDisplayWidthPixels(Context context) {
		// The app's usable area; getSceenHeight gives the full panel instead.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayHeightPixels(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** The full height of the screen, bars included. */
	public static int getSceenHeight(FragmentActivity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		return dm.heightPixels;
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// 0 when the system has no such resource.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static int getNavigationBarHeight(Context context) {
		// The resource height is returned whether or not the bar is showing; isNavigationBarShow
		// tells which case holds.
		int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** True when the real screen is taller than the app's window, so a navigation bar shows. */
	public static boolean isNavigationBarShow(Activity activity) {
		Point size = new Point();
		Point realSize = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		activity.getWindowManager().getDefaultDisplay().getRealSize(realSize);
		// Only heights are compared, so a bar that takes width instead of height leaves them
		// equal.
		return realSize.y != size.y;
	}

	/** A transparent status bar that the content draws under. */
	public static void transluteStateBar(Activity activity) {
		Window window = activity.getWindow();
		// The translucent flag would override the color set below.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// Replaces all visibility flags, which drops a light status bar set earlier.
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		// Needed for setStatusBarColor to take effect.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);
	}

	/** Transparent status and navigation bars that the content draws under. */
	public static void transluteStateBarAndNavBar(Activity activity) {
		Window window = activity.getWindow();
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);
		window.setNavigationBarColor(Color.TRANSPARENT);
	}

	/** Back to a normal status bar, with dark icons on a white bar. */
	public static void recoverStateBar(Activity activity) {
		Window window = activity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.WHITE);
		// Dark icons on the white bar, because dark=true sets LIGHT_STATUS_BAR below.
		setLightStatusBar(activity, true);
	}

	public static void setLightStatusBar(Activity activity, boolean dark) {
		// The light status bar exists from API 23 on; older systems are left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decor = activity.getWindow().getDecorView();
			int ui = decor.getSystemUiVisibility();
			ui = dark ? ui | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : ui & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			decor.setSystemUiVisibility(ui);
		}
	}

	public static void hideStatusBar(Activity activity) {
		// A window flag, separate from the decor visibility flags that the other methods change.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/** Hides the navigation bar until the user swipes it back. */
	public static void hideSystemUI(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// With IMMERSIVE_STICKY, a swipe shows the bar briefly and then it hides again.
		decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/** Content drawn under a transparent status bar, the bar itself still showing. */
	public static void fullScreenWithStatusBar(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
	}
}
