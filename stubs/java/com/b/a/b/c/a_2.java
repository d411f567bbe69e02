/*
 * Stand-in for the renamed Universal Image Loader BitmapDisplayer (written from the app's
 * implementation): a real BitmapDisplayer whose display hands on to a(bitmap, target, from).
 */
package com.b.a.b.c;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public interface a_2 extends BitmapDisplayer {
	void a(Bitmap bitmap, com.b.a.b.e.a_2 imageAware, com.b.a.b.a.f loadedFrom);

	@Override
	default void display(Bitmap bitmap, final ImageAware imageAware, LoadedFrom loadedFrom) {
		a(bitmap, new com.b.a.b.e.a_2() {
			@Override
			public boolean setImageBitmap(Bitmap b) {
				return imageAware.setImageBitmap(b);
			}
		}, com.b.a.b.a.f.valueOf(loadedFrom.name()));
	}
}
