// Stand-in for SlidingMenu's SlidingFragmentActivity (on the support FragmentActivity), written from the app's
// calls: the activity's content goes into a SlidingMenu as its above view, setBehindContentView gives the
// menu view, and toggle / showMenu / showContent show or hide it.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
    private SlidingMenu mSlidingMenu;

    public SlidingMenu getSlidingMenu() {
        if (mSlidingMenu == null) {
            mSlidingMenu = new SlidingMenu(this);
            super.setContentView(mSlidingMenu);
        }
        return mSlidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
    }

    @Override
    public void setContentView(View view) {
        getSlidingMenu().setContent(view);
    }

    public void setBehindContentView(int layoutResID) {
        setBehindContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
    }

    /**
     * A behind view is optional here; the library throws IllegalStateException after onCreate when
     * none was set.
     */
    public void setBehindContentView(View view) {
        getSlidingMenu().setMenu(view);
    }

    public void toggle() {
        getSlidingMenu().toggle();
    }

    public void showMenu() {
        getSlidingMenu().showMenu();
    }

    public void showContent() {
        getSlidingMenu().showContent();
    }
}
