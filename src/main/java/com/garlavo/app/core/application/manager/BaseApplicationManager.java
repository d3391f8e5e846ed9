/*
 * Gives application modules a private preferences file, the application's background executor and
 * its request queue, and defines two task base classes that use the executor and queue.
 * openSharedPreferences opens a named file and caches it in one field, and getSharedPreferences
 * does the same for a fixed name. requireSharedPreferences returns the cached instance only after
 * one of those two has run. Both inner task types take their owner and executor from the
 * application by default, and both report that they should load.
 */
package com.garlavo.app.core.application.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.garlavo.app.core.application.NMTBaseApplication;
import com.garlavo.engine.application.AppModule;
import com.garlavo.asyncload.LoaderState;
import com.garlavo.network.task.ScopedTask;
import com.garlavo.asyncload.AsyncLoader;

import java.util.concurrent.Executor;

public abstract class BaseApplicationManager extends AppModule
{
    /**
     * Holds the file opened most recently, because each openSharedPreferences call replaces it;
     * requireSharedPreferences hands back whichever file that was.
     */
    private SharedPreferences preferences;

    protected synchronized SharedPreferences getSharedPreferences()
    {
        return openSharedPreferences("__app_settings");
    }

    protected synchronized SharedPreferences openSharedPreferences(String name)
    {
        preferences = getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences;
    }

    protected synchronized SharedPreferences requireSharedPreferences()
    {
        if (preferences == null)
        {
            throw new IllegalStateException("setupSharedPreferences must be called first.");
        }

        return preferences;
    }

    public final Executor getApplicationTaskExecutor()
    {
        // The cast requires the module's Application to be an NMTBaseApplication; any other type
        // throws ClassCastException.
        return ((NMTBaseApplication) getApplication()).getBackgroundExecutor();
    }

    public final LoaderState getApplicationTaskContext()
    {
        return ((NMTBaseApplication) getApplication()).getRequestQueue();
    }

    public abstract class ApplicationTask<Result> extends AsyncLoader<Result>
    {
        /**
         * This is a non-static inner class, so it needs an enclosing manager, and that manager's
         * application supplies the default queue and executor.
         */
        public ApplicationTask() {this(BaseApplicationManager.this.getApplicationTaskContext(), BaseApplicationManager.this.getApplicationTaskExecutor());}

        public ApplicationTask(LoaderState owner, Executor e)
        {
            super(owner);
            setExecutor(e);
        }

        /**
         * Returns true whatever forceLoad is, so every request goes on to load.
         */
        @Override
        protected boolean shouldLoad(boolean forceLoad)
        {
            return true;
        }
    }

    public abstract class ApplicationAsyncTask<Result> extends ScopedTask<Result>
    {
        public ApplicationAsyncTask() {this(BaseApplicationManager.this.getApplicationTaskContext(), BaseApplicationManager.this.getApplicationTaskExecutor());}

        public ApplicationAsyncTask(LoaderState owner, Executor e)
        {
            super(owner);
            setExecutor(e);
        }

        @Override
        protected boolean shouldLoad(boolean forceLoad)
        {
            return true;
        }
    }
}
