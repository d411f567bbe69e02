/*
 * Stand-in for RongCloud's copy of the Universal Image Loader ImageLoader (written from the app's
 * calls): hands on to the real UIL singleton.
 */
package io.rong.imageloader.core;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoader {
	private static final ImageLoader INSTANCE = new ImageLoader();

	public static ImageLoader getInstance() {
		return INSTANCE;
	}

	public void loadImage(String uri, ImageLoadingListener listener) {
		// Universal Image Loader throws if its singleton was never init'd.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(uri, listener);
	}
}
