/*
 * Stand-in for the renamed Universal Image Loader PauseOnScrollListener under its obfuscated name
 * (written from the app's calls): the same as com.b.a.b.f.PauseOnScrollListener.
 */
package com.b.a.b.f;

import android.widget.AbsListView;

import com.b.a.b.ImageLoader;

public class c extends PauseOnScrollListener {

	public c(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling,
			AbsListView.OnScrollListener customListener) {
		super(imageLoader, pauseOnScroll, pauseOnFling, customListener);
	}
}
