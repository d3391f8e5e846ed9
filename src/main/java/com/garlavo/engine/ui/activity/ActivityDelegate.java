/*
 * Gates activity creation on the application's started flag. If the app is ready, creation goes
 * ahead with the saved state or with a state handed over through the intent. Otherwise the
 * activity wraps its own intent, sends it to the launch action, and finishes. The host runs the
 * real lifecycle code, and destroy picks the host hook by the path create took, so create must run
 * before postCreate and destroy.
 */
package com.garlavo.engine.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garlavo.engine.application.config2.CacheManager;

public class ActivityDelegate {

    private final Activity activity;
    private final ActivityHost host;
    private boolean redirected;
    /**
     * The state chosen in create, kept until postCreate so that a state recovered from the intent
     * also reaches onRestoreInstanceState.
     */
    private Bundle pendingState;

    public ActivityDelegate(Activity activity, ActivityHost host) {
        this.activity = activity;
        this.host = host;
    }

    protected void create(Bundle savedInstanceState) {
        //先判断是否启动成功后再走下一步
        if (CacheManager.getInstance().isStarted()) {
            // With no saved state, this picks up the state the redirect branch stored in the
            // target intent before the launch screen started this activity again.
            Bundle state = savedInstanceState;
            if (state == null) {
                state = activity
                        .getIntent()
                        .getBundleExtra("com.garlavo.framework.intent.extra.LAUNCH_TARGET_STATE");
            }
            this.pendingState = state;
            host.create(state);
        } else {
            Log.d("BaseActivityDelegate",
                    "Application has not been initialized, open the launch activity.");
            redirected = true;
            final Intent intent = activity
                    .getIntent();
            // Copying the current intent keeps its component and extras, so the launch screen can
            // start this same activity later. The saved state travels under the key the ready
            // branch reads.
            final Intent targetIntent = new Intent(intent);
            targetIntent
                    .putExtra("com.garlavo.framework.intent.extra.LAUNCH_TARGET_STATE", savedInstanceState);

            final Intent newIntent = new Intent();
            newIntent.setAction("com.garlavo.framework.intent.action.LAUNCH");
            newIntent.setPackage(activity.getPackageName());
            // SINGLE_TOP lets a launch activity already at the top receive this through
            // onNewIntent instead of as a new instance. setPackage limits resolution to this app.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            newIntent.putExtra("com.garlavo.framework.intent.extra.LAUNCH_TARGET",
                    targetIntent);
            activity.startActivity(newIntent);
            // Zero resources turn off the transition animation for the handover.
            activity.overridePendingTransition(0, 0);
            // The host still runs a bare super.onCreate, because the framework requires onCreate
            // to reach its base implementation even for an activity that finishes at once.
            host.showLaunch();
            activity.finish();
        }
    }

    protected void postCreate(Bundle savedInstanceState) {
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = pendingState;
        }
        // Cleared so the state is used only once.
        pendingState = null;
        if (bundle != null) {
            host.onRestoreInstanceState(bundle);
        }
        host.postCreate(bundle);
    }

    protected void destroy() {
        if (!redirected) {
            host.destroy();
        } else {
            host.destroyRedirected();
        }
    }

    public interface ActivityHost {

        void create(Bundle savedInstanceState);

        void postCreate(Bundle savedInstanceState);

        void destroy();

        void showLaunch();

        void destroyRedirected();

        void onRestoreInstanceState(Bundle savedInstanceState);
    }
}
