// Stand-in for the "com.image.loader" helper's ImageDisplayer, written from the app's calls: shows a picture
// through the real Universal Image Loader once the app has initialised it (before that it does nothing).
package com.image.loader.core;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageDisplayer {
    private static final ImageDisplayer INSTANCE = new ImageDisplayer();

    public static ImageDisplayer getInstance() {
        return INSTANCE;
    }

    public void displayImage(String uri, ImageView imageView) {
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().displayImage(uri, imageView);
    }
}
