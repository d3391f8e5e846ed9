/*
 * Dispatches image requests and routes their results back. dispatch fills unset request fields
 * from ImageConfig, answers from a shared bitmap cache on a hit, and otherwise queues the request
 * on the disk pool. That pool's task holds the network pool, and results come back through an
 * ImageHandler. Static state is shared by every fetcher. It includes the default fetcher and
 * keyUrls, which maps each cache key, by default the target view, to its latest URI so stale
 * results can be spotted. It also holds per-URI locks and a weak-reference list of fetchers walked
 * by resumeAll and cancelTicketAll.
 */
package com.garlavo.common.image;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.garlavo.common.http.cache.memory.impl.WeakBitmapCache;

public final class ImageFetcher {

    /**
     * Message codes read by ImageHandler; the three private codes below select actions in
     * notifyFetchers.
     */
    static final int REPORT_PROGRESS = 0;
    static final int REPORT_FAILED = 1;
    static final int REPORT_SUCCESS_SILENT = 2;
    static final int REPORT_LOADED = 3;

    private static final int RESUME_ALL = 1;
    private static final int CANCEL_TICKET_ALL = 2;
    private static final int SHUTDOWN_ALL = 3;

    /**
     * Cleared by shutdown and never set back to true, so afterwards dispatch rejects every
     * request.
     */
    private volatile boolean running = true;

    private final ImageConfig config;
    private final ThreadPool remotePool;
    private final ThreadPool cachedPool;
    private final ImageHandler handler;

    /**
     * Private and only ever -1 here, so an unset request version falls through to config.version.
     */
    private int defaultVersion = -1;

    public ImageFetcher(ImageConfig config) {
        this.config = config;
        this.handler = new ImageHandler();
        // The disk-pool task is handed remotePool, which is why remotePool has to be created
        // first.
        this.remotePool = new ThreadPool(config.remotePoolSize, new ImageLoadTask.NetworkLoadTask(config));
        this.cachedPool = new ThreadPool(config.cachedPoolSize, new ImageLoadTask.DiskLoadTask(config, remotePool));

        // Keep a weak-ref here.
        register(this);
    }

    public static boolean isLoggable(ImageConfig config) {
        // Logs only when the static debugEnabled flag and the config's loggingEnabled are both
        // true.
        return debugEnabled && config.loggingEnabled;
    }

    public static void setDefault(ImageConfig config) {
        // Shuts down the previous default before replacing it; a null config just leaves no
        // default after that shutdown.
        if (defaultFetcher != null) {
            defaultFetcher.shutdown();
        }
        defaultFetcher = config != null ? new ImageFetcher(config) : null;
    }

    /**
     * Throws IllegalStateException until setDefault has been called with a non-null config.
     */
    public static ImageFetcher getInstance() {
        if (defaultFetcher == null) {
            throw new IllegalStateException(String.format("Image fetcher [%s] has not been added.", "default"));
        }
        return defaultFetcher;
    }

    /**
     * The request is returned to the pool here whenever dispatch does not queue it. That covers a
     * stopped fetcher, an empty URI, a memory hit, or an exception. Callers must not touch the
     * request after calling load.
     */
    public void load(final ImageRequest request) {
        boolean addToQueue = false;

        try {
            addToQueue = dispatch(request);
        } finally {
            if (!addToQueue) {
                request.recycle();
            }
        }
    }

    /**
     * Returns true only when the request was handed to the disk pool, which then owns it; on false
     * the caller still owns it.
     */
    public boolean dispatch(final ImageRequest request) {
        if (!running) return false;

        // -1 marks an unset version: first defaultVersion is tried, then config.version.
        if (request.version == -1) {
            request.version = defaultVersion;
        }
        if (request.version == -1) {
            request.version = config.version;
        }

        // Stub and error resources use the same -1 sentinel for unset.
        if (request.stubRes == -1) {
            request.stubRes = config.stubRes;
        }
        if (request.errorRes == -1) {
            request.errorRes = config.errorRes;
        }

        if (request.decoder == null) {
            request.decoder = config.decoder;
        }
        if (request.callback == null) {
            request.callback = config.callback;
        }
        if (request.diskCacheMode == null) {
            request.diskCacheMode = config.discCacheMode;
        }
        if (request.memCacheMode == null) {
            request.memCacheMode = config.memCacheMode;
        }
        // An expiry of 0 or less takes the configured default.
        if (request.expiry <= 0) {
            request.expiry = config.cacheExpiry;
        }
        if (request.tag == null) {
            request.tag = request.uriKey;
        }
        // Defaults the key to the target view. A view later reused for another URI then turns
        // earlier in-flight results for it stale.
        if (request.cacheKey == null) {
            request.cacheKey = request.targetView;
        }

        request.callback.onLoading(request);

        // An empty URI drops the key's registration, so in-flight results for that key fail
        // isCurrentRequest. It then calls onProgress with 1 and returns without loading.
        if (TextUtils.isEmpty(request.uri)) {
            if (request.cacheKey != null) {
                keyUrls.remove(request.cacheKey);
            }
            request.callback.onProgress(request, 1);

            return false;
        }

        request.uriKey = getUrl(request);

        // Register cache key.
        if (request.cacheKey != null) {
            // Records the URI this key now wants; isCurrentRequest compares arriving results
            // against it.
            keyUrls.put(request.cacheKey, request.uriKey);
        }

        // Try get image from memory cache.
        final Bitmap bitmap = ImageFetcher.getCachedBitmap(request, config);
        // A recycled bitmap counts as a miss and the request goes on to the disk pool.
        if (bitmap != null && !bitmap.isRecycled()) {
            if (isLoggable(config)) {
                logInfo("Get image from memory cache - [%s].", request);
            }

            // A memory hit completes synchronously on the calling thread, calling onLoaded and
            // then onComplete, and nothing is queued.
            request.completed = true;
            request.cancelled = false;
            request.callback.onLoaded(request, bitmap);
            request.callback.onComplete(request, bitmap);

            return false;
        }

        request.startTime = now(request);
        // Every request for the same URI shares one ReentrantLock taken from urlLocks.
        request.lock = getLock(request);
        request.handler = handler;

        if (isLoggable(config)) {
            logInfo("Try fetch image from disc cache - [%s].", request);
        }

        // Enqueue to cachedPool.
        cachedPool.enqueue(request);

        return true;
    }

    public void resume() {
        remotePool.resumeQueue();
        cachedPool.resumeQueue();
    }

    public void cancelTicket(LoadTicket ticket) {
        remotePool.cancelTicket(ticket);
        cachedPool.cancelTicket(ticket);
    }

    public static void removeKey(Object key) {
        keyUrls.remove(key);
    }

    /**
     * Stops accepting requests, empties the memory cache, and pauses both pools, which clears
     * their queues and quits their workers. Nothing here restarts them.
     */
    public void shutdown() {
        running = false;

        config.memCache.clear();
        remotePool.pauseQueue();
        cachedPool.pauseQueue();
        System.gc();
    }

    /**
     * Reaches every live fetcher created in this process, not just the default one.
     */
    public static void resumeAll() {
        notifyFetchers(RESUME_ALL, null);
    }

    public static void cancelTicketAll(LoadTicket ticket) {
        notifyFetchers(CANCEL_TICKET_ALL, ticket);
    }

    @Override
    protected void finalize() {
        // A fetcher collected without an explicit shutdown still stops its pools.
        if (running) {
            shutdown();
        }
    }

    static void logInfo(String fmt, ImageRequest request) {
        log.info(String.format(fmt, request.tag));
    }

    static void logError(String fmt, ImageRequest request, Throwable t) {
        log.error(String.format(fmt, request.tag), t);
    }

    /**
     * A request with no cache key is always current. Otherwise it is current only if its key still
     * maps to its own uriKey. Example: view V asks for a.png, then for b.png. When a.png's result
     * arrives, keyUrls maps V to b.png, so that result is stale. A removed mapping yields null,
     * which also counts as stale.
     */
    static boolean isCurrentRequest(ImageRequest request) {
        boolean result;
        if (request.cacheKey == null) {
            result = true;
        } else {
            String url = keyUrls.get(request.cacheKey);
            result = request.uriKey.equals(url);
        }
        return result;
    }

    static Bitmap getCachedBitmap(ImageRequest request, ImageConfig config) {
        // The lookup is keyed by uriKey in the process-wide weak cache, with this config's memory
        // cache passed along.
        return bitmapCache.getWithListener(request.uriKey, config.memCache);
    }

    static void putCachedBitmap(ImageRequest request, Bitmap bitmap, ImageConfig config) {
        bitmapCache.putWithListener(request.uriKey, bitmap, config.memCache);
    }

    // Default fetcher.
    private static ImageFetcher defaultFetcher;
    private static boolean debugEnabled;

    // All created fetchers.
    private static FetcherReference refHead;
    /**
     * Collected fetchers' references are queued here, and cleanupRefs drains them to unlink them
     * from the list.
     */
    private static final ReferenceQueue<ImageFetcher> refQueue = new ReferenceQueue<ImageFetcher>();

    private static final SparseArray<ImageFetcher> fetchersById = new SparseArray<ImageFetcher>();
    private static final WeakBitmapCache bitmapCache = new WeakBitmapCache();

    /**
     * Weak keys let a view used as a cache key be collected together with its mapping. The map is
     * synchronized because dispatch writes it while the handler side reads it.
     */
    private static final Map<Object, String> keyUrls = Collections.synchronizedMap(new WeakHashMap<Object, String>());
    /**
     * Weakly keyed by URI string, so an entry can be dropped once nothing references that string.
     */
    private static final Map<String, ReentrantLock> urlLocks = new WeakHashMap<String, ReentrantLock>();

    private static final Logger log = LoggerFactory.getLogger("ImageFetcher");

    private static String getUrl(ImageRequest request) {
        return request.uri;
    }

    private static long now(ImageRequest request) {
        return SystemClock.uptimeMillis();
    }

    /**
     * Creates the lock on the first request for a URI and reuses it after that.
     */
    private static ReentrantLock getLock(ImageRequest request) {
        ReentrantLock lock = urlLocks.get(request.uriKey);
        if (lock == null) {
            lock = new ReentrantLock();
            urlLocks.put(request.uriKey, lock);
        }

        return lock;
    }

    /**
     * Prunes collected fetchers first, then pushes the new reference at the head of the singly
     * linked list.
     */
    private static void register(ImageFetcher fetcher) {
        cleanupRefs();
        FetcherReference ref = new FetcherReference(fetcher);
        ref.next = refHead;
        refHead = ref;
    }

    /**
     * Walks the list, unlinking any reference whose fetcher is already cleared even if it is not
     * yet queued, and applies the action to each live fetcher.
     */
    private static void notifyFetchers(int action, LoadTicket ticket) {
        cleanupRefs();

        FetcherReference leader = refHead;
        FetcherReference prev = null;

        while (leader != null) {
            ImageFetcher fetcher = leader.get();

            if (fetcher == null) {
                FetcherReference wipe = leader;
                leader = wipe.next;

                if (prev == null) {
                    refHead = leader;
                } else {
                    prev.next = leader;
                }

                // Detaches the removed node from the rest of the chain.
                wipe.next = null;
            } else {
                switch (action) {
                    case RESUME_ALL:
                        fetcher.resume();
                        break;
                    case CANCEL_TICKET_ALL:
                        fetcher.cancelTicket(ticket);
                        break;
                    case SHUTDOWN_ALL:
                        fetcher.shutdown();
                        break;
                    default:
                        break;
                }

                prev = leader;
                leader = leader.next;
            }
        }
    }

    /**
     * Searches the list from the head for each reference the collector has queued and unlinks it.
     * A reference already unlinked by notifyFetchers is simply not found.
     */
    private static void cleanupRefs() {
        FetcherReference ref;
        while ((ref = (FetcherReference) refQueue.poll()) != null) {
            // Remove the ref from the global list.
            FetcherReference prev = null;
            FetcherReference fr = refHead;
            while (fr != null) {
                if (fr == ref) {
                    if (prev == null) {
                        refHead = fr.next;
                    } else {
                        prev.next = fr.next;
                    }
                    fr.next = null;
                    break;
                }
                prev = fr;
                fr = fr.next;
            }
        }
    }

    private static final class FetcherReference extends WeakReference<ImageFetcher> {

        FetcherReference next;

        FetcherReference(ImageFetcher fetcher) {
            // Registering with refQueue makes the collector report this fetcher's collection to
            // cleanupRefs.
            super(fetcher, refQueue);
        }

    }

}
