/*
 * Shared in-memory LRU store of bitmaps keyed by string, bounded by total bytes rather than entry
 * count.
 */
package com.ixtevel.itom.volleyrequest;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

public class BitmapCache extends LruCache<String, Bitmap>
{
    /**
     * Capacity is one eighth of the heap limit in bytes; for example, a 64 MB limit gives an 8 MB
     * cache.
     */
    private static final BitmapCache instance = new BitmapCache(
            (int)(Runtime.getRuntime().maxMemory() / 8));

    public static BitmapCache globalBitmapCache()
    {
        return instance;
    }

    public BitmapCache(int maxSize)
    {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap)
    {
        // Must return bytes to match that capacity; before API 12 getByteCount is missing, so row
        // stride times height is used instead.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) ? bitmap.getByteCount()
                : bitmap.getRowBytes() * bitmap.getHeight();
    }
}
