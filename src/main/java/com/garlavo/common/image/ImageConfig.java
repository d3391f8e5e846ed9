/*
 * Holds immutable image-loading settings that ImageFetcher reads when filling in a request's unset
 * fields. The nested Builder collects values, checks them in validate, and then fillDefaults
 * supplies whatever was not given. Those defaults are a file cache under a storage subdirectory,
 * an LRU bitmap memory cache, the shared stream decoder, the view displayer callback and a
 * one-hour expiry. Builder fields only hold workable values after reset has run. Without it, build
 * throws IllegalStateException, because both thread counts start at 0 and the cache modes start
 * null.
 */
package com.garlavo.common.image;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

import com.garlavo.common.http.cache.disk.FileCache;
import com.garlavo.common.http.cache.disk.impl.NoEvictionFileCache;
import com.garlavo.common.http.cache.memory.MemoryCache;
import com.garlavo.common.http.cache.memory.impl.LruBitmapCache;
import com.garlavo.common.image.ImageRequest.CacheMode;
import com.garlavo.common.image.decode.StreamBitmapDecoder;
import com.garlavo.common.image.decode.ViewImageDisplayer;
import com.garlavo.common.util.StorageUtil;

/**
 * The global configuration for image loading.
 */
public final class ImageConfig {

    final boolean loggingEnabled;
    final boolean cacheEnabled;
    @Deprecated
    final int version;
    final int stubRes;
    final int errorRes;
    final int connectTimeout;
    final int readTimeout;
    /**
     * Worker count for the pool running network loads. cachedPoolSize below sizes the pool running
     * disk loads.
     */
    final int remotePoolSize;
    final int cachedPoolSize;
    final FileCache discCache;
    final MemoryCache<String, Bitmap> memCache;
    final CacheMode discCacheMode;
    final CacheMode memCacheMode;
    final ImageDecoder decoder;
    final ImageCallback callback;
    final int cacheExpiry; // ms

    private ImageConfig(Builder builder) {
        this.loggingEnabled = builder.loggingEnabled;
        this.cacheEnabled = builder.cacheEnabled;
        this.version = builder.version;
        this.stubRes = builder.stubRes;
        this.errorRes = builder.errorRes;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        // The builder's priorityThreads becomes remotePoolSize and normalThreads becomes
        // cachedPoolSize; the names differ between builder and config.
        this.remotePoolSize = builder.priorityThreads;
        this.cachedPoolSize = builder.normalThreads;
        this.discCacheMode = builder.discCacheMode;
        this.memCacheMode = builder.memCacheMode;
        this.discCache = builder.discCache;
        this.memCache = builder.memCache;
        this.decoder = builder.decoder;
        this.callback = builder.callback;
        this.cacheExpiry = builder.cacheExpiry;
    }

    public static final class Builder {

        private final Context context;

        private boolean loggingEnabled;
        private boolean cacheEnabled;
        private int version;
        private int stubRes;
        private int errorRes;
        private int connectTimeout;
        private int readTimeout;
        private int priority;
        /**
         * Size handed to LruBitmapCache when no memory cache is supplied; reset sets it to 4 *
         * 1024 * 1024 = 4194304.
         */
        private int memCacheSize;
        private int priorityThreads;
        private int normalThreads;

        private String discCacheDir;
        private CacheMode discCacheMode;
        private CacheMode memCacheMode;
        private FileCache discCache;
        private MemoryCache<String, Bitmap> memCache;
        private ImageDecoder decoder;
        private ImageCallback callback;

        /**
         * -1 means unset; fillDefaults replaces any value of 0 or below with the one-hour default.
         */
        private int cacheExpiry = -1;

        /**
         * With reset false, every field keeps its Java default. build then throws unless reset is
         * called later, since validate needs thread counts above 0 and non-null cache modes.
         */
        public Builder(Context context, boolean reset) {
            this.context = context;

            if (reset) {
                reset();
            }
        }

        public Builder reset() {
            loggingEnabled = true;
            cacheEnabled = true;
            version = 0;
            stubRes = 0;
            errorRes = 0;
            connectTimeout = 20 * 1000;
            readTimeout = 5 * 1000;
            priority = 0;
            memCacheSize = 4 * 1024 * 1024;
            priorityThreads = 3;
            normalThreads = 3;

            discCacheDir = DEFAULT_DISC_CACHE_DIR;
            discCacheMode = CacheMode.ENABLED;
            memCacheMode = CacheMode.ENABLED;
            // These nulls are filled in at build time by fillDefaults, so a reset builder always
            // ends up with a disk cache, memory cache, decoder and callback.
            discCache = null;
            memCache = null;
            decoder = null;
            callback = null;

            cacheExpiry = -1;

            return this;
        }

        public Builder setStubRes(int stubRes) {
            this.stubRes = stubRes;
            return this;
        }

        public Builder setErrorRes(int errorRes) {
            this.errorRes = errorRes;
            return this;
        }

        public Builder setDiscCacheDir(String dir) {
            this.discCacheDir = dir;
            return this;
        }

        /**
         * validate runs before fillDefaults. The directory and memory-size checks run inside
         * fillDefaults, and only when the matching default cache actually has to be created. A
         * caller-supplied cache therefore skips them.
         */
        public ImageConfig build() {
            validate();
            fillDefaults();

            return new ImageConfig(this);
        }

        private void fillDefaults() {
            if (discCache == null) {
                checkDiscDir();
                // Resolves discCacheDir, images-cache after reset, as a subdirectory through
                // StorageUtil and backs the default file cache with it.
                File discDir = StorageUtil.getSubDirectory(context, discCacheDir);
                discCache = new NoEvictionFileCache(discDir);
            }

            if (memCache == null) {
                checkMemSize();
                memCache = new LruBitmapCache(memCacheSize);
            }

            if (decoder == null) {
                decoder = StreamBitmapDecoder.getInstance();
            }

            if (callback == null) {
                callback = ViewImageDisplayer.getInstance();
            }

            // An expiry of 0 or less becomes 60 * 60 * 1000 = 3600000, one hour in the
            // milliseconds noted on the cacheExpiry field.
            if (cacheExpiry <= 0) {
                cacheExpiry = DEFAULT_CACHE_EXPIRY;
            }
        }

        private void validate() {
            // Zero is accepted for version and both resource ids; only negative values fail.
            if (version < 0) {
                throw new IllegalStateException("Version must be a positive number.");
            }
            if (stubRes < 0) {
                throw new IllegalStateException("Stub image must be a positive number.");
            }
            if (errorRes < 0) {
                throw new IllegalStateException("Error image must be a positive number.");
            }
            // Both pools need at least one worker, because ThreadPool starts up to this many
            // threads to drain its queue.
            if (priorityThreads <= 0) {
                throw new IllegalStateException("Remote thread pool size must be greater than 0.");
            }
            if (normalThreads <= 0) {
                throw new IllegalStateException("Cached thread pool size must be greater than 0.");
            }
            // Modes have no default in fillDefaults, so null here is rejected rather than filled.
            if (discCacheMode == null) {
                throw new IllegalStateException("Disc cache mode must be specificed.");
            }
            if (memCacheMode == null) {
                throw new IllegalStateException("Memory cache mode must be specificed.");
            }
        }

        private void checkDiscDir() {
            if (discCacheDir == null) {
                throw new IllegalStateException("Disc cache directory can not be null.");
            }
        }

        private void checkMemSize() {
            if (memCacheSize <= 0) {
                throw new IllegalStateException("Memory cache size must be greater than 0.");
            }
        }

    }

    private static final int DEFAULT_CACHE_EXPIRY = 60 * 60 * 1000;
    private static final String DEFAULT_DISC_CACHE_DIR = "images-cache";
}
