/*
 * Fragment-activity base that passes each lifecycle step on to an ActivityDelegate2 after the
 * framework handles it. It answers ServiceLocator queries through the delegate, and also exposes a
 * request getter and setter backed by the delegate. Subclasses such as the gated and launch
 * activities build on this ordering.
 */
package com.garlavo.engine.ui.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garlavo.common.image.ImageRequest;
import com.garlavo.common.image.LoadTicket;
import com.garlavo.asyncload.LoaderState;

public class CommonActivity
        extends FragmentActivity
        implements ServiceLocator, ActivityDelegate2.OrientationListener {

    /**
     * Built at field initialisation with this in both roles, so it exists before any lifecycle
     * call.
     */
    private final ActivityDelegate2 lifecycleDelegate = new ActivityDelegate2(this, this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleDelegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleDelegate.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleDelegate.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        lifecycleDelegate.onConfigurationChanged(newConfig);
    }

    /**
     * No-op default for subclasses to override.
     */
    @Override
    public void onOrientationChanged(int orientation, boolean landscape) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleDelegate.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycleDelegate.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        lifecycleDelegate.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy, so the delegate's cleanup runs last.
        lifecycleDelegate.onDestroy();
    }

    @Override
    public LoaderState getLoaderState() {
        return lifecycleDelegate.getLoaderState();
    }

    @Override
    public LoadTicket getTicket() {
        return lifecycleDelegate.getTicket();
    }

    /**
     * The getter reads the delegate's getEvents result, and the setter below passes the request to
     * postEvent.
     */
    public ImageRequest getActivityConfig() {
        return lifecycleDelegate.getEvents();
    }

    public void setActivityConfig(ImageRequest ImageRequest) {
        lifecycleDelegate.postEvent(ImageRequest);
    }

    @Override
    public <T> T getService(Class<T> type) {
        // Lookup is handled entirely by the delegate.
        return lifecycleDelegate.getService(type);
    }

}
