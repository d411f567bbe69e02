package com.obmevia.photo.moments;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A description that folds to a few lines with a "展示更多" switch: CollapsibleTextView2 under its
 * earlier name.
 */
public class CollapsibleTextView extends CollapsibleTextView2 {

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void resetBtnMore() {
		resetExpandLabel();
	}
}
