/*
 * Stand-in for afinal's BitmapDisplayConfig (written from the app's calls): the animation settings
 * a caller hands to FinalBitmap.display. dv(int) is the obfuscated setAnimationType. The image is
 * shown by the real Universal Image Loader, which does not play these animations.
 */
package net.tsz.afinal.bitmap.core;

import android.view.animation.Animation;

public class BitmapDisplayConfig {
	private int animationType;
	private Animation animation;

	public void setAnimationType(int animationType) {
		this.animationType = animationType;
	}

	public void dv(int animationType) {
		setAnimationType(animationType);
	}

	public int getAnimationType() {
		return animationType;
	}

	public void setAnimation(Animation animation) {
		this.animation = animation;
	}

	public Animation getAnimation() {
		return animation;
	}
}
