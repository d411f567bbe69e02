/*
 * Loads the typeface from the asset at fontPath on first use and returns that same Typeface to
 * every later caller, whatever Context they pass.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.graphics.Typeface;

public class FontCache {

    static String fontPath = "fonts/STHEITI-LIGHT.TTC";
    static Typeface cachedTypeface;

    public static Typeface getTypeface(Context context) {
        if (cachedTypeface == null) {
            cachedTypeface = Typeface.createFromAsset(
                context.getAssets(),
                fontPath
            );
        }

        return cachedTypeface;
    }

}
