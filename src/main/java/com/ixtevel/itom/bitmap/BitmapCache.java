/*
 * Both methods lock on the cache because SparseArray itself is not synchronized. A missing id
 * returns null, and appending an id again replaces its bitmap.
 */
package com.ixtevel.itom.bitmap;

import android.graphics.Bitmap;
import android.util.SparseArray;

/**
 * Decoded bitmaps by resource id. BitmapLoader appends from its background task.
 */
public class BitmapCache {
	private final SparseArray<Bitmap> bitmaps = new SparseArray<Bitmap>();

	public synchronized Bitmap get(int resId) {
		return bitmaps.get(resId);
	}

	public synchronized void append(int resId, Bitmap bitmap) {
		bitmaps.put(resId, bitmap);
	}
}
