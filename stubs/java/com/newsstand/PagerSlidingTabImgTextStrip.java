// Stand-in for the "newsstand" module's PagerSlidingTabImgTextStrip, written from the app's calls: the tab
// strip whose tabs show an icon above the title, the selected tab with its "selected" icon.
package com.newsstand;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class PagerSlidingTabImgTextStrip extends PagerSlidingTabStrip {
    private int[] iconsNormal;
    private int[] iconsSelected;

    public PagerSlidingTabImgTextStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabIconNArray(int[] icons) {
        this.iconsNormal = icons;
        updateTabStyles();
    }

    public void setTabIconSArray(int[] icons) {
        this.iconsSelected = icons;
        updateTabStyles();
    }

    public void updateTabTextColors(int selectedColor, int normalColor, int position) {
        setTabColors(selectedColor, normalColor, position);
    }

    @Override
    protected void updateTabStyles() {
        super.updateTabStyles();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View v = tabsContainer.getChildAt(i);
            int[] icons = i == currentPosition ? iconsSelected : iconsNormal;
            if (v instanceof TextView && icons != null && i < icons.length) {
                ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, icons[i], 0, 0);
            }
        }
    }
}
