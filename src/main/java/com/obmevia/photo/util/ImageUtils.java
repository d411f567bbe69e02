/*
 * Head images: getCircleHeader downloads and decodes on a new thread, crops the result to a circle
 * with toRoundBitmap and posts it to the caller's handler. When the download or decode fails
 * nothing is sent, so callers must not wait for a reply.
 */
package com.obmevia.photo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads a user's head image and sends it, cut to a circle, to the handler (what 6, obj the bitmap).
 */
public class ImageUtils {
	public static final int HEADER_LOADED = 6;

	public void getCircleHeader(final String url, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) {
						// The message is delivered on the handler's own thread, so the caller can
						// update views there.
						handler.obtainMessage(HEADER_LOADED, toRoundBitmap(bitmap)).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		// Side of the square output; the circle fits the shorter edge.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the photo only where the circle was drawn, which leaves the corners
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		// Center crop: a 200x100 image gives size 100, left 50 and top 0, so the source rect is
		// (50,0,150,100).
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}
}
