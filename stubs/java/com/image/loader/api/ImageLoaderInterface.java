// Stand-in for the "com.image.loader" helper's ImageLoaderInterface, written from the app's calls
// (util/UImageLoader implements it): load a picture from a path or URL into an ImageView.
package com.image.loader.api;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoaderInterface {
    void load(Context context, ImageView imageView, String src_path);
}
