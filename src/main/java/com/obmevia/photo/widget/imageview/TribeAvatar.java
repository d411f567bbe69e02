/*
 * ViewGroup that stacks its child views left to right with a fixed overlap. onMeasure fixes the
 * row height and gives each child a square of that size. onLayout repeats the same step, using the
 * height it is actually laid out at.
 */
package com.obmevia.photo.widget.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Row of team avatars: each child is laid out as a square of the view's height, and every child
 * after the first overlaps the previous one by a third of that size.
 */
public class TribeAvatar extends ViewGroup {

    public TribeAvatar(Context context) {
        super(context);
    }

    public TribeAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || size == 0) {
            // Falls back to 36dp when the parent gives no height or a height of 0.
            size = (int) (36 * getResources().getDisplayMetrics().density);
        }
        int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            getChildAt(i).measure(spec, spec);
        }
        // The step between children is the size less a third of it. Example: size 90 gives a step
        // of 60, so three avatars need 90 + 2 * 60 = 210 px.
        int width = n == 0 ? 0 : size + (n - 1) * (size - size / 3);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = b - t;
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are placed in index order, so each one is drawn over the one before it
            // where they overlap.
            child.layout(x, 0, x + size, size);
            x += size - size / 3;
        }
    }
}
