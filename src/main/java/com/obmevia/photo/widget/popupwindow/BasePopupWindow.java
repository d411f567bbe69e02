/*
 * Wraps PopupWindow with a dimming effect on the host activity. Both show overrides apply the
 * animation choice, show the popup and then lower the activity window's alpha. The dismiss
 * listener set in the constructor puts the alpha back to 1. No dimming happens unless the context
 * is an Activity.
 */
package com.obmevia.photo.widget.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Focusable popup that closes on an outside touch. While it shows, the activity window behind is
 * dimmed to bgAlpha (1 = not dimmed); dismissing restores it. showAnimMode 0 shows the popup
 * without a window animation, 1 keeps the animation style set by the caller.
 */
public class BasePopupWindow extends PopupWindow {

    /**
     * Read at every show, so set it before showing.
     */
    public int showAnimMode = 1;
    protected Context context;
    private float bgAlpha = 0.5f;

    public BasePopupWindow(Context context) {
        super(context);
        this.context = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background lets outside touches dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Replacing this listener through setOnDismissListener also drops the alpha restore, and
        // the activity stays dimmed after dismissal.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                dimBehind(1f);
            }
        });
    }

    public void setBgAlpha(float bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    public void setWndWidth(int width) {
        setWidth(width);
    }

    public void fullScreen() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (showAnimMode == 0) {
            // Style 0 turns the window animation off for this show and for later ones, even if
            // showAnimMode is later set back to 1.
            setAnimationStyle(0);
        }
        super.showAtLocation(parent, gravity, x, y);
        dimBehind(bgAlpha);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        if (showAnimMode == 0) {
            setAnimationStyle(0);
        }
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        dimBehind(bgAlpha);
    }

    private void dimBehind(float alpha) {
        if (context instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            // The alpha applies to the whole activity window, so its content fades too; bgAlpha is
            // 0.5 by default.
            lp.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(lp);
        }
    }
}
