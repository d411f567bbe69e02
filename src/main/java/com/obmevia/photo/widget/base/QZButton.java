/*
 * Button subclass that adds nothing of its own; its three constructors forward unchanged to
 * Button, so it works both from XML inflation and from code.
 */
package com.obmevia.photo.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class QZButton extends Button{

    public QZButton(Context context) {
        super(context);
    }

    public QZButton(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public QZButton(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs,defStyleAttr);
    }
}
