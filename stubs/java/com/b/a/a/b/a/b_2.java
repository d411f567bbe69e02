/*
 * Stand-in for the renamed Universal Image Loader LRU memory cache (written from the app's calls):
 * the real LruMemoryCache of the given size in bytes.
 */
package com.b.a.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

public class b_2 extends LruMemoryCache {
	public b_2(int maxSize) {
		super(maxSize);
	}
}
