/*
 * Subclass that adds nothing to the platform progress dialog except its own type.
 */
package com.obmevia.photo.widget.dialog;

import android.content.Context;

/**
 * The app's progress dialog: the platform ProgressDialog, set up by its callers.
 */
public class QzProgressDialog extends android.app.ProgressDialog {

    public QzProgressDialog(Context context) {
        super(context);
    }
}
