/*
 * Launch screen built on CommonActivity that gives its queue of target intents to a
 * LaunchDelegate. Lifecycle steps restore, add to, save and release that queue. setLaunchDeferred
 * asks for the queue to be started, and completion comes back through onLaunchCompleted2.
 */
package com.garlavo.engine.ui.activity;

import android.content.Intent;
import android.os.Bundle;

public class BaseLaunchActivity extends CommonActivity
        implements LaunchDelegate.LaunchCallback {

    private LaunchDelegate launchDelegate;

    public BaseLaunchActivity() {
        // The constructor passes this as both the activity and the completion callback.
        launchDelegate = new LaunchDelegate(BaseLaunchActivity.this, BaseLaunchActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After super.onCreate; saved state takes priority over the starting intent's target.
        launchDelegate.restoreIntents(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        launchDelegate.handleNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Any launch deferred while stopped runs here.
        launchDelegate.onRestarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        launchDelegate.markStopped();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        launchDelegate.saveIntents(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void setLaunchDeferred(boolean value) {
        launchDelegate.setLaunchDeferred(value);
    }

    @Override
    public void onLaunchCompleted2() {
        // Called once the queue has been started; removes the launch screen.
        finish();
    }
}
