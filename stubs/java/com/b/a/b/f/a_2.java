/*
 * Stand-in for the renamed Universal Image Loader ImageLoadingListener (written from the app's
 * implementation): a real ImageLoadingListener whose failure callback is handed on with the
 * renamed FailReason (com.b.a.b.a.b_2).
 */
package com.b.a.b.f;

import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public interface a_2 extends ImageLoadingListener {
	void onLoadingFailed(String imageUri, View view, com.b.a.b.a.b_2 failReason);

	@Override
	default void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		onLoadingFailed(imageUri, view, new com.b.a.b.a.b_2());
	}
}
