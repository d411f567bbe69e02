package com.obmevia.photo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The app's Gallery for paging through a task's pictures.
 */
public class UGallery extends Gallery {

    public UGallery(Context context) {
        super(context);
    }

    public UGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
