package com.obrirex.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * One ImageLoader for the app's Volley queue, with its bitmaps kept in memory.
 */
public class ImageCacheManager {

	public enum CacheType {
		MEMORY
	}

	private static ImageCacheManager mInstance;

	private ImageLoader mImageLoader;

	public static ImageCacheManager getInstance() {
		if (mInstance == null) {
			mInstance = new ImageCacheManager();
		}
		return mInstance;
	}

	/**
	 * cacheSize is in bytes. The name, format and quality only matter to a disk cache.
	 */
	public void init(Context context, String uniqueName, int cacheSize,
			CompressFormat compressFormat, int quality, CacheType type) {
		// The limit counts bytes because sizeOf returns each bitmap's byte count. For example, a
		// 500x500 ARGB_8888 bitmap takes 1,000,000 bytes, so a 4,000,000 limit holds four of them.
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		// RequestManager.init must have run first, or getRequestQueue throws.
		mImageLoader = new ImageLoader(RequestManager.getRequestQueue(),
				new ImageLoader.ImageCache() {
					@Override
					public Bitmap getBitmap(String url) {
						return cache.get(url);
					}

					@Override
					public void putBitmap(String url, Bitmap bitmap) {
						cache.put(url, bitmap);
					}
				});
	}

	/**
	 * Null until init has been called.
	 */
	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
