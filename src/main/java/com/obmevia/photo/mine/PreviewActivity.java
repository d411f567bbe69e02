/*
 * Keeps the parent's black tap-to-close screen but loads "imageUrl" through the shared Universal
 * Image Loader instead of from a local file.
 */
package com.obmevia.photo.mine;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/** Shows the picture of a chat image message ("imageUrl") over the whole screen; a tap goes back. */
public class PreviewActivity extends com.obmevia.photo.manhua4panel.PreviewActivity {

	@Override
	protected void showImage(ImageView imageView) {
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("imageUrl"), imageView);
	}
}
