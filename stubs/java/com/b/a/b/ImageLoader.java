/*
 * Stand-in for the renamed Universal Image Loader ImageLoader (written from the app's calls). It
 * holds no state: every call is handed on to the real
 * com.nostra13.universalimageloader.core.ImageLoader singleton. rR() = getInstance(),
 * a(config) = init, a(uri, view, options) = displayImage, a(uri, options, listener) = loadImage.
 * d_2 is the same loader under its other obfuscated name.
 */
package com.b.a.b;

import android.widget.ImageView;

public class ImageLoader {
	static final d_2 INSTANCE = new d_2();

	ImageLoader() {
	}

	public static ImageLoader getInstance() {
		return INSTANCE;
	}

	public static ImageLoader rR() {
		return INSTANCE;
	}

	static com.nostra13.universalimageloader.core.ImageLoader real() {
		return com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	}

	/** init; a second init (a new Application in the same JVM, as under tests) replaces the first. */
	public void a(e_2 config) {
		if (real().isInited()) {
			real().destroy();
		}
		real().init(config.real);
	}

	public void displayImage(String uri, ImageView imageView) {
		real().displayImage(uri, imageView);
	}

	public void displayImage(String uri, ImageView imageView, c_2 options) {
		real().displayImage(uri, imageView, options == null ? null : options.real);
	}

	public void a(String uri, ImageView imageView, c_2 options) {
		displayImage(uri, imageView, options);
	}

	public void a(String uri, c_2 options, com.b.a.b.f.a_2 listener) {
		real().loadImage(uri, options == null ? null : options.real, listener);
	}
}
