/*
 * Action-bar base activity that passes each lifecycle step on to an ActivityDelegate2. Through
 * ServiceLocator it exposes that delegate's loader state, ticket and service lookup. Every
 * override calls super first and then the delegate, so the delegate sees each step only after the
 * framework has handled it, onDestroy included.
 */
package com.garlavo.engine.ui.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.garlavo.common.image.LoadTicket;
import com.garlavo.asyncload.LoaderState;

public class CommonActionBarActivity
        extends ActionBarActivity
        implements ServiceLocator, ActivityDelegate2.OrientationListener {

    /**
     * Built during field initialisation, before onCreate, with this as both the activity and the
     * orientation listener.
     */
    private final ActivityDelegate2 lifecycleDelegate = new ActivityDelegate2(this, this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Receives the same bundle as the framework, which is null on a fresh start.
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
     * Empty here; subclasses override it to react to orientation reports.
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
        lifecycleDelegate.onDestroy();
    }

    /**
     * Returns the delegate's isStarted result.
     */
    public boolean hasPendingState() {
        return lifecycleDelegate.isStarted();
    }

    /**
     * Reports the delegate's resumed flag.
     */
    public boolean isForeground() {
        return lifecycleDelegate.isResumed();
    }

    @Override
    public LoaderState getLoaderState() {
        return lifecycleDelegate.getLoaderState();
    }

    @Override
    public LoadTicket getTicket() {
        return lifecycleDelegate.getTicket();
    }

    @Override
    public <T> T getService(Class<T> type) {
        // Service lookup is answered only by the delegate.
        return lifecycleDelegate.getService(type);
    }
}
