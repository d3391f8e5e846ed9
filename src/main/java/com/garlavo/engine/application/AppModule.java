/*
 * Base type for application modules, plus a static registry that wires them up. Modules are
 * registered by id, and the registry keeps them in insertion order. initAll gives every registered
 * module its id and the application, then hands out one main-thread Handler, one cached thread
 * pool and one LoaderState shared by all modules, before calling onInit on each. startAll and
 * configChangedAll later walk the same order. The getters return null until initAll has run.
 */
package com.garlavo.engine.application;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.garlavo.asyncload.LoaderState;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AppModule
{
    /**
     * Package-private so ModuleRegistry can fill these in during initAll; modules read them only
     * through the final getters.
     */
    String id;
    Application application;
    Handler handler;
    Executor executor;
    LoaderState taskContext;

    public final String getId()
    {
        return id;
    }

    public final Application getApplication()
    {
        return application;
    }

    /**
     * Needs initAll to have run first, because application is null before that.
     */
    public final Resources getResources()
    {
        return application.getResources();
    }

    public final Handler getHandler()
    {
        return handler;
    }

    public final Executor getExecutor()
    {
        return executor;
    }

    public final LoaderState getTaskContext()
    {
        return taskContext;
    }

    /**
     * Called from initAll once this module's fields are set; modules registered earlier have
     * already been initialised by then.
     */
    protected void onInit(Application application)
    {
    }

    protected void onStart(Application application)
    {
    }

    protected void onConfigChanged(Application application, Configuration config)
    {
    }

    public static final class ModuleRegistry
    {
        /**
         * LinkedHashMap keeps registration order, which fixes the order of every lifecycle pass.
         * Registering an existing id again replaces the module but keeps its original position.
         */
        private static final Map<String, AppModule> modules = new LinkedHashMap<String, AppModule>();

        public static AppModule get(String id)
        {
            return modules.get(id);
        }

        public static void register(String id, AppModule module)
        {
            modules.put(id, module);
        }

        public static void initAll(Application application)
        {
            // Each initAll call makes one handler, one pool and one LoaderState, and every module
            // gets the same instances.
            Handler handler = new Handler(Looper.getMainLooper());
            // A cached pool creates threads as tasks need them and names each one through the
            // factory below.
            Executor executor = Executors.newCachedThreadPool(new BackgroundThreadFactory());
            LoaderState taskContext = new LoaderState();
            for (Map.Entry<String, AppModule> entry : modules.entrySet())
            {
                String id = entry.getKey();
                AppModule module = entry.getValue();
                module.id = id;
                module.application = application;
                module.handler = handler;
                module.executor = executor;
                module.taskContext = taskContext;
                module.onInit(application);
            }
        }

        public static void startAll(Application application)
        {
            for (AppModule module : modules.values())
            {
                module.onStart(application);
            }
        }

        public static void configChangedAll(Application application, Configuration config)
        {
            for (AppModule module : modules.values())
            {
                module.onConfigChanged(application, config);
            }
        }
    }

    private static class BackgroundThreadFactory implements ThreadFactory
    {
        /**
         * Starts at 1, so this factory names its threads #1, #2 and so on without repeats.
         */
        private final AtomicInteger threadCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable)
        {
            return new Thread(runnable, "Application Background Task #" + threadCount.getAndIncrement());
        }
    }
}
