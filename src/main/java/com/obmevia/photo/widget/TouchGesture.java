/*
 * Base for touch gesture detectors: onTouchEvent routes each event to onPointerDown until a
 * subclass sets inProgress, then to onPointerMove, and always reports the event as consumed.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.view.MotionEvent;

public abstract class TouchGesture {
    protected boolean inProgress;
    protected MotionEvent firstEvent;
    protected MotionEvent secondEvent;
    protected Context mContext;

    public TouchGesture(Context context) {
        mContext = context;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!inProgress) {
            onPointerDown(event);
        } else {
            onPointerMove(event);
        }
        return true;
    }

    /**
     * Recycles the stored event copies back to the MotionEvent pool, then clears the flag so the
     * next event goes to onPointerDown again.
     */
    protected void reset() {
        if (firstEvent != null) {
            firstEvent.recycle();
            firstEvent = null;
        }
        if (secondEvent != null) {
            secondEvent.recycle();
            secondEvent = null;
        }
        inProgress = false;
    }

    protected abstract void onPointerMove(MotionEvent event);

    protected abstract void onPointerDown(MotionEvent event);

    protected abstract void onPointerUp(MotionEvent event);
}
