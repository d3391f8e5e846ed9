/*
 * Connects the action-bar activity base to ActivityDelegate. The lifecycle overrides are final and
 * only forward to the delegate, and the host methods are how the delegate calls back into the
 * superclass. Subclasses hook in through create, postCreate and destroy instead of onCreate,
 * onPostCreate and onDestroy.
 */
package com.garlavo.engine.ui.activity;

import android.os.Bundle;

public class BaseActionBarActivity extends CommonActionBarActivity
        implements ActivityDelegate.ActivityHost {

    private ActivityDelegate delegate;

    public BaseActionBarActivity() {
        // Passing this during construction works because the delegate only stores the two
        // references.
        delegate = new ActivityDelegate(this, this);
    }

    @Override
    @Deprecated
    protected final void onCreate(Bundle savedInstanceState) {
        delegate.create(savedInstanceState);
    }

    @Override
    @Deprecated
    protected final void onPostCreate(Bundle savedInstanceState) {
        delegate.postCreate(savedInstanceState);
    }

    @Override
    @Deprecated
    protected final void onDestroy() {
        delegate.destroy();
    }

    @Override
    public void create(Bundle savedInstanceState) {
        // A subclass that overrides create must call super.create, since this is the only place
        // the framework's onCreate runs on the normal path.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void postCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void destroy() {
        super.onDestroy();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void showLaunch() {
        // Runs superclass creation with no state so the activity is fully created before the
        // redirect finishes it.
        super.onCreate(null);

    }

    @Override
    public void destroyRedirected() {
        super.onDestroy();
    }
}
