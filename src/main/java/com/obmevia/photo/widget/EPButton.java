/*
 * A Button that sets its typeface from FontCache when it is created, so every constructor path
 * ends with the same font.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class EPButton extends Button {
	
	public EPButton(Context context) {
		this(context, null);
	}

	public EPButton(Context context, AttributeSet attrs) {
		// Passing buttonStyle keeps the platform button look whether the view is inflated from XML
		// or built in code.
		this(context, attrs, android.R.attr.buttonStyle);
	}
	
	public EPButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
        this.setTypeface(FontCache.getTypeface(context));
	}
}
