/*
 * An EditText that takes its typeface from FontCache on construction, whichever constructor is
 * used.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EPEditText extends EditText {

	public EPEditText(Context context) {
		this(context, null);
	}

	public EPEditText(Context context, AttributeSet attrs) {
		// editTextStyle keeps the theme's edit field appearance when no explicit style is given.
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public EPEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
        this.setTypeface(FontCache.getTypeface(context));
	}
}
