/*
 * EditText subclass with no added behaviour; its constructors forward straight to EditText, and
 * the lint suppression silences the warning about extending the platform widget instead of its
 * AppCompat variant.
 */
package com.obmevia.photo.widget.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class QZEditText extends EditText {

    public QZEditText(Context context) {
        super(context);
    }

    public QZEditText(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public QZEditText(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs,defStyleAttr);
    }
}
