package com.obmevia.photo.widget;

import android.content.Context;
import android.os.Handler;

import com.obmevia.photo.PhotoApplication;

/**
 * The capture menus of TaskPopupManager under the name the publish screen uses; clicks go to the
 * given handler.
 */
public class CapturePopupFactory extends TaskPopupManager {

    public CapturePopupFactory(Context context, PhotoApplication app, Handler handler) {
        super(context, app, handler);
    }
}
