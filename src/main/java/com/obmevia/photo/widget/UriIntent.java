package com.obmevia.photo.widget;

import android.content.Context;

/**
 * An in-app link turned into an Intent; the same rules as DeepLinkIntent, valid when the link
 * names a screen that DeepLinkIntent handles.
 */
public class UriIntent extends DeepLinkIntent {

    public boolean valid;

    public UriIntent(Context context, String url) {
        super(context, url);
        valid = handled;
    }
}
