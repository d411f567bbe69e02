/*
 * Hands each drag gesture to a WebView registered through preventParentTouchEvent. The first move
 * event is intercepted and onTouchEvent relays the rest. The registration is dropped when the
 * gesture ends, so each gesture needs a new call.
 */
package com.obmevia.photo.moments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;

/**
 * 拦截滑动事件，并转交给通过 preventParentTouchEvent 指定的 WebView 处理。
 */
public class ParentViewOnViewPager extends LinearLayout {


    public ParentViewOnViewPager(Context context) {
        super(context);
    }

    public ParentViewOnViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null means touches behave as in a plain LinearLayout; cleared when a forwarded gesture ends.
     */
    private WebviewFragment.MineWebView mDispatchWebView;

    public void preventParentTouchEvent(WebView target) {
        // The argument must be a WebviewFragment.MineWebView, or the cast throws
        // ClassCastException.
        mDispatchWebView = (WebviewFragment.MineWebView) target;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (this.mDispatchWebView != null) {
                    // The flag is set before returning true because intercepting sends
                    // ACTION_CANCEL to the child holding the gesture, and later events then arrive
                    // at onTouchEvent.
                    this.mDispatchWebView.ignoreTouchCancel(true);
                    return true;
                }
                return false;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean consumed;
        if (mDispatchWebView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    mDispatchWebView.onTouchEvent(ev);
                    break;
                default:
                    // Any non-move action resets the flag, forwards the event and clears the
                    // target, so the next gesture goes to super.onTouchEvent.
                    mDispatchWebView.ignoreTouchCancel(false);
                    mDispatchWebView.onTouchEvent(ev);
                    mDispatchWebView = null;
                    break;
            }
            // Returning true keeps the rest of the gesture coming to this view.
            consumed = true;
        } else {
            consumed = super.onTouchEvent(ev);
        }

        return consumed;

    }

}
