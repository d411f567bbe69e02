/*
 * Static helpers that each start one Glide request into an ImageView and differ only in the
 * transformation applied. Every call needs a context Glide can bind to. The call returns at once,
 * and the image arrives later on the main thread.
 */
package com.obmevia.photo.widget.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Image loading for the newer screens, through Glide. A source is a URL or path string or a
 * drawable resource id.
 */
public class QZImageLoader {

    public static void display(Context context, Object source, ImageView imageView) {
        Glide.with(context).load(source).into(imageView);
    }

    /** Loads the image scaled down to a small thumbnail, centre-cropped. */
    public static void displaySmall(Context context, Object source, ImageView imageView) {
        // override asks Glide for a 300 by 300 pixel result whatever the view's size, so a large
        // original is decoded small.
        Glide.with(context).load(source).override(300, 300).centerCrop().into(imageView);
    }

    /** Loads a background image centre-cropped to the view. */
    public static void displayTxtBg(Context context, Object source, ImageView imageView) {
        Glide.with(context).load(source).centerCrop().into(imageView);
    }

    /** Loads a video's cover picture centre-cropped to the view. */
    public static void displayVideoAlbum(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).centerCrop().into(imageView);
    }

    /** Loads the image centre-cropped and shows it as a circle. */
    public static void displayCircle(final Context context, Object source, final ImageView imageView) {
        // asBitmap makes the result a Bitmap that the custom target can wrap; the crop fits it to
        // the view first.
        Glide.with(context).load(source).asBitmap().centerCrop().into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap resource) {
                // The view gets this circular drawable in place of the plain bitmap the base
                // target would set.
                RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circle.setCircular(true);
                imageView.setImageDrawable(circle);
            }
        });
    }
}
