/*
 * Keeps three counters of activities inside each pair of lifecycle callbacks and turns the first
 * entry and last exit of each pair into overridable hooks, all empty here. onCreated and
 * onDestroyed drive startCount with onFirstStart and onLastStop, onStarted and onStopped drive
 * resumeCount with onFirstResume and onLastPause, and onResumed and onPaused drive visibleCount
 * with onFirstVisible and onLastHidden.
 */
package com.garlavo.app.core.util;

import android.app.Activity;
import android.os.Bundle;

import com.garlavo.engine.application.lifecycle.ActivityLifecycle;

public class ActivityLifecycleCounter implements ActivityLifecycle.Callbacks {
    private int startCount;
    private int resumeCount;
    private int visibleCount;

    @Override
    public void onCreated(Activity activity, Bundle savedInstanceState) {
        // The hook runs before the increment here and after the decrement on the way down, so both
        // fire at zero; the counts hold only if every exit callback follows a matching entry.
        if(startCount == 0) {
            onFirstStart(activity, savedInstanceState);
        }
        startCount++;
    }

    @Override
    public void onDestroyed(Activity activity) {
        startCount--;
        if(startCount == 0) {
            onLastStop(activity);
        }
    }

    public void onFirstStart(Activity activity, Bundle savedInstanceState) {

    }

    public void onLastStop(Activity activity) {

    }

    @Override
    public void onStarted(Activity activity) {
        if(resumeCount == 0) {
            onFirstResume(activity);
        }
        resumeCount++;
    }

    @Override
    public void onStopped(Activity activity) {
        resumeCount--;
        if(resumeCount == 0) {
            onLastPause(activity);
        }
    }

    public void onFirstResume(Activity activity) {

    }

    public void onLastPause(Activity activity) {

    }

    @Override
    public void onResumed(Activity activity) {
        if(visibleCount == 0) {
            onFirstVisible(activity);
        }
        visibleCount++;
    }

    @Override
    public void onPaused(Activity activity) {
        visibleCount--;
        if(visibleCount == 0) {
            onLastHidden(activity);
        }
    }

    public void onFirstVisible(Activity activity) {

    }

    public void onLastHidden(Activity activity) {

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }
}
