/*
 * Holds one guide step without setters. The three constructors chain, each adding parameters to
 * the previous one, and the fields left out keep their defaults: offsets 0, anchor ANCHOR_TOP and
 * fit FIT_CENTER.
 */
package com.obmevia.photo.ui.guide;

import android.view.View;

import com.obmevia.photo.widget.guideview.GuideBuilder;

/**
 * One step of the first-run guide: the view it points at and the picture shown beside it, moved
 * by the offsets (px), on the anchor side (GuideBuilder.ANCHOR_*) with the fit position
 * (GuideBuilder.FIT_*).
 */
public class GuideBean {
    private View targetView;
    private int imageRes;
    private int xOffset;
    private int yOffset;
    private int anchor = GuideBuilder.ANCHOR_TOP;
    private int fitPosition = GuideBuilder.FIT_CENTER;

    public GuideBean(View targetView, int imageRes) {
        this.targetView = targetView;
        this.imageRes = imageRes;
    }

    /**
     * The offsets are taken as raw pixels; a caller with dp values converts them first, so 10dp at
     * density 3 is passed as 30.
     */
    public GuideBean(View targetView, int imageRes, int xOffset, int yOffset) {
        this(targetView, imageRes);
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    /**
     * anchor and fitPosition take GuideBuilder's ANCHOR_* and FIT_* constants; any other int is
     * stored without a check.
     */
    public GuideBean(View targetView, int imageRes, int xOffset, int yOffset, int anchor, int fitPosition) {
        this(targetView, imageRes, xOffset, yOffset);
        this.anchor = anchor;
        this.fitPosition = fitPosition;
    }

    public View getTargetView() {
        return targetView;
    }

    public int getImageRes() {
        return imageRes;
    }

    public int getXOffset() {
        return xOffset;
    }

    public int getYOffset() {
        return yOffset;
    }

    public int getAnchor() {
        return anchor;
    }

    public int getFitPosition() {
        return fitPosition;
    }
}
