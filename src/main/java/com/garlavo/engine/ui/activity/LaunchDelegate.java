/*
 * Holds target intents for a launch screen and starts them in queue order when allowed, then
 * reports completion through the callback. Intents come from the LAUNCH_TARGET extra of the
 * starting or new intents, or from the array saved in instance state. Two flags record whether the
 * activity has stopped and whether a launch is waiting for its restart. A launch runs only from
 * setLaunchDeferred or from onRestarted releasing a waiting one.
 */
package com.garlavo.engine.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.garlavo.engine.application.config2.CacheManager;

import java.util.LinkedList;
import java.util.Queue;

public class LaunchDelegate {

    private final Activity activity;
    private final LaunchCallback callback;
    private final Queue<Intent> intentQueue;
    /**
     * True after the activity stops and false again on restart; it decides whether a deferred
     * launch has to wait.
     */
    private boolean resumed;
    /**
     * Set when a deferred launch was requested while stopped; onRestarted consumes it.
     */
    private boolean launchPending;

    public LaunchDelegate(Activity activity, LaunchCallback callback) {
        this(activity, callback, null);
    }

    public LaunchDelegate(Activity activity, LaunchCallback callback, Queue<Intent> intentQueue) {
        // A null queue becomes a LinkedList, which accepts every offer, so the warning in enqueue
        // can only fire for a queue the caller supplies.
        if (intentQueue == null) {
            intentQueue = new LinkedList<>();
        }
        this.activity = activity;
        this.callback = callback;
        this.intentQueue = intentQueue;
    }

    public void restoreIntents(Bundle savedInstanceState) {
        // With saved state, only the saved array is read, not the activity intent, so a recreated
        // screen does not queue its original target twice. Entries that are not Intents are
        // skipped.
        if (savedInstanceState != null) {
            final Parcelable[] intents = savedInstanceState
                    .getParcelableArray("com.garlavo.framework.ui.activity.BaseLaunchActivityDelegate.EXTRA_PENDING_INTENTS");
            if (intents != null) {
                for (final Parcelable parcelable : intents) {
                    if (parcelable instanceof Intent) {
                        enqueue((Intent) parcelable);
                    }
                }
            }
        } else {
            enqueueFromIntent(activity.getIntent());
        }
    }

    public void handleNewIntent(Intent intent) {
        enqueueFromIntent(intent);
    }

    public void onRestarted() {
        resumed = false;
        if (launchPending) {
            launchPending = false;
            launchQueued();
        }
    }

    public void markStopped() {
        resumed = true;
    }

    public void saveIntents(Bundle outState) {
        final int size = intentQueue.size();
        // Nothing is written for an empty queue; restoreIntents then finds a null array and queues
        // nothing.
        if (size > 0) {
            outState.putParcelableArray("com.garlavo.framework.ui.activity.BaseLaunchActivityDelegate.EXTRA_PENDING_INTENTS",
                    intentQueue.toArray(new Intent[size]));
        }
    }

    public void setLaunchDeferred(boolean value) {
        // false launches now; true launches now unless the activity has stopped, in which case
        // launchPending is set. Example: setLaunchDeferred(true) after onStop, then onRestart,
        // drains the queue inside onRestarted.
        if (!value || !resumed) {
            launchQueued();
        } else {
            launchPending = true;
        }
    }

    protected void launchQueued() {
        // This only logs: the queue is still drained and the callback still fires when the app has
        // not started.
        if (!CacheManager.getInstance().isStarted()) {
            Log.e("BaseLaunchActivity", "Method onLaunchCompleted() called before application being initialized.");
        }
        Intent pending;
        // poll removes each intent as it is started, so the queue is empty afterwards and a later
        // save writes nothing.
        while ((pending = intentQueue.poll()) != null) {
            activity.startActivity(pending);
        }
        if (callback != null) {
            callback.onLaunchCompleted2();
        }
    }

    private void enqueueFromIntent(Intent intent) {
        if (intent != null) {
            // A missing extra gives null, which enqueue ignores.
            enqueue((Intent) intent.getParcelableExtra("com.garlavo.framework.intent.extra.LAUNCH_TARGET"));
        }
    }

    private void enqueue(Intent pending) {
        if (pending != null && !intentQueue.offer(pending)) {
            Log.w("BaseLaunchActivity", "Failed to offer intent: " + pending);
        }
    }

    public interface LaunchCallback {

        void onLaunchCompleted2();
    }
}
