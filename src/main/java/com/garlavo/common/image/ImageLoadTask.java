/*
 * Loads one image request into a bitmap and delivers it through ImageHandler, with each subclass
 * supplying the fetch step. load holds the request's lock while it checks staleness and the memory
 * cache, then calls fetchBitmap and stores any fetched bitmap in the memory cache before a final
 * delivery. DiskLoadTask decodes a disc file made of a CacheHeader followed by image bytes. When
 * that file is missing or expired, it hands a copy of the request, sharing the same lock and
 * cached header, to the next ThreadPool. NetworkLoadTask downloads the image, using
 * If-Modified-Since against that header, rewrites the disc file and decodes it, while decoding
 * retries after OutOfMemoryError with growing delays.
 */
package com.garlavo.common.image;

import android.graphics.Bitmap;
import android.os.SystemClock;

import com.garlavo.common.http.io.SkipFullyInputStream;
import com.garlavo.common.util.IoUtils;
import com.garlavo.common.util.StorageUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

abstract class ImageLoadTask {
    /**
     * Shared by subclasses for the memory and disc caches, timeouts, the logging switch and the
     * OOM retry policy.
     */
    final ImageConfig config;

    ImageLoadTask(ImageConfig config) {
        this.config = config;
    }

    /**
     * Called with request.lock held; returns the bitmap for load to cache, or null when nothing
     * should be cached, which covers failure, staleness and handing the request to another loader.
     */
    protected abstract Bitmap fetchBitmap(ImageRequest request);

    /**
     * Executes workflow of fetching and uses other methods.
     */
    final void load(ImageRequest request) {
        if (ImageFetcher.isLoggable(config)) {
            ImageFetcher.logInfo("Start fetch image [%s]", request);

            if (request.lock.isLocked()) {
                ImageFetcher.logInfo("Waiting for the other thread to fetch image - [%s]", request);
            }
        }

        // A copy enqueued by DiskLoadTask shares this lock object, so the copy's load cannot pass
        // this call while the enqueuing load still holds it.
        request.lock.lock();
        Bitmap bitmap;
        try {
            // Checked after acquiring the lock because the request may have stopped being current
            // while this thread waited.
            if (abortIfStale(request)) {
                return;
            }

            // Load bitmap from memory cache.
            bitmap = ImageFetcher.getCachedBitmap(request, config);
            // A hit here usually means the thread that held the lock already fetched and cached
            // the same image.
            if (bitmap != null) {
                if (ImageFetcher.isLoggable(config)) {
                    ImageFetcher.logInfo("Get cached bitmap from memory after waiting - [%s]", request);
                }

                request.cancelled = false;
                request.completed = true;
                ImageHandler.sendSuccess(request, bitmap);
            } else {
                // fetch bitmap.
                bitmap = fetchBitmap(request);
                // The finally block still unlocks on this early return, and nothing is put in the
                // memory cache.
                if (bitmap == null) return;

                // Fetching may take long, so the request is checked again before its bitmap is
                // cached.
                if (abortIfStale(request)) {
                    return;
                }

                if (ImageFetcher.isLoggable(config)) {
                    ImageFetcher.logInfo("Cache image in memory - [%s]", request);
                }

                ImageFetcher.putCachedBitmap(request, bitmap, config);
            }
        } finally {
            request.lock.unlock();
        }

        // Give up if the thread was interrupted or the request went stale.
        if (!Thread.interrupted() && !abortIfStale(request)) {
            // Thread.interrupted() clears the interrupt status as it tests it; request.cancelled
            // is true here after a fresh download and false after a memory hit, a disc hit or a
            // not-modified reply.
            ImageHandler.sendSuccessSilent(request, bitmap, request.cancelled);
        }
    }

    /**
     * If the image load request is no longer current, notifies about it.
     *
     * @return True if the request should not continue.
     */
    protected final boolean abortIfStale(ImageRequest request) {
        // On a stale request the failure is sent before returning true, so callers only need to
        // return.
        if (!ImageFetcher.isCurrentRequest(request)) {
            ImageHandler.sendFailed(request);
            return true;
        }

        return false;
    }

    /**
     * @return a bitmap or {@code null}
     */
    protected final Bitmap decodeFromFile(File file, ImageRequest request, boolean hasCacheHeader)
            throws IOException {
        // A missing file is a cache miss and costs no decode attempt.
        if (!file.exists()) {
            return null;
        }

        AttemptState state = AttemptState.ATTEMPT_BEGIN;

        while (true) {
            BufferedInputStream inputStream = null;
            try {
                // The stream is reopened on every attempt because the failed decode consumed part
                // of the previous one.
                inputStream = new BufferedInputStream(new FileInputStream(file));

                if (hasCacheHeader) {
                    // Reading the header fills request.cachedEntry, which later drives the
                    // If-Modified-Since request; callers pass false when the header was just
                    // written and holds nothing new.
                    request.cachedEntry = CacheHeader.read(inputStream);
                } else {
                    CacheHeader.skipHeader(inputStream);
                }

                return request.decoder.decode(request, inputStream);
            } catch (OutOfMemoryError oom) {
                if (ImageFetcher.isLoggable(config)) {
                    ImageFetcher.logError("Out of memory error occurs. [%s]", request, oom);
                }

                // With caching disabled there is no retry, and the error reaches the caller at
                // once.
                if (!config.cacheEnabled) {
                    throw oom;
                }

                // First OOM: gc, wait 1000 ms, retry; second: clear the memory cache, gc, wait
                // 2000 ms, retry; third: rethrown, so at most three decode attempts.
                state = state.nextAttempt(config, oom);
            } finally {
                // Runs after every attempt, including the successful return.
                IoUtils.closeQuietly(inputStream);
            }
        }
    }

    /**
     * Silently deletes a file.
     */
    protected static void deleteFile(File file) {
        // The result of delete() is not checked.
        try {
            if (file.exists()) {
                file.delete();
            }
        } catch (SecurityException ignored) {
        }
    }

    /**
     * ATTEMPT_END is declared first because enum constant arguments may only name constants
     * declared before them; the chain runs BEGIN, CLEAN, END.
     */
    private static enum AttemptState {
        ATTEMPT_END,
        ATTEMPT_CLEAN(2000, true, ATTEMPT_END),
        ATTEMPT_BEGIN(1000, false, ATTEMPT_CLEAN);

        private final boolean clearsCache;
        private final long delayMillis;
        private final AttemptState next;

        private AttemptState(
                long delayMillis,
                boolean clearsCache,
                AttemptState next
        ) {
            this.clearsCache = clearsCache;
            this.delayMillis = delayMillis;
            this.next = next;
        }

        private AttemptState() {
            this(0, false, null);
        }

        final AttemptState nextAttempt(ImageConfig config, OutOfMemoryError oom) {
            if (clearsCache) config.memCache.clear();

            // Only ATTEMPT_END has no successor, so its call rethrows the error to
            // decodeFromFile's caller.
            if (next == null) {
                throw oom;
            }

            // Collect garbage, then pause before the next decode attempt.
            System.gc();
            SystemClock.sleep(delayMillis);

            return next;
        }
    }

    /**
     * Fetches image with network from the Internet and caches image header and image on disc.
     */
    static final class NetworkLoadTask extends ImageLoadTask {
        NetworkLoadTask(ImageConfig config) {
            super(config);
        }

        @Override
        protected Bitmap fetchBitmap(ImageRequest request) {
            Bitmap bitmap = null;
            // Looked up before the staleness check so that every failure path below can delete
            // this file.
            File file = config.discCache.getFile(request.uriKey);
            if (abortIfStale(request)) {
                return null;
            }

            SkipFullyInputStream inputStream = null;
            Exception failure;
            try {
                URL url = new URL(request.uri);
                URLConnection connection = url.openConnection();
                connection.setReadTimeout(config.readTimeout);
                connection.setConnectTimeout(config.connectTimeout);

                // Conditional only when an earlier header read gave a positive last-modified time
                // and the disc file still exists to fall back on.
                boolean checkModifiedAndRefreshLastModified = canConditionallyRequest(request) && file.exists();
                if (checkModifiedAndRefreshLastModified) {
                    connection.setIfModifiedSince(request.cachedEntry.lastModified);
                }

                inputStream = new SkipFullyInputStream(new BufferedInputStream(connection.getInputStream()));
                // isModified treats non-HTTP connections as modified, so only an HTTP 304 reply
                // takes the else branch.
                if (!checkModifiedAndRefreshLastModified || isModified(connection)) {
                    // always has been modified when not check Last-Modified.
                    request.cancelled = true;

                    // The previous disc copy is removed before a new one is written.
                    deleteFile(file);

                    // Only ENABLED mode stores the download on disc; any other mode decodes
                    // straight from the network stream.
                    boolean cacheOnDisc = request.diskCacheMode == ImageRequest.CacheMode.ENABLED;
                    if (cacheOnDisc) {
                        File dir = file.getParentFile();
                        if (!dir.exists()) {
                            // Also accepts a directory that exists after mkdirs() returns false.
                            if (dir.mkdirs() || dir.exists()) {
                                // Hide image files from MediaScanner.
                                StorageUtil.createNoMediaFile(dir);
                            } else {
                                // If the directory cannot be made, decoding falls back to the
                                // network stream.
                                cacheOnDisc = false;
                            }
                        }
                    }

                    if (cacheOnDisc) {
                        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
                        try {
                            // Header first, then body, which is the layout decodeFromFile expects;
                            // it is later decoded with false, so this header is skipped rather
                            // than read back.
                            new CacheHeader(request.version, connection.getLastModified()).writeTo(outputStream);
                            IoUtils.copy(inputStream, outputStream);
                        } finally {
                            IoUtils.closeQuietly(outputStream);
                        }

                        bitmap = decodeFromFile(file, request, false);
                        // Registered only after decoding; an IOException or RuntimeException
                        // before this point ends in the file's deletion below.
                        config.discCache.put(request.uriKey, file);
                    } else {
                        bitmap = request.decoder.decode(request, inputStream);
                    }
                } else {
                    // Not modified: refresh the header and read from disc cache.
                    request.cancelled = false;
                    request.completed = true;

                    long lastModified = connection.getLastModified();
                    // A reply without a Last-Modified value gives 0, so the previously cached time
                    // is kept.
                    if (lastModified <= 0) {
                        lastModified = request.cachedEntry.lastModified;
                    }

                    // Rewrites only the header in place, then decodes with the header read,
                    // refreshing request.cachedEntry.
                    new CacheHeader(request.version, lastModified).writeTo(file);
                    bitmap = decodeFromFile(file, request, true);
                    // Touching the file restarts DiskLoadTask's freshness window from now.
                    file.setLastModified(System.currentTimeMillis());
                }

                if (bitmap != null) {
                    if (ImageFetcher.isLoggable(config)) {
                        ImageFetcher.logInfo("Get image by URI - [%s]", request);
                    }

                    return bitmap;
                }

                // A null decode reports progress 0, as do runtime errors, while malformed URLs
                // report 1 and I/O errors 2.
                ImageHandler.sendProgress(request, 0);
                failure = null;
            } catch (MalformedURLException e) {
                ImageHandler.sendProgress(request, 1);
                failure = e;
            } catch (IOException e) {
                ImageHandler.sendProgress(request, 2);
                failure = e;
            } catch (OutOfMemoryError oom) {
                // On OOM the request gets a final-GC notice, and the disc file is neither logged
                // nor deleted.
                ImageHandler.sendFinalGc(request);
                return null;
            } catch (RuntimeException e) {
                ImageHandler.sendProgress(request, 0);
                failure = e;
            } finally {
                IoUtils.closeQuietly(inputStream);
            }

            if (ImageFetcher.isLoggable(config)) {
                ImageFetcher.logError("Failed to fetch image by URI - [%s]", request, failure);
            }

            // Every failure that reaches this point drops the disc copy, including a failed decode
            // after a not-modified reply.
            deleteFile(file);

            return null;
        }

        /**
         * Judges whether can check the modification before load from the Internet.
         */
        private static boolean canConditionallyRequest(ImageRequest request) {
            // cachedEntry comes from a header read with hasCacheHeader true, such as
            // DiskLoadTask's, and is copied into the request it hands over.
            return request.cachedEntry != null && request.cachedEntry.lastModified > 0;
        }

        private static boolean isModified(URLConnection connection) throws IOException {
            if (connection instanceof HttpURLConnection) {
                return ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_NOT_MODIFIED;
            }

            return true;
        }
    }

    /**
     * Fetches image with disc cache.
     */
    static final class DiskLoadTask extends ImageLoadTask {
        /**
         * Receives copies of requests whose disc file is missing, unreadable or expired.
         */
        private final ThreadPool nextLoader;

        DiskLoadTask(ImageConfig config, ThreadPool nextLoader) {
            super(config);

            this.nextLoader = nextLoader;
        }

        /**
         * Judges whether {@link File} is still in its <b>fresh</b> period.
         */
        private boolean isFresh(File file, ImageRequest request) {
            // Example: file time 10000 and expiry 5000 make the file fresh while now is below
            // 15000.
            return file != null && file.lastModified() + request.expiry > System.currentTimeMillis();
        }

        @Override
        protected Bitmap fetchBitmap(ImageRequest request) {
            final File file = config.discCache.getFile(request.uriKey);
            Bitmap bitmap;

            try {
                bitmap = decodeFromFile(file, request, true);
                if (bitmap != null) {
                    if (ImageFetcher.isLoggable(config)) {
                        ImageFetcher.logInfo("Get image from disc cache - [%s]", request);
                    }

                    request.cancelled = false;
                    request.completed = true;
                    // A disc bitmap is delivered even when expired, so an old image shows while
                    // the network copy is checked.
                    ImageHandler.sendSuccess(request, bitmap);

                    // Only a fresh bitmap goes back to load for memory caching; an expired one
                    // falls through to the network hand-off.
                    if (isFresh(file, request)) {
                        return bitmap;
                    }
                }
            } catch (OutOfMemoryError oom) {
                ImageHandler.sendFinalGc(request);
                return null;
            } catch (SecurityException ignored) {
            } catch (FileNotFoundException ignored) {
            } catch (IOException e) {
            }

            // A null cachedEntry means no header was read for this request, so the file is
            // removed; a file with a readable header stays for the conditional request.
            if (request.cachedEntry == null) {
                deleteFile(file);
            }

            if (abortIfStale(request)) {
                return null;
            }

            // Hand a copy of the request over to the next loader.
            final ImageRequest clone = ImageRequest.obtainCopy(request);
            // These fields are copied one by one; the shared lock makes the copy's load wait until
            // this load unlocks, and completed records whether the disc bitmap was already
            // delivered.
            clone.startTime = request.startTime;
            clone.uriKey = request.uriKey;
            clone.lock = request.lock;
            clone.cachedEntry = request.cachedEntry;
            clone.handler = request.handler;
            clone.completed = request.completed;

            // The copied startTime keeps the copy's place in the queue's start-time order.
            nextLoader.enqueue(clone);

            // Return null bitmap because we haven't finished processing it yet.
            return null;
        }
    }
}
