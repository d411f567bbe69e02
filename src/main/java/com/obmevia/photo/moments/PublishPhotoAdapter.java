package com.obmevia.photo.moments;

import android.content.Context;
import android.os.Handler;

/**
 * The grid of photos chosen for publishing: PublishPicAdapter under its own name.
 */
public class PublishPhotoAdapter extends PublishPicAdapter {

	public PublishPhotoAdapter(Context context, Handler handler) {
		super(context, handler);
	}
}
