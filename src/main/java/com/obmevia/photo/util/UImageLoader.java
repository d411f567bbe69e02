/*
 * Implements the image loader interface by passing src_path and the ImageView to the Universal
 * Image Loader singleton's displayImage.
 */
package com.obmevia.photo.util;

import android.content.Context;
import android.widget.ImageView;

import com.image.loader.api.ImageLoaderInterface;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UImageLoader implements ImageLoaderInterface{

	@Override
	public void load(Context context, ImageView imageView, String src_path) {
		ImageLoader.getInstance().displayImage(src_path,imageView);
	}

}
