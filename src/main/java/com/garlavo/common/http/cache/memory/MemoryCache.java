package com.garlavo.common.http.cache.memory;

/**
 * A cache of values held in memory.
 */
public interface MemoryCache<K, V> {

    /**
     * @return the cached value, or {@code null} if there is none.
     */
    V get(K key);

    /**
     * Both shown caches can drop a value later, so get can still return null.
     */
    void put(K key, V value);

    void remove(K key);

    void clear();
}
