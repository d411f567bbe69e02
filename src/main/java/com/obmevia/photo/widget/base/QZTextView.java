/*
 * TextView subclass whose only addition is a shared font: each constructor calls the matching
 * TextView constructor, then replaces the typeface with the one held by the application instance.
 */
package com.obmevia.photo.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obmevia.photo.QZApplication;

public class QZTextView extends TextView {

    public QZTextView(Context context) {
        super(context);
        // The application instance must already be reachable here, since every constructor,
        // including the XML ones, dereferences it.
        setTypeface(QZApplication.getInstance().getTypeface());
    }

    public QZTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        setTypeface(QZApplication.getInstance().getTypeface());
    }

    public QZTextView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs,defStyleAttr);
        setTypeface(QZApplication.getInstance().getTypeface());
    }
}
