/*
 * Thin aliases over the parent class's resizeBitmap and save; they add no state.
 */
package com.obmevia.photo.utils;

import android.graphics.Bitmap;

/**
 * The newer screens' bitmap helpers, on top of util.BitmapUtils.
 */
public class BitmapUtils extends com.obmevia.photo.util.BitmapUtils {

	public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
		return resizeBitmap(bitmap, width, height);
	}

	/** Saves as a JPEG of lower quality, for covers and thumbnails. */
	public static void saveSmallBitmap2SDCard(Bitmap bitmap, String path) {
		save(bitmap, path, 60);
	}
}
