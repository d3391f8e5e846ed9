package com.garlavo.common.http.cache.disk;

import java.io.File;

/**
 * Maps cache keys to files in a cache directory. The file for a key may not exist yet; a caller
 * writes it and then registers it with put.
 */
public interface FileCache {

    /**
     * Returns the file for the key, counting it as a use of that entry.
     */
    File get(String key);

    /**
     * Returns the file for the key without counting it as a use.
     */
    File getFile(String key);

    /**
     * Registers a file that was written for the key.
     */
    void put(String key, File file);

    /**
     * Deletes every file in the cache.
     */
    void clear();
}
