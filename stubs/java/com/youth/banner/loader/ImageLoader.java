// Stand-in for Banner's (1.4.x) ImageLoader, written from the app's calls: the app's own loader subclass
// puts each banner image (a path or URL object) into the ImageView the banner made for it.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    /**
     * The library's loader also has createImageView, which its Banner uses to make each page.
     */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
