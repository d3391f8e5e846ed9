/*
 * Keeps an activity's lifecycle state in step with its callbacks. Each callback first updates a
 * StateGatedRunner value, a LoaderState and a LoadTicket that this instance owns. It then forwards
 * the event to the global ActivityLifecycle callbacks when any are registered. The orientation is
 * recorded on create and on each configuration change, and is reported to the optional listener.
 * As a ServiceLocator it resolves only to the activity itself, and it routes image requests
 * through the shared ImageFetcher. The owning activity must call each method from its matching
 * callback, or these objects drift out of step.
 */
package com.garlavo.engine.ui.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.garlavo.asyncload.LoaderState;
import com.garlavo.common.image.ImageFetcher;
import com.garlavo.common.image.ImageRequest;
import com.garlavo.common.image.LoadTicket;
import com.garlavo.engine.application.lifecycle.ActivityLifecycle;
import com.garlavo.engine.ui.state.StateGatedRunner;

public class ActivityDelegate2 implements ServiceLocator {
    private final Activity activity;

    /**
     * The value set here rises 1, 2, 3 through onCreate, onStart and onResume. onPause, onStop and
     * onDestroy set it back down to 2, 1 and 0.
     */
    private final StateGatedRunner lifecycle;
    private final LoaderState taskManager;
    private final LoadTicket eventHub;

    /**
     * Last orientation seen. It stays 0 until onCreate records the real value.
     */
    private int orientation;
    private final OrientationListener listener;

    public ActivityDelegate2(final Activity activity, final OrientationListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.lifecycle = new StateGatedRunner();
        this.taskManager = new LoaderState();
        this.eventHub = new LoadTicket();
    }

    /**
     * Own state is updated before the global callbacks run, so they see the new state. The
     * orientation report here passes changed=false, so the listener hears the starting value even
     * when it equals the field.
     */
    public void onCreate(final Bundle savedInstanceState) {
        this.lifecycle.setState(1);
        this.taskManager.reset();
        this.eventHub.start();
        updateOrientation(this.activity.getResources().getConfiguration().orientation, false);

        // Read on every call and never cached, so callbacks registered or cleared later take
        // effect from the next lifecycle event.
        final ActivityLifecycle.Callbacks callbacks = ActivityLifecycle.getCallbacks();
        if (callbacks != null) {
            callbacks.onCreated(this.activity, savedInstanceState);
        }
    }

    public void onStart() {
        this.lifecycle.setState(2);
        this.eventHub.finish();

        final ActivityLifecycle.Callbacks callbacks = ActivityLifecycle.getCallbacks();
        if (callbacks != null) {
            callbacks.onStarted(this.activity);
        }
    }

    public void onResume() {
        this.lifecycle.setState(3);
        this.taskManager.pause();
        this.eventHub.retry();

        final ActivityLifecycle.Callbacks callbacks = ActivityLifecycle.getCallbacks();
        if (callbacks != null) {
            callbacks.onResumed(this.activity);
        }
    }

    /**
     * Only the orientation listener hears about this; nothing is forwarded to the global
     * callbacks.
     */
    public void onConfigurationChanged(final Configuration newConfig) {
        updateOrientation(newConfig.orientation, true);
    }

    public void onPause() {
        this.lifecycle.setState(2);
        this.taskManager.resume();
        this.eventHub.markLoading();

        final ActivityLifecycle.Callbacks callbacks = ActivityLifecycle.getCallbacks();
        if (callbacks != null) {
            callbacks.onPaused(this.activity);
        }
    }

    public void onStop() {
        this.lifecycle.setState(1);
        this.eventHub.markReady();

        final ActivityLifecycle.Callbacks callbacks = ActivityLifecycle.getCallbacks();
        if (callbacks != null) {
            callbacks.onStopped(this.activity);
        }
    }

    public void onSaveInstanceState(final Bundle outState) {
        final ActivityLifecycle.Callbacks callbacks = ActivityLifecycle.getCallbacks();
        if (callbacks != null) {
            callbacks.onSaveInstanceState(this.activity, outState);
        }
    }

    public void onDestroy() {
        this.lifecycle.setState(0);
        this.taskManager.destroy();
        this.eventHub.cancel();

        final ActivityLifecycle.Callbacks callbacks = ActivityLifecycle.getCallbacks();
        if (callbacks != null) {
            callbacks.onDestroyed(this.activity);
        }
    }

    public boolean isStarted() {
        return lifecycle.isReady();
    }

    public boolean isResumed() {
        return lifecycle.isInitializing();
    }

    /**
     * Resolves only to the activity. It returns the activity when it is an instance of type (for
     * example Activity.class), and null for an unrelated type.
     */
    @Override
    public <T> T getService(final Class<T> type) {
        return (T) (type.isAssignableFrom(activity.getClass()) ? activity : null);
    }

    @Override
    public LoaderState getLoaderState() {
        return taskManager;
    }

    @Override
    public LoadTicket getTicket() {
        return eventHub;
    }

    public ImageRequest getEvents() {
        return ImageRequest.forTicket(eventHub);
    }

    /**
     * Passes the request to the process-wide ImageFetcher instance, not to anything owned by this
     * delegate.
     */
    public void postEvent(final ImageRequest event) {
        ImageFetcher.getInstance().load(event);
    }

    /**
     * With changed=true, a repeated value is dropped. If the field holds 1 and the new value is 1,
     * the method returns early; if the new value is 2, it stores 2 and reports (2, true). With
     * changed=false, it always stores and reports.
     */
    protected void updateOrientation(final int orientation, final boolean changed) {
        if (changed && this.orientation == orientation) {
            return;
        }
        this.orientation = orientation;

        if (listener != null) {
            listener.onOrientationChanged(this.orientation, changed);
        }
    }

    public interface OrientationListener {

        public void onOrientationChanged(final int orientation, final boolean changed);
    }
}
