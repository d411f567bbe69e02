/*
 * Shows a fixed layout in an untitled, borderless dialog and sends clicks on chosen child views to
 * one callback. onCreate inflates the layout and makes this dialog the click listener of each id
 * in listenedItems. onClick then forwards to whatever listener is set at that moment, so the
 * listener may be set before or after the dialog is shown.
 */
package com.obmevia.photo.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog showing the given layout with no title and a transparent window. A click on any view whose
 * id is in listenedItems is passed, with this dialog, to the OnBaseDialogItemClickListener in force
 * at the time of the click.
 */
public class BaseDialog extends Dialog implements View.OnClickListener {

    protected Context context;
    private int layoutResID;
    /**
     * Ids are looked up once, in onCreate. Null means no view is listened to, and ids missing from
     * the layout are skipped.
     */
    private int[] listenedItems;
    private OnBaseDialogItemClickListener listener;

    public BaseDialog(Context context, int layoutResID, int[] listenedItems) {
        super(context);
        this.context = context;
        this.layoutResID = layoutResID;
        this.listenedItems = listenedItems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform refuses window features once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(layoutResID);
        if (listenedItems != null) {
            for (int id : listenedItems) {
                View v = findViewById(id);
                if (v != null) {
                    v.setOnClickListener(this);
                }
            }
        }
    }

    /** Makes the dialog as wide as the screen. */
    public void setwidth() {
        // The width is the display width in pixels, for example 1080 on a screen 1080 pixels wide;
        // the height is left unchanged.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        getWindow().setAttributes(lp);
    }

    public void setOnBaseDialogItemClickListener(OnBaseDialogItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.OnItemClick(this, v);
        }
    }

    public interface OnBaseDialogItemClickListener {
        void OnItemClick(BaseDialog dialog, View view);
    }
}
