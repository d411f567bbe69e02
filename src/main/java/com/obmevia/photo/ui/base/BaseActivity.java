/*
 * onCreate stores the application instance and this activity in fields for subclasses.
 * setContentView(int) then sets fitsSystemWindows on the layout's root view when isUseBaseUi is
 * true.
 */
package com.obmevia.photo.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.obmevia.photo.QZApplication;

/**
 * Base for the app's activities; it caches the application singleton and the activity itself for
 * subclasses. With isUseBaseUi (the default) the content is laid out below the status bar; a
 * screen that draws under the status bar itself clears it before setContentView.
 */
public class BaseActivity extends FragmentActivity {

    protected QZApplication mApp;
    protected Context mContext;
    protected boolean isUseBaseUi = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = QZApplication.getInstance();
        mContext = this;
    }

    /**
     * Only the layout-resource overload is overridden; setContentView(View) leaves
     * fitsSystemWindows unchanged.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (isUseBaseUi) {
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            // android.R.id.content holds the inflated layout as its first child; an empty
            // container is skipped.
            if (content != null && content.getChildCount() > 0) {
                content.getChildAt(0).setFitsSystemWindows(true);
            }
        }
    }
}
