/*
 * Keeps decoded bitmaps in an in-memory LRU cache keyed by file path or caller key, loading
 * through ImageUtil on a miss and storing any non-null result.
 */
package com.melravel.handicalendar.shared.util;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

public class ImageCache {
    private LruCache<String, Bitmap> mMemoryCache;
    private Context mContext;

    public ImageCache(Context context) {
        mContext = context;
        // Get memory class of this device, exceeding this amount will throw an
        // OutOfMemory exception.
        final int memClass = (int) ((Runtime.getRuntime().maxMemory()) / 1024);
        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = memClass / 8;

        // Budget and entry sizes are both in kilobytes: with a 64 MB heap limit, memClass is 65536
        // and the cache holds 8192 KB; a 100 by 100 bitmap with 400 row bytes counts as 39 KB, and
        // least recently used entries are evicted once the total exceeds the budget.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    public Bitmap decodeOrLoad(String filePath, int type) {
        Bitmap bitmap = getBitmapFromCache(filePath);
        if (bitmap != null) {
            return bitmap;
        }
        bitmap = ImageUtil.getBitmap(filePath, mContext, type);
        if (bitmap != null) {
            addToCache(filePath, bitmap);
        }
        return bitmap;
    }

    /**
     * Shares the cache with decodeOrLoad under the same path key, so whichever loads a path first
     * decides which bitmap later calls get.
     */
    public Bitmap decodeOrLoadThumbnail(String filePath) {
        Bitmap bitmap = getBitmapFromCache(filePath);
        if (bitmap != null) {
            return bitmap;
        }
        bitmap = ImageUtil.getThumbnail(filePath, mContext);
        if (bitmap != null) {
            addToCache(filePath, bitmap);
        }

        return bitmap;
    }

    public Bitmap getBitmapFromCache(String key) {
        return mMemoryCache.get(key);
    }

    public void putBitmapInCache(String key, Bitmap bitmap) {
        addToCache(key, bitmap);
    }

    private void addToCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            HLog.e("ImageCache: addToCache -> Neither key or bitmap can be null. Key: " + key);
            return;
        }
        mMemoryCache.put(key, bitmap);
    }
}
