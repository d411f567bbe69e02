/*
 * Stand-in for the renamed Universal Image Loader PauseOnScrollListener (written from the app's
 * calls): the real PauseOnScrollListener on the real loader that com.b.a.b.ImageLoader hands on to.
 */
package com.b.a.b.f;

import android.widget.AbsListView;

import com.b.a.b.ImageLoader;

public class PauseOnScrollListener extends com.nostra13.universalimageloader.core.listener.PauseOnScrollListener {

	public PauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling,
			AbsListView.OnScrollListener customListener) {
		super(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), pauseOnScroll, pauseOnFling,
				customListener);
	}
}
