package com.obmevia.photo.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ViewPager whose swiping can be switched off with setScanScroll(false); setCurrentItem still
 * works. A NoScrollViewPager under this name.
 */
public class MyScrollViewPager extends NoScrollViewPager {

    public MyScrollViewPager(Context context) {
        super(context);
    }

    public MyScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean scanScroll) {
        setScrollble(scanScroll);
    }
}
