package com.obmevia.photo.widget;

import android.content.Context;

/**
 * An in-app link turned into an Intent; the same rules as WrapIntent, which sets valid when the
 * link names a known screen.
 */
public class UriIntent extends WrapIntent {

    public UriIntent(Context context, String url) {
        super(context, url);
    }
}
