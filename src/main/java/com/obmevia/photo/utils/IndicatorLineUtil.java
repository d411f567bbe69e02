/*
 * Rewrites the layout params of every tab view in a TabLayout.
 */
package com.obmevia.photo.utils;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Narrows a TabLayout's indicator line by giving each tab left and right margins (in dp).
 */
public class IndicatorLineUtil {

	public static void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
		if (tabs.getChildCount() == 0) return;
		// Assumes the first child is the LinearLayout that holds the tab views; any other layout
		// fails this cast.
		LinearLayout strip = (LinearLayout) tabs.getChildAt(0);
		int left = ScreenUtil.dip2px(tabs.getContext(), leftDip);
		int right = ScreenUtil.dip2px(tabs.getContext(), rightDip);
		for (int i = 0; i < strip.getChildCount(); i++) {
			View child = strip.getChildAt(i);
			child.setPadding(0, 0, 0, 0);
			// Zero width with weight 1 shares the strip equally, and the margins then shrink each
			// tab; 10 dp at density 3, for example, gives 30 px on each side.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			params.leftMargin = left;
			params.rightMargin = right;
			child.setLayoutParams(params);
			child.invalidate();
		}
	}
}
