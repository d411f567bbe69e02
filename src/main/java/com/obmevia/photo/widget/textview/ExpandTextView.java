/*
 * Caps the text at four lines and switches between that cap and no cap on every tap, because the
 * view is its own click listener. The expanded flag is the only state, and the listener set with
 * setExpandStatusListener hears each new value.
 */
package com.obmevia.photo.widget.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Text that shows at most four lines until tapped; each tap switches between the short and the
 * full text and reports the new state to the ExpandStatusListener.
 */
public class ExpandTextView extends TextView implements View.OnClickListener {

    private static final int COLLAPSED_LINES = 4;
    private boolean expanded;
    private ExpandStatusListener listener;

    public ExpandTextView(Context context) {
        this(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(COLLAPSED_LINES);
        setOnClickListener(this);
    }

    public void setContentTextColor(int color) {
        setTextColor(color);
    }

    public void setExpandStatusListener(ExpandStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        expanded = !expanded;
        // Integer.MAX_VALUE lifts the cap entirely. The listener is told only after the cap has
        // changed, so it always receives the state the view now has.
        setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        if (listener != null) {
            listener.statusChange(expanded);
        }
    }

    public interface ExpandStatusListener {
        void statusChange(boolean isExpand);
    }
}
