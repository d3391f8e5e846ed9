package com.garlavo.common.http.cache.memory.impl;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.garlavo.common.http.cache.memory.MemoryCache;

/**
 * A bitmap cache limited to a total size in bytes. The least recently used bitmaps are dropped
 * once the size is passed.
 */
public class LruBitmapCache implements MemoryCache<String, Bitmap> {

    private final LruCache<String, Bitmap> cache;

    public LruBitmapCache(int maxBytes) {
        // maxBytes is a byte budget because sizeOf counts bytes: a 100x100 ARGB_8888 bitmap counts
        // 40000.
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    @Override
    public Bitmap get(String key) {
        // LruCache throws on a null key; these guards turn that into a miss or a no-op.
        return key == null ? null : cache.get(key);
    }

    @Override
    public void put(String key, Bitmap value) {
        if (key != null && value != null) {
            cache.put(key, value);
        }
    }

    @Override
    public void remove(String key) {
        if (key != null) {
            cache.remove(key);
        }
    }

    @Override
    public void clear() {
        cache.evictAll();
    }
}
