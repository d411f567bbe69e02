/*
 * Process-wide LRU cache of bitmaps. The first instance sizes the shared static cache from the
 * memory class, later instances reuse that cache, and both get and put lock on it.
 */
package com.obmevia.photo.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Bitmaps kept in memory by URL, up to an eighth of the app's memory class.
 */
public class ImageMemoryCache {
	private static LruCache<String, Bitmap> mLruCache;

	public ImageMemoryCache(Context context) {
		if (mLruCache == null) {
			int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
			// Budget in bytes; a memory class of 64, for example, gives 1024*1024*64/8 =
			// 8,388,608.
			int cacheSize = 1024 * 1024 * memClass / 8;
			mLruCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					// rowBytes times height is the bitmap's pixel buffer size, so entries are
					// counted in the same bytes as the budget.
					return value == null ? 0 : value.getRowBytes() * value.getHeight();
				}
			};
		}
	}

	public Bitmap getBitmapFromCache(String url) {
		synchronized (mLruCache) {
			return mLruCache.get(url);
		}
	}

	public void addBitmapToCache(String url, Bitmap bitmap) {
		// LruCache does not take null values, so a null bitmap is skipped here.
		if (bitmap != null) {
			synchronized (mLruCache) {
				mLruCache.put(url, bitmap);
			}
		}
	}
}
