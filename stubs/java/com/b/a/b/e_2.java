/*
 * Stand-in for the renamed Universal Image Loader ImageLoaderConfiguration (written from the
 * app's calls): it wraps the real configuration. Builder a_2: H = memoryCacheExtraOptions,
 * a(w, h, processor) = diskCacheExtraOptions, a(cache) = memoryCache, dh = diskCacheSize,
 * v = defaultDisplayImageOptions, rT = build.
 */
package com.b.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class e_2 {
	final ImageLoaderConfiguration real;

	e_2(ImageLoaderConfiguration real) {
		this.real = real;
	}

	public static class a_2 {
		private final ImageLoaderConfiguration.Builder b;

		public a_2(Context context) {
			b = new ImageLoaderConfiguration.Builder(context);
		}

		public a_2 H(int width, int height) {
			b.memoryCacheExtraOptions(width, height);
			return this;
		}

		public a_2 a(int width, int height, BitmapProcessor processor) {
			b.diskCacheExtraOptions(width, height, processor);
			return this;
		}

		public a_2 a(com.b.a.a.b.a.b_2 memoryCache) {
			b.memoryCache(memoryCache);
			return this;
		}

		public a_2 dh(int size) {
			b.diskCacheSize(size);
			return this;
		}

		public a_2 v(c_2 options) {
			b.defaultDisplayImageOptions(options.real);
			return this;
		}

		public e_2 rT() {
			return new e_2(b.build());
		}
	}
}
