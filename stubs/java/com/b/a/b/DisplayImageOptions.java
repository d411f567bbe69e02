/*
 * Stand-in for the half-renamed Universal Image Loader DisplayImageOptions (written from the app's
 * calls): the same options as c_2; its Builder takes the obfuscated setters of c_2.a_2 and also
 * bitmapConfig/build.
 */
package com.b.a.b;

import android.graphics.Bitmap;

public class DisplayImageOptions extends c_2 {

	DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions real) {
		super(real);
	}

	public static class Builder extends c_2.a_2 {
		@Override
		public Builder de(int resId) {
			super.de(resId);
			return this;
		}

		@Override
		public Builder df(int resId) {
			super.df(resId);
			return this;
		}

		@Override
		public Builder dg(int resId) {
			super.dg(resId);
			return this;
		}

		@Override
		public Builder M(boolean cache) {
			super.M(cache);
			return this;
		}

		@Override
		public Builder N(boolean cache) {
			super.N(cache);
			return this;
		}

		@Override
		public Builder O(boolean cache) {
			super.O(cache);
			return this;
		}

		@Override
		public Builder a(Bitmap.Config config) {
			super.a(config);
			return this;
		}

		public Builder bitmapConfig(Bitmap.Config config) {
			return a(config);
		}

		@Override
		public DisplayImageOptions rQ() {
			return new DisplayImageOptions(b.build());
		}

		public DisplayImageOptions build() {
			return rQ();
		}
	}
}
