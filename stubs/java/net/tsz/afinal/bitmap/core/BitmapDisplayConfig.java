/*
 * Stand-in for afinal's BitmapDisplayConfig (written from the app's calls): the animation settings
 * a caller hands to FinalBitmap.display, taken and not used: the image is shown by the real
 * Universal Image Loader, which does not play these animations.
 */
package net.tsz.afinal.bitmap.core;

import android.view.animation.Animation;

public class BitmapDisplayConfig {
	public void setAnimationType(int animationType) {
	}

	public void setAnimation(Animation animation) {
	}
}
