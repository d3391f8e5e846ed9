/*
 * Base activity that hooks cast control into the activity lifecycle, runs dependency injection on
 * creation, and swaps the common video controller for the app's own controller during layout
 * inflation. The cast manager is fetched once in create and then receives pause, resume and volume
 * key events, each guarded by a null check. Advertisement callbacks either open the target URL
 * through WebLauncher or finish the activity.
 */
package com.garlavo.app.core.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.garlavo.android.chromecast.NLCastManager;
import com.garlavo.app.core.application.NMTBaseApplication;
import com.garlavo.app.core.application.manager.impl.ChromecastManager;
import com.garlavo.app.core.helpers.WebLauncher;
import com.garlavo.app.core.ui.fragment.AdvertisementAware;
import com.garlavo.app.core.ui.widget.media.NMTVideoController;
import com.garlavo.app.core.util.TargetSpec;
import com.garlavo.engine.ui.activity.BaseActionBarActivity;
import com.garlavo.media.control.impl.CommonVideoController;

public class NMTBaseActivity extends BaseActionBarActivity implements AdvertisementAware.Callback {

    protected NLCastManager castManager;

    @Override
    public void create(Bundle savedInstanceState) {
        super.create(savedInstanceState);
        // May be null; the lifecycle and key handlers below then skip cast work.
        castManager = ChromecastManager.getInstance().getCastManager();
        inject(this);
    }

    public <T> T inject(T object) {
        // Delegates to the application with this activity's loader state and ticket; the cast
        // requires the application object to be an NMTBaseApplication.
        return ((NMTBaseApplication) getApplication()).injectWith(object, getLoaderState(), getTicket());
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Inflation calls this for each tag; a match on the fully qualified class name builds the
        // NMT controller with the same attributes instead.
        if (CommonVideoController.class.getName().equals(name)) {
            return new NMTVideoController(context, attrs);
        }
        return super.onCreateView(name, context, attrs);
    }

    @TargetApi(11)
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (CommonVideoController.class.getName().equals(name)) {
            return new NMTVideoController(context, attrs);
        } else {
            return super.onCreateView(parent, name, context, attrs);
        }
    }

    @Override
    public void onAdvertisementReady(TargetSpec targetSpec) {
        WebLauncher.openUrl(this, targetSpec.getUrl());
    }

    @Override
    public void onFragmentReady(Fragment fragment) {
        finish();
    }

    @Override
    protected void onPause() {
        // The cast manager pauses before the superclass pause, while onResume resumes it only
        // after the superclass resume.
        if (castManager != null)
            castManager.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (castManager != null)
            castManager.onResume(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return (castManager != null && castManager.dispatchVolumeKeyEvent(event)) || super.dispatchKeyEvent(event);

    }
}
