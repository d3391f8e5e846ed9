package com.garlavo.common.http.cache.disk.impl;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A file cache that holds at most a given number of files. When a new file is put and the limit
 * is passed, the least recently used file is deleted.
 */
public class LimitedFileCache extends NoEvictionFileCache {

    private final int maxFileNumber;
    private final Map<String, File> files;

    public LimitedFileCache(File cacheDir, int maxFileNumber) {
        super(cacheDir);
        this.maxFileNumber = maxFileNumber;
        // Access-ordered map keyed by file name, not cache key: iteration starts at the least
        // recently used file. The synchronized wrapper does not cover iteration, hence the lock in
        // put.
        this.files = Collections.synchronizedMap(new LinkedHashMap<String, File>(16, 0.75f, true));
        loadExisting();
    }

    @Override
    public File get(String key) {
        File file = getFile(key);
        // Access order: reading an entry makes it the most recently used one.
        files.get(file.getName());
        return file;
    }

    @Override
    public void put(String key, File file) {
        synchronized (files) {
            files.put(file.getName(), file);
            // With a limit of 100, the 101st file evicts and deletes the eldest. With a limit of 0
            // or less, even the file just put is deleted.
            while (files.size() > maxFileNumber) {
                Map.Entry<String, File> eldest = files.entrySet().iterator().next();
                files.remove(eldest.getKey());
                eldest.getValue().delete();
            }
        }
    }

    @Override
    public void clear() {
        // Tracking is emptied before the files are deleted.
        files.clear();
        super.clear();
    }

    /**
     * Files left from an earlier run are counted, oldest first by modification time.
     */
    private void loadExisting() {
        File[] existing = cacheDir.listFiles();
        if (existing == null) {
            return;
        }
        Arrays.sort(existing, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Compared by sign; casting the long difference to int could overflow and flip the
                // order.
                long diff = a.lastModified() - b.lastModified();
                return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
            }
        });
        for (File file : existing) {
            // Directories and dot-prefixed files are not counted.
            if (file.isFile() && !file.getName().startsWith(".")) {
                // Put oldest first, so the oldest become the first evicted. No trimming here; a
                // count above the limit shrinks on the next put.
                files.put(file.getName(), file);
            }
        }
    }
}
