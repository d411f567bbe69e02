/*
 * Stand-in for the renamed Universal Image Loader ImageAware (written from the app's calls): the
 * display target handed to a com.b.a.b.c.a_2 displayer; it sets the bitmap on the real target.
 */
package com.b.a.b.e;

import android.graphics.Bitmap;

public interface a_2 {
	boolean setImageBitmap(Bitmap bitmap);
}
