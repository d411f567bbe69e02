// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), written from the app's calls: a FrameLayout
// holding the behind (menu) view and the above (content) view; showing the menu makes the behind view
// visible and moves the content aside, leaving behindOffset of it on screen. No drag gestures or shadow.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout behind;
    private final FrameLayout above;
    private int behindOffset;
    private boolean menuShowing;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        behind.setVisibility(INVISIBLE);
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The menu appears at once; the library slides the content aside with an animation.
     */
    public void showMenu() {
        menuShowing = true;
        LayoutParams lp = (LayoutParams) behind.getLayoutParams();
        lp.rightMargin = behindOffset;
        behind.setLayoutParams(lp);
        behind.setVisibility(VISIBLE);
        above.setTranslationX(Math.max(0, getWidth() - behindOffset));
    }

    public void showContent() {
        menuShowing = false;
        behind.setVisibility(INVISIBLE);
        above.setTranslationX(0);
    }

    public void toggle() {
        if (menuShowing) showContent();
        else showMenu();
    }

    public void setSlidingEnabled(boolean enabled) {
    }

    public void setTouchModeAbove(int mode) {
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setShadowDrawable(int resId) {
    }

    /**
     * Scroll scale and fade degree are ignored here, while the library moves and fades the menu as
     * the content slides.
     */
    public void setBehindScrollScale(float scale) {
    }

    public void setFadeDegree(float degree) {
    }
}
