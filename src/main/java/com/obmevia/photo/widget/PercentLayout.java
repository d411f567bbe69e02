/*
 * Places child views at offsets and sizes given as percentages of a width and height fixed at
 * construction, by setting left and top margins on RelativeLayout params. The stored size is used
 * as given and is not read from the measured layout.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 在屏幕上按照屏幕尺寸百分比的方式添加view
 */
public class PercentLayout extends RelativeLayout {
	private Context sContext = null;
	public int height = 0;
	public int width = 0;
	public PercentLayout(Context context, int width, int height) {
		super(context);
		sContext = context;
		LayoutParams screenLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(screenLayout);
		this.height = height;
		this.width = width;
	}
	/**
	 * 按照百分比尺寸添加view
	 */
	public void addPercentView(View view, int percentX, int percentY, int percentWidth, int percentHeight) {
		// Integer division truncates; for example, with 1080x1920, (10, 50, 80, 20) gives an
		// 864x384 view at margins 108 and 960.
		int absoluteWidth = this.width * percentWidth / 100;
		int absoluteHeight = this.height * percentHeight / 100;
		RelativeLayout.LayoutParams paramsView = new LayoutParams(absoluteWidth, absoluteHeight);
		int absoluteX = this.width * percentX / 100;
		int absoluteY = this.height * percentY / 100;
		paramsView.setMargins(absoluteX, absoluteY, 0 ,0);
		view.setLayoutParams(paramsView);
		this.addView(view);
	}
	
//  left, top, right, bottom
	public void addPercentViewWithPadding(View view, int percentX, int percentY, int percentWidth, int percentHeight, int[] padding) {
		// The padding array shrinks the box and moves its origin by the left and top values; for
		// example, the same call with {8, 4, 8, 4} gives 848x376 at 116 and 964.
		int absoluteWidth = this.width * percentWidth / 100 - padding[0] - padding[2];
		int absoluteHeight = this.height * percentHeight / 100 - padding[1] - padding[3];
		RelativeLayout.LayoutParams paramsView = new LayoutParams(absoluteWidth, absoluteHeight);
		int absoluteX = this.width * percentX / 100 + padding[0];
		int absoluteY = this.height * percentY / 100 + padding[1];
		paramsView.setMargins(absoluteX, absoluteY, 0 ,0);
		view.setLayoutParams(paramsView);
		this.addView(view);
	}
}
