/*
 * Turns a tap in NineGridView into a launch of ImagePreviewActivity. The grid calls
 * onImageItemClick with the tapped index. The method records the tapped view's bounds, packs the
 * list and the index into an Intent, and starts the preview without a transition.
 */
package com.obmevia.photo.widget.ninegridImage.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obmevia.photo.widget.ninegridImage.ImageInfo;
import com.obmevia.photo.widget.ninegridImage.NineGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter whose tap opens ImagePreviewActivity on the tapped picture, with every picture's
 * info and the tapped view's size and position in the window.
 */
public class NineGridViewClickAdapter {

    private Context context;
    private List<ImageInfo> imageInfo;

    public NineGridViewClickAdapter(Context context, List<ImageInfo> imageInfo) {
        this.context = context;
        this.imageInfo = imageInfo;
    }

    public List<ImageInfo> getImageInfo() {
        return imageInfo;
    }

    public void onImageItemClick(Context context, NineGridView grid, int index, List<ImageInfo> imageInfo) {
        View clicked = grid.getChildAt(index);
        int[] points = new int[2];
        clicked.getLocationInWindow(points);
        // Every entry gets the tapped view's bounds, not its own, and the caller's objects are
        // changed in place.
        for (ImageInfo info : imageInfo) {
            info.imageViewWidth = clicked.getWidth();
            info.imageViewHeight = clicked.getHeight();
            info.imageViewX = points[0];
            info.imageViewY = points[1];
        }
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        Bundle bundle = new Bundle();
        // Copied into an ArrayList, which is Serializable, whatever list type the caller passed.
        bundle.putSerializable("IMAGE_INFO", (Serializable) new ArrayList<>(imageInfo));
        bundle.putInt("CURRENT_ITEM", index);
        intent.putExtras(bundle);
        context.startActivity(intent);
        // Only an activity can override its transition; with any other context the default
        // animation plays.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }
}
