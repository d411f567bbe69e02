/*
 * Places child views inside a RelativeLayout by percentages of a fixed width and height given at
 * construction, turning each percentage into a pixel size and top-left margins. Only the
 * three-argument constructor sets those dimensions. The XML constructors leave them at 0, so every
 * child added there gets zero size and zero offset.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 按自身宽高的百分比摆放子元素的布局
 */
public class MyLayout  extends RelativeLayout {
	public int		height		= 0;
	public int		width		= 0;
	private static Context thecontext;

	public MyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public MyLayout(Context context, int wid, int hei) {
		super(context);
		thecontext=context.getApplicationContext();
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		this.setLayoutParams(p);
		this.height = hei;
		this.width = wid;
	}

	public void addViewItem(View view, int sitex, int sitey, int wid, int hei) {// 子元素在父元素宽的x百分点、y百分点，自身宽wid，高hei占父元素的百分比
		// Integer division truncates. With width 720, sitex 10 and wid 50, the view is 360 wide at
		// left margin 72.
		int itemwidth = (this.width * wid) / 100;
		int itemheight = (this.height * hei) / 100;
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(itemwidth, itemheight);
		int left = (this.width * sitex) / 100;
		int top = (this.height * sitey) / 100;
		p1.setMargins(left, top, 0, 0);
		view.setLayoutParams(p1);
		this.addView(view);
	}

	public void addViewItem(View view, int sitex, int sitey, int wid, int hei, int[] margin) {
		// margin is read as left, top, right, bottom and needs at least four entries. The left and
		// right margins shrink the width, and the left margin shifts the start. Example: width
		// 720, wid 50 and a margin of 10 on each side give 340 wide at left 82.
		int itemwidth = (this.width * wid) / 100 - margin[0] - margin[2];
		int itemheight = (this.height * hei) / 100 - margin[1] - margin[3];
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(itemwidth, itemheight);
		int left = ((this.width * sitex) / 100) + margin[0];
		int top = ((this.height * sitey) / 100) + margin[1];
		p1.setMargins(left, top, 0, 0);
		view.setLayoutParams(p1);
		this.addView(view);
	}
}
