/*
 * Map-backed cache that creates missing values on demand through a Creator callback and caps its
 * size by clearing every entry once the cap is reached.
 */
package com.melravel.handicalendar.shared.util;

import java.util.HashMap;

public class HandiCache<K, V> {
    public interface Creator<K, V> {
        public V create(K key);
    }

    private Creator<K, V> mValueCreater;

    private HashMap<K, V> mCache = new HashMap<K, V>();

    private final int mMaxCacheSize;

    public HandiCache(int maxCacheSize, Creator<K, V> creater) {
        mMaxCacheSize = maxCacheSize;
        mValueCreater = creater;
    }

    public V getAndCreate(K key) {
        if (!contains(key)) {
            add(key, mValueCreater.create(key));
        }
        return get(key);
    }

    public V get(K key) {
        return mCache.get(key);
    }

    public boolean contains(K key) {
        return mCache.containsKey(key);
    }

    public V remove(K key) {
        return mCache.remove(key);
    }

    public void add(K key, V value) {
        // Clears all entries, not one. With a cap of 3 and 3 entries, adding a fourth key leaves
        // only that key, and the clear happens even when the key is already present.
        if (mCache.size() >= mMaxCacheSize) {
            mCache.clear();
        }
        mCache.put(key, value);
    }

}
