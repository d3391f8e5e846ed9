/*
 * Launches the app through AppHost against the backend reachable as host.backend, and checks the
 * first screens. On success that means the main activity's page fragment and menu. When the
 * backend is stopped, sends a greeting or reports geo-blocking, it means the splash's dialogs.
 * Each test creates its own host and tearDown stops it; backend fields are changed between
 * AppHost.start and launch so the splash sees them. Menu items are driven by finding their row's
 * text inside the menu view and clicking it, and page reads the fragment in R.id.fragment_page.
 */
package com.garlavo.app.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.garlavo.app.template.ui.activity.impl.MainActivity;
import com.garlavo.app.template.ui.activity.impl.SplashActivity;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start of the app against the backend stand-in: launch, splash, the main screen and its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Set by each test; tearDown tolerates null when a test fails before starting a host.
     */
    private AppHost host;

    @After
    public void tearDown() {
        if (host != null) {
            host.stop();
        }
    }

    private Fragment page(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_page);
    }

    /** Cold start reaches the main screen with the stand-in's menu; each menu item opens its page. */
    @Test
    public void startShowsMainScreenAndMenuItemsSwitchPages() throws Exception {
        host = AppHost.start(0);
        Activity main = host.launch(null);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        assertEquals("HomeFragment", page(main).getClass().getSimpleName());
        assertTrue(host.screenText(main), host.screenText(main).contains("North City"));
        // openMenu returns the menu's text; Sign in and Alerts are not checked here but are
        // clicked in the walk below.
        String text = host.openMenu(main);
        for (String title : new String[]{"Home", "Schedule", "News", "Highlights", "Standings", "Settings"}) {
            assertTrue(title + " in\n" + text, text.contains(title));
        }

        // Pairs of menu title and expected page fragment class name; Home is last, so the walk
        // also checks returning to the start page from another page.
        String[][] items = {{"Schedule", "ScheduleMasterFragment"}, {"News", "NewsFragment"},
                {"Highlights", "HighlightsMasterFragment"}, {"Standings", "StandingsMasterFragment"},
                {"Sign in", "MvpdSignInMasterFragment"}, {"Alerts", "TigoAlertsFragment"},
                {"Settings", "SettingsFragment"}, {"Home", "HomeFragment"}};
        for (String[] item : items) {
            // The menu is opened again before each item so its rows can be found whatever the
            // previous click did to the drawer.
            host.openMenu(main);
            View row = AppHost.findText(main.findViewById(R.id.fragment_menu_master), item[0]);
            assertNotNull(item[0], row);
            AppHost.click(row);
            // runUntil gets no activity class and a 2000 ms bound, giving the page switch time to
            // finish before the comparison.
            host.runUntil(null, 2000);
            assertEquals(item[0], item[1], page(main).getClass().getSimpleName());
        }
    }

    /** Without the backend the splash shows the offline message; dismissing it ends the app. */
    @Test
    public void offlineDialogFinishesTheApp() throws Exception {
        host = AppHost.start(0);
        // The backend is stopped after the host starts but before launch, so the splash's first
        // requests get no answer.
        host.backend.stop();
        Activity shown = host.launch(null);
        assertTrue(String.valueOf(shown), shown instanceof SplashActivity);
        Dialog dialog = host.dialog();
        assertNotNull(dialog);
        assertTrue(host.screenText(shown), host.screenText(shown).contains("The service can't be reached"));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work queued by the click, so the activity is already
        // finishing when checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown.isFinishing());
    }

    /** The configuration's greeting and check games' geo-block each stop the splash with their dialog. */
    @Test
    public void greetingAndGeoBlockDialogs() throws Exception {
        host = AppHost.start(0);
        // Set before launch so the configuration the splash loads carries the greeting.
        host.backend.greeting = "Welcome to the new season";
        Activity shown = host.launch(null);
        assertTrue(String.valueOf(shown), shown instanceof SplashActivity);
        assertNotNull(host.dialog());
        assertTrue(host.screenText(shown), host.screenText(shown).contains("Welcome to the new season"));
        ((AlertDialog) host.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dismissing the greeting lets the splash go on; runUntil waits up to 20000 ms for
        // MainActivity and returns it.
        assertTrue(host.runUntil(MainActivity.class, 20000) instanceof MainActivity);
    }

    @Test
    public void geoBlockedDialog() throws Exception {
        host = AppHost.start(0);
        // Only the dialog's presence is checked here, not its text or what dismissing it does.
        host.backend.geoBlocked = true;
        Activity shown = host.launch(null);
        assertTrue(String.valueOf(shown), shown instanceof SplashActivity);
        assertNotNull(host.dialog());
    }
}
