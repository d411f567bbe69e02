/*
 * Keeps a sliding window of adapter item views inside the scroll view's single LinearLayout child
 * and swaps them as the user drags. Dragging to the scroll step drops the first view and appends
 * the next adapter item. Dragging back to the left edge drops the last view and prepends the one
 * before the window. setAdapter must run once the layout child exists: it fills the window and
 * fixes the step from the first item's width. viewIndexMap links each shown view to its adapter
 * position for click callbacks. offset counts how many items the window has moved forward and is
 * passed to the image-change callback.
 */
package com.obmevia.photo.fragment;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class HorizontalButtonScrollView extends HorizontalScrollView implements View.OnClickListener {

    private LinearLayout container;
    private int screenWidth;
    private int scrollThreshold;
    /**
     * Adapter index of the last view in the window.
     */
    private int mCurrentIndex;

    private int offset;
    private int visibleCount;

    /**
     * Entries are added and removed together with the views, so it always covers exactly the shown
     * children.
     */
    private Map<View, Integer> viewIndexMap = new HashMap<View, Integer>();
    private ImageChangeCallback imageChangeCallback;
    private OnItemClickCallback itemClickCallback;
    private HomeButtonAdapter adapter;

    public HorizontalButtonScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Used only in setAdapter to decide how many items the window holds.
        screenWidth = outMetrics.widthPixels;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        container = (LinearLayout) getChildAt(0);
    }

    protected void scrollToNext() {
        // Stops at the last adapter item, so the window never moves past the end.
        if (mCurrentIndex == adapter.getCount() - 1) { // last item
            return;
        }

        // show next item
        scrollTo(0, 0);
        // remove the first item
        viewIndexMap.remove(container.getChildAt(0));
        // Scroll is reset to 0 before the first child is removed. Removing it shifts the content
        // left by one item width.
        container.removeViewAt(0);
        // add last item
        View child = adapter.getView(++mCurrentIndex, null, container);
        child.setOnClickListener(this);
        container.addView(child);
        viewIndexMap.put(child, mCurrentIndex);

        // calculate current first item index on this page
        offset++;

        if (imageChangeCallback != null) {
            notifyImageChanged();
        }
    }

    protected void scrollToPrevious() {
        if (offset == 0) {
            return; // the first item displays, return
        }

        // get target index
        int target = mCurrentIndex - visibleCount;
        if (target < 0) {
            return;
        }

        // remove last item
        int index = container.getChildCount() - 1;
        viewIndexMap.remove(container.getChildAt(index));
        // The view is removed from the map along with the container, so the map does not keep
        // detached views.
        container.removeViewAt(index);

        // add first item
        View child = adapter.getView(target, null, container);
        viewIndexMap.put(child, target);
        container.addView(child, 0);
        child.setOnClickListener(this);

        // keep the first item showing
        scrollTo(scrollThreshold, 0);

        // calculate index
        mCurrentIndex--;
        // The scroll is moved to one item width so that the newly prepended view starts just off
        // screen.
        offset--;

        if (imageChangeCallback != null) {
            notifyImageChanged();
        }
    }

    public void notifyImageChanged() {
        for (int i = 0; i < container.getChildCount(); i++) {
            // Every shown item is reset to white before the callback receives offset and the first
            // shown view.
            int color = Color.WHITE;
            container.getChildAt(i).setBackgroundColor(color);
        }
        imageChangeCallback.onCurrentImageChanged(offset, container.getChildAt(0));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int scrollX = getScrollX();
                // Checked on each move. Reaching the step swaps forward, and reaching 0 swaps
                // back, before the default scrolling in super runs.
                if (scrollX >= scrollThreshold) {
                    scrollToNext();
                }
                if (scrollX == 0) {
                    scrollToPrevious();
                }
                break;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        if (itemClickCallback != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                container.getChildAt(i).setBackgroundColor(Color.WHITE);
            }
            // Clicks come only from views registered in the map, so the lookup finds their adapter
            // position.
            itemClickCallback.onItemClick(v, viewIndexMap.get(v));
        }
    }

    public void setOnItemClickListener(OnItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    public void setCurrentImageChangeListener(ImageChangeCallback imageChangeCallback) {
        this.imageChangeCallback = imageChangeCallback;
    }

    public void setAdapter(HomeButtonAdapter adapter) {
        this.adapter = adapter;
        container = (LinearLayout) getChildAt(0);
        visibleCount = adapter.getCount();
        for (int i = 0; i < visibleCount; i++) {
            View child = adapter.getView(i, null, container);
            if (i == 0) {
                // The first item's width is the scroll step, and the window holds the items that
                // fit on the screen plus one at each end.
                child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                scrollThreshold = child.getMeasuredWidth();
                // Example: with a 1080-pixel screen and a 200-pixel item, 1080 / 200 + 2 = 7, so
                // at most 7 items are added. The loop bound shrinks after the first item, so only
                // the window is filled, and the first item must measure wider than 0.
                visibleCount = Math.min(visibleCount, screenWidth / scrollThreshold + 2);
            }
            child.setOnClickListener(this);
            container.addView(child);
            viewIndexMap.put(child, i);
            // Ends as the index of the last item added, which scrollToNext continues from.
            mCurrentIndex = i;
        }
    }

    public interface OnItemClickCallback {
        public void onItemClick(View v, int pos);
    }

    public interface ImageChangeCallback {
        /**
         * 改变当前被观察的图标的回调接口
         *
         * @param start 当前第一个图标的位置
         * @param view  当前第一个图标
         */
        public void onCurrentImageChanged(int start, View view);
    }

}
