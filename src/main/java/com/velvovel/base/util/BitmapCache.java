/*
 * In-memory LRU image cache for Volley's ImageLoader, keyed by the string ImageLoader passes in.
 * Entries are weighed in bytes, so the 4 MB limit bounds pixel memory, not the entry count.
 */
package com.velvovel.base.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley图片加载的内存缓存（LRU，上限4MB）
 */
public class BitmapCache implements ImageLoader.ImageCache {
	private LruCache<String, Bitmap> cache;

	public BitmapCache() {
		cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Example: a 100x100 ARGB_8888 bitmap typically has 400 row bytes, so it weighs
				// 40,000 bytes.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
