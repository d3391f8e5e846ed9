/*
 * Action-bar version of the launch screen, passing each lifecycle step to a LaunchDelegate that
 * owns the queue of target intents. onCreate restores the queue from saved state or the starting
 * intent, and each onNewIntent adds to it. onSaveInstanceState saves it. The delegate starts the
 * queued intents when setLaunchDeferred allows, then calls onLaunchCompleted2.
 */
package com.garlavo.engine.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Launch screen that queues target intents and finishes after starting them; setLaunchDeferred
 * launches the queue.
 */
public class BaseLaunchActionBarActivity extends ActionBarActivity implements LaunchDelegate.LaunchCallback {

    /**
     * Created at field initialisation, so it exists before onCreate.
     */
    private LaunchDelegate launchDelegate = new LaunchDelegate(this, this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate. With saved state, only the saved queue is used, so the
        // original target is not queued twice.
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
        launchDelegate.onRestarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records the stop so that a deferred launch requested afterwards waits for onRestart.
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
        // Finishing after the targets have started leaves them on top with the launch screen gone
        // from the back stack.
        finish();
    }
}
