package com.obmevia.photo.widget.imageview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round image view of the newer screens; the same view as widget.CircleImageView.
 */
public class CircleImageView extends com.obmevia.photo.widget.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
