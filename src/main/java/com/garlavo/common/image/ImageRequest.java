package com.garlavo.common.image;

import android.view.View;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The image request params.
 */
public final class ImageRequest {

    /**
     * A request left null takes the global mode from ImageConfig in ImageFetcher.dispatch.
     */
    public enum CacheMode {
        ENABLED, DISABLED
    }

    /**
     * Max pool size.
     */
    private static final int POOL_MAX_SIZE = 150;

    /**
     * The request pool lock.
     */
    private static final Object poolLock = new Object();
    /**
     * The request pool head.
     */
    private static ImageRequest poolHead;
    /**
     * The request pool size.
     */
    private static int poolSize = 0;

    /**
     * The template request.
     */
    private static final ImageRequest template = new ImageRequest();

    /**
     * The image url.
     */
    public String uri = null;
    /**
     * The request tag.
     */
    public String tag = null;
    /**
     * The key to cache images.
     */
    public Object cacheKey = null;
    /**
     * The target view to attach images.
     */
    public View targetView = null;
    /**
     * The secondary view.
     */
    public View secondaryView = null;
    /**
     * The extra data.
     */
    public Object extra = null;

    /**
     * The image version.
     */
    @Deprecated
    public int version = -1;

    /**
     * The ticket controlling this loading.
     */
    public LoadTicket ticket = null;

    /**
     * The image stub resource.
     */
    public int stubRes = -1;
    /**
     * The image error stub
     */
    public int errorRes = -1;

    /**
     * Callbacks of this request.
     */
    public ImageCallback callback = null;
    /**
     * The image decoder.
     */
    public ImageDecoder decoder = null;

    /**
     * The disk cache mode.
     */
    public CacheMode diskCacheMode = null;
    /**
     * The memory cache mode.
     */
    public CacheMode memCacheMode = null;

    /**
     * The expiry time.
     */
    public int expiry = -1;

    /*
     * 	Internal use below	.
	 */

    /**
     * The start time of this request.
     */
    long startTime = 0;
    /**
     * The cache key.
     */
    String uriKey = null;

    /**
     * The next image in pool.
     */
    ImageRequest poolNext = null;

    /**
     * The cache header.
     */
    CacheHeader cachedEntry = null;

    /**
     * The lock of url.
     */
    ReentrantLock lock = null;
    /**
     * The handler of this request.
     */
    ImageHandler handler = null;

    boolean cancelled = false;
    boolean completed = false;

    /**
     * Obtain an image request from pool.
     */
    public static ImageRequest obtain() {
        // Pops the singly linked free list head; poolNext is cleared so a handed-out request holds
        // no pool link.
        synchronized (poolLock) {
            if (poolHead != null) {
                ImageRequest r = poolHead;
                poolHead = r.poolNext;
                r.poolNext = null;
                poolSize--;
                return r;
            }
        }
        // An empty pool falls back to a fresh instance, so obtain() never returns null.
        return new ImageRequest();
    }

    /**
     * Obtain an image request from pool and copy values of the given source.
     */
    public static ImageRequest obtainCopy(ImageRequest source) {
        // Only the public and default fields are copied; internal state such as uriKey and lock is
        // reset by copyFrom.
        ImageRequest r = obtain();
        r.copyFrom(source);
        return r;
    }

    /**
     * Obtain an image request from pool and set the ticket.
     */
    public static ImageRequest forTicket(LoadTicket ticket) {
        ImageRequest r = obtain();
        r.ticket = ticket;
        return r;
    }

    /**
     * Obtain an image request from pool and set the ticket, url and target view.
     */
    public static ImageRequest forView(LoadTicket ticket, String uri, View view) {
        ImageRequest r = obtain();
        r.ticket = ticket;
        r.uri = uri;
        r.targetView = view;
        return r;
    }

    /**
     * Obtain an image request from pool and set the ticket, url and targets.
     */
    public static ImageRequest forViews(LoadTicket ticket, String uri, View view, View secondaryView, int stubRes) {
        ImageRequest r = obtain();
        r.ticket = ticket;
        r.uri = uri;
        r.targetView = view;
        r.secondaryView = secondaryView;
        r.stubRes = stubRes;
        return r;
    }

    /**
     * Restore all params to defaults and recycle it to pool.
     */
    public void recycle() {
        // Wipe the obj into pristine condition.
        this.copyFrom(template);

        synchronized (poolLock) {
            // Beyond 150 pooled requests the wiped object is simply dropped for the garbage
            // collector.
            if (poolSize < POOL_MAX_SIZE) {
                // A recycled request must not be used again by the caller, since obtain() may hand
                // it to someone else.
                poolNext = poolHead;
                poolHead = this;
                poolSize++;
            }
        }
    }

    /**
     * Private so instances come only from the pool factories or the template.
     */
    private ImageRequest() {
    }

    /**
     * Copy values of the given source.
     */
    public void copyFrom(ImageRequest source) {
        // Copies references, not the views or extra objects themselves, so both requests share
        // them.
        uri = source.uri;
        tag = source.tag;
        targetView = source.targetView;
        extra = source.extra;

        // Simple ones.
        version = source.version;
        decoder = source.decoder;
        ticket = source.ticket;
        secondaryView = source.secondaryView;
        callback = source.callback;
        cacheKey = source.cacheKey;
        stubRes = source.stubRes;
        errorRes = source.errorRes;
        diskCacheMode = source.diskCacheMode;
        memCacheMode = source.memCacheMode;
        expiry = source.expiry;

        // Fixed fields.
        startTime = 0;
        // Internal per-load state always starts fresh; callers such as ImageHandler.copyRequest
        // restore what they need.
        uriKey = null;
        lock = null;
        cachedEntry = null;
        handler = null;
        cancelled = false;
        completed = false;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isCancelled() {
        return cancelled;
    }

}
