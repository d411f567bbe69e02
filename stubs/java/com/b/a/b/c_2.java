/*
 * Stand-in for the renamed Universal Image Loader DisplayImageOptions (written from the app's
 * calls): it wraps a real com.nostra13 DisplayImageOptions. Builder a_2: de = showImageOnLoading,
 * df = showImageForEmptyUri, dg = showImageOnFail, M = cacheInMemory, N and O = cacheOnDisk,
 * a(Bitmap.Config) = bitmapConfig, a(scale type), a(displayer), rQ = build.
 */
package com.b.a.b;

import android.graphics.Bitmap;

public class c_2 {
	final com.nostra13.universalimageloader.core.DisplayImageOptions real;

	c_2(com.nostra13.universalimageloader.core.DisplayImageOptions real) {
		this.real = real;
	}

	public static class a_2 {
		final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder b =
				new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

		public a_2 de(int resId) {
			b.showImageOnLoading(resId);
			return this;
		}

		public a_2 df(int resId) {
			b.showImageForEmptyUri(resId);
			return this;
		}

		public a_2 dg(int resId) {
			b.showImageOnFail(resId);
			return this;
		}

		public a_2 M(boolean cache) {
			b.cacheInMemory(cache);
			return this;
		}

		public a_2 N(boolean cache) {
			b.cacheOnDisk(cache);
			return this;
		}

		public a_2 O(boolean cache) {
			b.cacheOnDisk(cache);
			return this;
		}

		public a_2 a(Bitmap.Config config) {
			b.bitmapConfig(config);
			return this;
		}

		public a_2 a(com.b.a.b.a.d scaleType) {
			b.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.valueOf(scaleType.name()));
			return this;
		}

		public a_2 a(com.b.a.b.c.a_2 displayer) {
			b.displayer(displayer);
			return this;
		}

		public c_2 rQ() {
			return new c_2(b.build());
		}
	}
}
