/*
 * Draws a full-window overlay on the activity's decor view and removes it on the next tap. show
 * builds the layer, sizes the optional picture from its drawable and positions it with place and
 * fit against the target's window location, then tells the builder's listener. dismiss detaches
 * the layer and tells the listener again. The layer field is non-null exactly while the guide
 * shows, which makes a repeated show or dismiss do nothing.
 */
package com.obmevia.photo.widget.guideview;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A dimmed layer over the whole activity with the builder's picture placed beside its target
 * view. A tap anywhere removes it.
 */
public class Guide {

    private final GuideBuilder builder;
    private FrameLayout layer;

    Guide(GuideBuilder builder) {
        this.builder = builder;
    }

    public void show(Activity activity) {
        if (layer != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        layer = new FrameLayout(activity);
        layer.setBackgroundColor(0xB3000000);
        // Clickable, so taps on the layer are used up here and don't reach the activity's views
        // beneath.
        layer.setClickable(true);
        layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (builder.imageRes != 0) {
            ImageView image = new ImageView(activity);
            image.setImageResource(builder.imageRes);
            Drawable d = image.getDrawable();
            // Sized to the drawable's intrinsic pixels; with no drawable the picture gets 0 by 0.
            int w = d == null ? 0 : d.getIntrinsicWidth();
            int h = d == null ? 0 : d.getIntrinsicHeight();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
            place(lp, w, h);
            layer.addView(image, lp);
        }
        decor.addView(layer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.listener != null) {
            builder.listener.onShown();
        }
    }

    private void place(FrameLayout.LayoutParams lp, int w, int h) {
        View target = builder.targetView;
        int[] loc = new int[2];
        int tw = 0, th = 0;
        if (target != null) {
            // Window coordinates match the decor view's, so they can serve directly as margins
            // inside the layer. With no target, the picture is placed against a zero-size box at
            // the window's top left.
            target.getLocationInWindow(loc);
            tw = target.getWidth();
            th = target.getHeight();
        }
        boolean horizontal = builder.anchor == GuideBuilder.ANCHOR_TOP || builder.anchor == GuideBuilder.ANCHOR_BOTTOM;
        int x, y;
        if (horizontal) {
            // Example: a target at (100, 400), 200 by 50, and a picture 120 by 80 with ANCHOR_TOP
            // and FIT_CENTER give y = 400 - 80 = 320 and x = 100 + (200 - 120) / 2 = 140, before
            // the offsets are added.
            y = builder.anchor == GuideBuilder.ANCHOR_TOP ? loc[1] - h : loc[1] + th;
            x = fit(loc[0], tw, w);
        } else {
            // Any anchor other than TOP, BOTTOM or LEFT puts the picture on the right of the
            // target.
            x = builder.anchor == GuideBuilder.ANCHOR_LEFT ? loc[0] - w : loc[0] + tw;
            y = fit(loc[1], th, h);
        }
        lp.leftMargin = x + builder.xOffset;
        lp.topMargin = y + builder.yOffset;
    }

    private int fit(int start, int targetSize, int size) {
        if (builder.fitPosition == GuideBuilder.FIT_START) {
            return start;
        }
        if (builder.fitPosition == GuideBuilder.FIT_END) {
            return start + targetSize - size;
        }
        // Any fitPosition other than FIT_START or FIT_END centres the picture. A picture larger
        // than the target starts before the target's edge.
        return start + (targetSize - size) / 2;
    }

    public void dismiss() {
        if (layer == null) {
            return;
        }
        ((ViewGroup) layer.getParent()).removeView(layer);
        // Cleared before the callback, so the listener can show the guide again.
        layer = null;
        if (builder.listener != null) {
            builder.listener.onDismiss();
        }
    }
}
