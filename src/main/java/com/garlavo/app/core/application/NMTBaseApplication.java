/*
 * Application entry point that builds its injection component, injects itself, lets the base
 * application start, and then installs a rewriter that swaps key references for localized text. It
 * registers feature managers under string keys, including the injected APIManager, and ties
 * activity start and stop to tracking sessions. injectMembers finds the component's inject method
 * reflectively, and injectWith lends a request queue and listener to the module for one injection.
 * It also owns a cached background thread pool and a LoaderState for callers.
 */
package com.garlavo.app.core.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.garlavo.app.core.application.manager.impl.AdManager;
import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.application.manager.impl.ChromecastManager;
import com.garlavo.app.core.application.manager.impl.DeviceInfoManager;
import com.garlavo.app.core.application.manager.impl.LocaleManager;
import com.garlavo.app.core.application.manager.impl.PlayerManager;
import com.garlavo.app.core.tracking.TrackingEvents;
import com.garlavo.asyncload.LoaderState;
import com.garlavo.common.RewriteManager;
import com.garlavo.common.image.LoadTicket;
import com.garlavo.engine.application.BaseApplication;
import com.garlavo.engine.application.config2.ConfigManager;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NMTBaseApplication extends BaseApplication {

    /**
     * Created in initialize and read by every provider. injectMembers also logs through it, so
     * initialize must run before any injection.
     */
    private ApplicationModule module;
    private Object injector;

    APIManager apiManager;

    @Override
    public void onCreate() {
        // Order matters: the component must exist before injection, and apiManager must be
        // injected before registerModules reads it.
        initialize();
        injectMembers(this);
        super.onCreate();
        // keyResolver is an instance field set during construction, so it is already non-null
        // here.
        RewriteManager.getInstance().setRewriter(keyResolver);
    }

    @Override
    protected void registerModules() {
        super.registerModules();

        registerModule("lib.manager.locale", new LocaleManager());
        registerModule("lib.manager.media", new PlayerManager());
        registerModule("app.manager.application", new DeviceInfoManager());
        registerModule("lib.manager.advertisement", new AdManager());
        // Registers the injected instance rather than a new one; if injection failed, this value
        // is null.
        registerModule("app.manager.nlservice", apiManager);
        registerModule("app.manager.chromecast", new ChromecastManager());

        // registerActivityLifecycleCallbacks exists from API level 14, so older devices skip
        // session tracking.
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    TrackingEvents.startSession();
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    TrackingEvents.endSession();
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
    }


    public void initialize() {
        module = new ApplicationModule(this);
        // With no InjectionHelper delegate this is null, so the default component below is used.
        injector = InjectionHelper.create(module);
        if (injector == null) {
            injector = createComponent(module);
        }
    }

    protected Object createComponent(ApplicationModule module) {
        ApplicationComponent component = DaggerApplicationComponent.builder().applicationModule(module).build();
        return component;
    }

    public <T> T injectMembers(T obj) {
        Object result = obj;
        try {
            // getDeclaredMethod matches parameter types exactly, so obj's runtime class must equal
            // the inject parameter type. An NMTBaseApplication finds inject(NMTBaseApplication),
            // while a subclass or a null obj lands in the catch.
            Method method = injector.getClass().getDeclaredMethod("inject", obj.getClass());
            result = method.invoke(injector, obj);
            InjectionHelper.inject(result);
            return (T) result;
        } catch (Exception e) {
            module.getLogger().warn("Inject " + obj + " failed!");
        }
        return (T) result;
    }

    public <T> T injectWith(T obj, LoaderState queue, LoadTicket listener) {
        // Providers read these module fields during the injection. The finally block clears them
        // to null so later injections don't see this queue or listener.
        module.setRequestQueue(queue);
        module.setListener(listener);
        try {
            return injectMembers(obj);
        } finally {
            module.setRequestQueue(null);
            module.setListener(null);
        }
    }

    // Replaces "@nlkey/..." and "$nlkey/..." references with the value looked up for the key.
    private final RewriteManager.Rewriter keyResolver = new RewriteManager.Rewriter() {
        @Override
        public String rewrite(String key) {
            if (key != null) {
                if (key.startsWith("@nlkey/") || key.startsWith("$nlkey/")) {
                    // Both prefixes are seven characters, so substring(7) leaves the bare key:
                    // "@nlkey/title" becomes a lookup of "title". Null and all other strings pass
                    // through unchanged.
                    key = ConfigManager.ConfigAccess.LocalizedText.getLocalized(key.substring(7));
                }
            }
            return key;
        }
    };

    private static class BackgroundThreadFactory implements ThreadFactory {
        /**
         * Starts at 1, so the first thread is named "Application Background Task #1". The atomic
         * counter keeps names unique when threads are created concurrently.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "Application Background Task #" + threadNumber.getAndIncrement());
        }
    }

    private final Executor backgroundExecutor = Executors.newCachedThreadPool(new BackgroundThreadFactory());
    /**
     * The application's own queue, separate from the one injectWith places on the module.
     */
    private final LoaderState requestQueue = new LoaderState();

    public Executor getBackgroundExecutor() {
        return backgroundExecutor;
    }

    public LoaderState getRequestQueue() {
        return requestQueue;
    }
}
