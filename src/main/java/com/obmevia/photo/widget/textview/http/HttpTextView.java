/*
 * Turns web addresses in a string into link spans with Linkify and shows the result. The link
 * colour comes from setColor, and links respond to taps once setUrlText has found at least one
 * address.
 */
package com.obmevia.photo.widget.textview.http;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text in which web addresses become tappable links, drawn in the colour set with setColor.
 */
public class HttpTextView extends TextView {

    public HttpTextView(Context context) {
        super(context);
    }

    public HttpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        setLinkTextColor(color);
    }

    public void setUrlText(String text) {
        SpannableString s = new SpannableString(text == null ? "" : text);
        // A null text shows as empty. The movement method that makes links tappable is set only
        // when addLinks found a web address.
        if (Linkify.addLinks(s, Linkify.WEB_URLS)) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
        setText(s);
    }
}
