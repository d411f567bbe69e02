/*
 * Fluent setters keep a guide's settings in package-private fields. createGuide hands the builder
 * itself to a Guide, which reads the fields only when show runs, so changes made after createGuide
 * still apply at the next show. addImage overwrites the earlier values, so a guide holds one
 * picture.
 */
package com.obmevia.photo.widget.guideview;

import android.view.View;

/**
 * Collects what a Guide shows: the view it points at, the picture placed beside that view, and
 * the listener told when the guide appears and goes away.
 */
public class GuideBuilder {

    /**
     * Guide only compares these codes for equality. Without addImage, the anchor stays TOP and the
     * fit stays CENTER.
     */
    public static final int ANCHOR_LEFT = 1, ANCHOR_TOP = 2, ANCHOR_RIGHT = 3, ANCHOR_BOTTOM = 4;
    public static final int FIT_START = 16, FIT_END = 32, FIT_CENTER = 48;

    View targetView;
    int imageRes;
    int xOffset, yOffset;
    int anchor = ANCHOR_TOP;
    int fitPosition = FIT_CENTER;
    OnVisibilityChangedListener listener;

    public GuideBuilder setTargetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    /**
     * The picture goes on the anchor side of the target (ANCHOR_*), aligned along that side by
     * fitPosition (FIT_*), then moved by the offsets in px.
     */
    public GuideBuilder addImage(int imageRes, int xOffset, int yOffset, int anchor, int fitPosition) {
        this.imageRes = imageRes;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.anchor = anchor;
        this.fitPosition = fitPosition;
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public Guide createGuide() {
        return new Guide(this);
    }

    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss();
    }
}
