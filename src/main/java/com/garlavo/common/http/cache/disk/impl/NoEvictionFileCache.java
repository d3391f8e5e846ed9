package com.garlavo.common.http.cache.disk.impl;

import java.io.File;

import com.garlavo.common.http.cache.disk.FileCache;

/**
 * A file cache that keeps every entry until it is cleared. A key is stored in a file named by the
 * hash of the key inside the cache directory.
 */
public class NoEvictionFileCache implements FileCache {

    protected final File cacheDir;

    public NoEvictionFileCache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    @Override
    public File get(String key) {
        return getFile(key);
    }

    @Override
    public File getFile(String key) {
        // The same key always maps to the same file, which may not exist yet.
        return new File(cacheDir, generateName(key));
    }

    @Override
    public void put(String key, File file) {
        // Nothing to track: the file already sits under its name in the cache directory.
    }

    @Override
    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    // Only files are deleted; subdirectories stay.
                    file.delete();
                }
            }
        }
    }

    /**
     * The file name is the hash of the key in hex plus its length, so names stay short and valid
     * for any key.
     */
    protected static String generateName(String key) {
        // Key "abc": hash 96354 is "17862" in hex, giving "17862_3". Negative hashes print
        // unsigned, so names never hold '-'.
        return Integer.toHexString(key.hashCode()) + "_" + key.length();
    }
}
