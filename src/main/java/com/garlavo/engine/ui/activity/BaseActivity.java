/*
 * Connects the fragment-activity base to ActivityDelegate, in the same way as the action-bar
 * variant. onCreate, onPostCreate and onDestroy are final and go only through the delegate, which
 * calls back into the superclass through the host methods. Subclasses put their setup in create
 * and postCreate and their cleanup in destroy.
 */
package com.garlavo.engine.ui.activity;

import android.os.Bundle;

public class BaseActivity extends CommonActivity
        implements ActivityDelegate.ActivityHost {

    private ActivityDelegate delegate;

    public BaseActivity() {
        // The delegate only stores both references, so handing out this from the constructor is
        // fine here.
        delegate = new ActivityDelegate(BaseActivity.this, BaseActivity.this);
    }

    @Deprecated
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        delegate.create(savedInstanceState);
    }

    @Deprecated
    @Override
    protected final void onPostCreate(Bundle savedInstanceState) {
        delegate.postCreate(savedInstanceState);
    }

    @Deprecated
    @Override
    protected final void onDestroy() {
        delegate.destroy();
    }

    @Override
    public void create(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void postCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void destroy() {
        // Overrides must call super.destroy; otherwise the framework's onDestroy is never reached
        // on the normal path.
        super.onDestroy();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void showLaunch() {
        // The redirect path still needs a completed onCreate before finish, so it runs with no
        // state.
        super.onCreate(null);
    }

    @Override
    public void destroyRedirected() {
        super.onDestroy();
    }
}
