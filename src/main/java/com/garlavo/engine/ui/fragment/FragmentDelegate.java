/*
 * Shared lifecycle logic that the base fragments forward each callback to. Lifecycle methods
 * update a StateGatedRunner value, a LoaderState and a LoadTicket owned by this delegate. The
 * hosting fragment exposes these through FragmentHost, so loaders and image requests can register
 * with them. Orientation is read when the activity is created and again on configuration changes,
 * and is reported to the ChangeListener. Several callbacks are empty hooks; they keep every
 * fragment callback paired with a delegate method.
 */
package com.garlavo.engine.ui.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.garlavo.asyncload.LoaderState;
import com.garlavo.common.image.ImageFetcher;
import com.garlavo.common.image.ImageRequest;
import com.garlavo.common.image.LoadTicket;
import com.garlavo.engine.ui.state.StateGatedRunner;

public class FragmentDelegate implements FragmentHost {
    protected final Fragment fragment;
    private final StateGatedRunner lifecycle;
    private final LoaderState taskManager;
    private final LoadTicket eventHub;

    private int orientation;
    private final ChangeListener listener;

    /**
     * Each delegate builds its own runner, loader state and ticket. Nothing is shared between
     * fragments.
     */
    public FragmentDelegate(final Fragment fragment, final ChangeListener listener) {
        this.fragment = fragment;
        this.listener = listener;
        this.lifecycle = new StateGatedRunner();
        this.taskManager = new LoaderState();
        this.eventHub = new LoadTicket();
    }

    public void onAttach(final Activity activity) {
    }

    public void onCreate(final Bundle savedInstanceState) {
        // The runner value climbs 1, 2, 3 through create, start and resume. Pause, stop and
        // destroy set it back to 2, 1 and 0 in turn.
        this.lifecycle.setState(1);
        this.taskManager.reset();
        this.eventHub.start();
    }

    public void onViewCreated(final View v, final Bundle savedInstanceState) {

    }

    /**
     * The first orientation report passes changed=false, so the listener gets the starting value
     * unconditionally.
     */
    public void onActivityCreated(final Bundle savedInstanceState) {
        updateOrientation(fragment.getResources().getConfiguration().orientation, false);
    }

    public void onStart() {
        this.lifecycle.setState(2);
        this.eventHub.finish();
    }

    public void onResume() {
        this.lifecycle.setState(3);
        this.taskManager.pause();
        this.eventHub.retry();
    }

    public void onConfigurationChanged(final Configuration newConfig) {
        updateOrientation(newConfig.orientation, true);
    }

    /**
     * When hidden, the LoaderState gets the same call onPause makes and ticket loads are paused.
     * When shown again, it gets onResume's call and ticket loads resume.
     */
    public void onHiddenChanged(final boolean hidden) {
        if (hidden) {
            this.taskManager.resume();
            this.eventHub.pauseLoad();
        } else {
            this.taskManager.pause();
            this.eventHub.resumeLoad();
        }
    }

    public void onPause() {
        this.lifecycle.setState(2);
        this.taskManager.resume();
        this.eventHub.markLoading();
    }

    public void onStop() {
        this.lifecycle.setState(1);
        this.eventHub.markReady();
    }

    public void onSaveInstanceState(final Bundle outState) {

    }

    public void onDestroyView() {

    }

    public void onDestroy() {
        this.lifecycle.setState(0);
        this.taskManager.destroy();
        this.eventHub.cancel();
    }

    public void onDetach() {

    }

    /**
     * Returns false whatever the lifecycle state, so isFragmentReady gives false for hosts that
     * rely on this answer.
     */
    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public <T> T findComponent(final Class<T> componentType) {
        // Returns the hosted fragment for any type it is an instance of, and null otherwise.
        return (T) (componentType.isAssignableFrom(fragment.getClass()) ? fragment : null);
    }

    /**
     * The interval and task go straight to the runner's runOrDefer. How they are gated depends on
     * the value the lifecycle methods set.
     */
    public void postDelayed(final int interval, final Runnable task) {
        this.lifecycle.runOrDefer(interval, task);
    }

    @Override
    public LoaderState getLoaderState() {
        return taskManager;
    }

    @Override
    public LoadTicket getTicket() {
        return eventHub;
    }

    public void postEvent(final ImageRequest event) {
        ImageFetcher.getInstance().load(event);
    }

    /**
     * Ties the request to this delegate's ticket, then submits it to the shared ImageFetcher.
     */
    public void bindView(final String location, final View v) {
        postEvent(ImageRequest.forView(eventHub, location, v));
    }

    /**
     * An unchanged value with changed=true is skipped. With 1 stored, a new value of 1 returns
     * early, while 2 is stored and reported as (2, true).
     */
    protected void updateOrientation(final int orientation, final boolean changed) {
        if (changed && this.orientation == orientation) {
            return;
        }

        this.orientation = orientation;
        if (listener != null) {
            listener.onChanged(orientation, changed);
        }
    }

    public interface ChangeListener {

        void onChanged(final int orientation, final boolean changed);
    }
}
