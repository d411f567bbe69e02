package com.obmevia.photo.ui.web;

import android.os.Handler;
import android.os.Looper;

/**
 * A main-thread Handler that hands its messages to the given callback.
 */
public class WeakHandler extends Handler {

    public WeakHandler(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }
}
