/*
 * Least-recently-used bitmaps are evicted once their total byte size passes maxMemory / 8, for
 * example 32 MB of a 256 MB heap.
 */
package com.caldanor.travel.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图标的内存缓存，最多占用可用内存的八分之一
 */
public class AppIconCache extends LruCache<String, Bitmap> {

	public AppIconCache() {
		super((int) (Runtime.getRuntime().maxMemory() / 8));
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return value.getByteCount();
	}
}
