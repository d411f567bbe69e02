/*
 * A TextView whose typeface is set from FontCache during construction.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EPTextView extends TextView {

	public EPTextView(Context context) {
		this(context, null);
	}

	public EPTextView(Context context, AttributeSet attrs) {
		// A default style attribute of 0 means no theme default style is looked up for this view.
		this(context, attrs, 0);
	}

	public EPTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
        this.setTypeface(FontCache.getTypeface(context));
	}
}
