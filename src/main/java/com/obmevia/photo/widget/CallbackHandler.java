package com.obmevia.photo.widget;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler on the main looper that passes every message to the given callback.
 */
public class CallbackHandler extends Handler {

    public CallbackHandler(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }
}
