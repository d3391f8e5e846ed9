/*
 * Holds the application's disk cache and a started flag that other code checks before going on.
 * The cache is built once in onInit, in a private directory of the app. start sets the flag and
 * tells registered listeners the cache is ready. Registering listeners, the flag and the
 * notification snapshot all use the instance lock.
 */
package com.garlavo.engine.application.config2;

import android.app.Application;
import android.content.Context;

import com.garlavo.common.http.cache.disk.FileCache;
import com.garlavo.common.http.cache.disk.impl.NoEvictionFileCache;
import com.garlavo.engine.application.AppModule;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

public final class CacheManager extends AppModule {

    /**
     * Created on the first non-null add. Insertion order sets the callback order, and the set
     * ignores a listener added twice.
     */
    private Set<CacheListener> listeners;

    private FileCache cache;
    private boolean started;

    public static CacheManager getInstance() {
        return (CacheManager) ModuleRegistry.get("lib.manager.application");
    }

    @Override
    protected void onInit(Application application) {
        super.onInit(application);

        cache = createCache(application);
    }

    public synchronized boolean isStarted() {
        return started;
    }

    /**
     * Only the change from false to true notifies. Two calls to start fire the listeners once, but
     * stop followed by start fires them again.
     */
    public synchronized void start() {
        if (!started) {
            started = true;
            notifyListeners();
        }
    }

    public synchronized void stop() {
        started = false;
    }

    public synchronized void addCacheListener(CacheListener listener) {
        if (listener != null) {
            if (listeners == null) {
                listeners = new LinkedHashSet<CacheListener>();
            }
            listeners.add(listener);
        }
    }

    public synchronized void removeCacheListener(CacheListener listener) {
        if (listener != null && listeners != null) {
            listeners.remove(listener);
        }
    }

    public FileCache getCache() {
        return cache;
    }

    /**
     * Copies the listeners into an array under the lock and loops over the copy. A listener that
     * adds or removes listeners during its callback changes the set, not the loop in progress.
     * With no listeners, nothing is called.
     */
    protected void notifyListeners() {
        final Object[] list;

        synchronized (this) {
            final Set<CacheListener> listeners = this.listeners;
            if (listeners != null && listeners.size() > 0) {
                list = listeners.toArray();
            } else {
                list = null;
            }
        }

        if (list != null) {
            for (final Object o : list) {
                ((CacheListener) o).onCacheReady(CacheManager.this);
            }
        }
    }

    private static FileCache createCache(Context context) {
        // getDir returns the app-private directory with this name, creating it if needed, and the
        // cache uses it as its root.
        final File rootDir = context.getDir("_nl_application_cache", Context.MODE_PRIVATE);
        return new NoEvictionFileCache(rootDir);
    }

    public interface CacheListener {
        void onCacheReady(CacheManager cacheManager);
    }
}
