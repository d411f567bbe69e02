/*
 * An EditText subclass that adds two float fields and otherwise only passes each constructor's
 * arguments to the matching EditText constructor.
 */
package com.obmevia.photo.ui.pub;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class PubEditText extends EditText {

    private float beginX= 0f, beginY = 0f;

    public PubEditText(Context context) {
        super(context);
    }

    public PubEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PubEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
