/*
 * Stand-in for afinal's Displayer (written from the app's implementations): FinalBitmap hands a
 * loaded bitmap to loadCompletedisplay and a failure image to loadFailDisplay.
 */
package net.tsz.afinal.bitmap.display;

import android.graphics.Bitmap;
import android.view.View;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public interface Displayer {
	void loadCompletedisplay(View imageView, Bitmap bitmap, BitmapDisplayConfig config);

	void loadFailDisplay(View imageView, Bitmap bitmap);
}
