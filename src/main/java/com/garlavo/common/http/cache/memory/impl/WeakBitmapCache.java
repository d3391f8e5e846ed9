package com.garlavo.common.http.cache.memory.impl;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.garlavo.common.http.cache.memory.MemoryCache;

/**
 * Weakly holds every bitmap put in it, so a bitmap that a strong cache has dropped can still be
 * found while something else (a view) keeps it alive.
 */
public class WeakBitmapCache implements MemoryCache<String, Bitmap> {

    /**
     * Only the values are weak; keys and cleared references stay until purge or get removes them.
     */
    private final Map<String, WeakReference<Bitmap>> map = new HashMap<String, WeakReference<Bitmap>>();

    @Override
    public synchronized Bitmap get(String key) {
        WeakReference<Bitmap> ref = map.get(key);
        if (ref == null) {
            return null;
        }
        Bitmap bitmap = ref.get();
        // A recycled bitmap cannot be drawn, so it counts as a miss and its entry is dropped.
        if (bitmap == null || bitmap.isRecycled()) {
            map.remove(key);
            return null;
        }
        return bitmap;
    }

    @Override
    public synchronized void put(String key, Bitmap value) {
        if (key == null || value == null) {
            return;
        }
        // Clears dead entries on each put so they do not pile up; this walks the whole map every
        // time.
        purge();
        map.put(key, new WeakReference<Bitmap>(value));
    }

    @Override
    public synchronized void remove(String key) {
        map.remove(key);
    }

    @Override
    public synchronized void clear() {
        map.clear();
    }

    /**
     * Looks in the strong cache first, then here. A bitmap found only here is put back into the
     * strong cache.
     */
    public Bitmap getWithListener(String key, MemoryCache<String, Bitmap> cache) {
        if (key == null) {
            return null;
        }
        // Each call locks on its own, so the two lookups are not atomic together.
        Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            bitmap = get(key);
            if (bitmap != null) {
                // Promoted back so the next lookup hits the strong cache.
                cache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Puts the bitmap in the strong cache and here.
     */
    public void putWithListener(String key, Bitmap bitmap, MemoryCache<String, Bitmap> cache) {
        if (key == null || bitmap == null) {
            return;
        }
        cache.put(key, bitmap);
        put(key, bitmap);
    }

    private void purge() {
        Iterator<WeakReference<Bitmap>> it = map.values().iterator();
        while (it.hasNext()) {
            // Only cleared references go; a recycled but still reachable bitmap stays until get
            // finds it.
            if (it.next().get() == null) {
                it.remove();
            }
        }
    }
}
