/*
 * Connects the banner library's image-loading hook to Glide.
 */
package com.obmevia.photo.widget.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner image loader that loads each banner picture through Glide, centre-cropped.
 */
public class GlideImageLoader extends ImageLoader {

    private Context context;

    public GlideImageLoader(Context context) {
        this.context = context;
    }

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // Glide is bound to the context given to the constructor, not the one the banner passes
        // in, so requests follow that context's lifecycle.
        Glide.with(this.context).load(path).centerCrop().into(imageView);
    }
}
