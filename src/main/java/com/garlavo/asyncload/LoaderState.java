/*
 * Shared lifecycle flags for a group of AsyncLoader instances: pause and resume toggle active, and
 * destroy sets destroyed and cancels every registered loader.
 */
package com.garlavo.asyncload;

import android.os.Handler;

import java.util.HashSet;

public class LoaderState {

    boolean destroyed;

    boolean active;

    Handler handler;

    HashSet<AsyncLoader<?>> loaders;

    public LoaderState() {
        reset();
    }

    public void reset() {
        destroyed = false;
        active = false;
    }

    public void pause() {
        active = false;
    }

    public void resume() {
        active = true;
    }

    public void destroy() {
        destroyed = true;

        if (loaders != null) {

            // cancelTasks(false) leaves removal to clear(), so the set is not modified while it is
            // being iterated.
            for (final AsyncLoader<?> loader : loaders) {
                loader.cancelTasks(false);
            }

            loaders.clear();
        }
    }
}
