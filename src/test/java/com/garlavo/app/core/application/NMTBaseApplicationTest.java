/*
 * Tests run under NMTBaseApplication. The first checks that startup leaves APIManager.getDefault()
 * non-null. The second starts a launch activity with a target intent in an extra, then checks that
 * the target is the next activity started and that the launcher is finishing.
 */
package com.garlavo.app.core.application;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.engine.ui.activity.BaseLaunchActionBarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The core application with its own generated component, and the action-bar launch screen it can
 * start with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NMTBaseApplication.class)
public class NMTBaseApplicationTest {

    /** A launch screen that launches its queue once created, as the splash does after its steps. */
    public static class Launcher extends BaseLaunchActionBarActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Set right after the base onCreate because the test calls only create(). The target
            // must therefore be started within this lifecycle step.
            setLaunchDeferred(false);
        }
    }

    @Test
    public void startInjectsTheServiceManager() {
        assertNotNull(APIManager.getDefault());
    }

    @Test
    public void actionBarLaunchScreenStartsItsTargetAndFinishes() {
        // filterEquals compares action, data, type, component and categories but not extras, so
        // the check turns on the view action and this URI.
        Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse("garlavosports://news?newsId=502"));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), Launcher.class)
                .putExtra("com.garlavo.framework.intent.extra.LAUNCH_TARGET", target);
        Launcher launcher = Robolectric.buildActivity(Launcher.class, start).create().get();
        assertTrue(target.filterEquals(shadowOf(launcher).getNextStartedActivity()));
        assertTrue(launcher.isFinishing());
    }
}
