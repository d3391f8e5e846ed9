package com.garlavo.app.template.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ExpandableListView;

import com.garlavo.app.core.notification.AirshipBaseApplication;
import com.garlavo.app.template.AppHost;
import com.garlavo.app.template.R;
import com.garlavo.app.template.ui.activity.impl.MainActivity;
import com.garlavo.notification.bean.impl.TeamNotification;
import com.garlavo.notification.impl.airship.AirshipNotificationManager;
import com.urbanairship.UAirship;
import com.urbanairship.push.GcmPushReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Team alerts set on the app's alert screens and a pushed game alert, from the app's start against the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAlertsUiTest {

    private AppHost host;

    /** Each test is a new process (the push SDK's statics would otherwise still hold an earlier test's app). */
    @Before
    public void newProcess() throws Exception {
        startProcess();
    }

    @After
    public void tearDown() {
        if (host != null) {
            host.stop();
        }
    }

    /**
     * Menu "Alerts" -> add team -> North City; the team's alert screen switches its score alert on. The alerts are
     * push tags, and after a restart they still are, while a stored team that the leagues feed no longer has is
     * dropped by the launch.
     */
    @Test
    public void teamAlertsSetOnTheAlertsScreenSurviveARestartAsPushTags() throws Exception {
        host = AppHost.start(0);
        Activity main = host.launch(null);
        openAlerts(main);

        // shown() only matches visible views, so a copy of the same id on a hidden page is not
        // picked.
        AppHost.click(shown(main.getWindow().getDecorView(), R.id.item_alerts_add_team));
        host.runUntil(null, 1000);
        assertEquals("TigoTeamsFragment", page(main).getClass().getSimpleName());
        ExpandableListView leagues = (ExpandableListView) shown(main.getWindow().getDecorView(), R.id.list);
        leagues.expandGroup(0);
        host.runUntil(null, 500);
        AppHost.click(AppHost.findText(leagues, "North City"));
        host.runUntil(null, 500);
        // Adding the team switches on its game start and final alerts; breaking_news is there from
        // the start.
        assertEquals(new HashSet<>(Arrays.asList("breaking_news", "team_NOR_game_start", "team_NOR_final")),
                UAirship.shared().getPushManager().getTags());

        // Back leaves the teams page for the alerts list.
        main.onBackPressed();
        host.runUntil(null, 1000);
        assertEquals("TigoAlertsFragment", page(main).getClass().getSimpleName());
        // The team's row takes touches, so it is tapped rather than clicked.
        tap(AppHost.findText(main.findViewById(R.id.fragment_page), "North City"));
        host.runUntil(null, 1000);
        assertEquals("TeamAlertsFragment", page(main).getClass().getSimpleName());
        String text = host.screenText(main);
        assertTrue(text, text.contains("North City"));
        // game start (on), score change (off), final score (on): the score alert goes on
        ViewGroup content = (ViewGroup) shown(main.findViewById(R.id.fragment_page), R.id.item_alerts_content);
        ((Checkable) content.getChildAt(1).findViewById(R.id.item_alerts_switch)).toggle();
        // Child 1 is the score change row; toggling it adds team_NOR_score.
        host.runUntil(null, 500);
        assertEquals(new HashSet<>(Arrays.asList("breaking_news", "team_NOR_game_start", "team_NOR_score",
                "team_NOR_final")), UAirship.shared().getPushManager().getTags());

        // a team followed earlier that has since left the leagues feed
        AirshipBaseApplication.getNotificationManager().addTeam(new TeamNotification("99", "Old Town", "OLD"));
        // refresh turns the stored teams into tags at once, so the old team's tags exist before
        // the restart.
        AirshipBaseApplication.getNotificationManager().refresh();
        assertTrue(UAirship.shared().getPushManager().getTags().contains("team_OLD_game_start"));

        // After this, the push SDK and the notification manager are rebuilt from what was stored.
        restart();
        main = host.launch(null);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        // The launch drops the OLD tags because the leagues feed no longer has that team; the
        // three NOR tags stay.
        assertEquals(new HashSet<>(Arrays.asList("breaking_news", "team_NOR_game_start", "team_NOR_score",
                "team_NOR_final")), UAirship.shared().getPushManager().getTags());
        openAlerts(main);
        text = host.screenText(main);
        assertTrue(text, text.contains("North City"));
        assertFalse(text, text.contains("Old Town"));
    }

    /** A pushed game alert shows a notification; tapping it opens the Schedule at that game. */
    @Test
    public void pushedGameAlertShowsAndOpensTheGame() throws Exception {
        host = AppHost.start(0);
        host.launch(null);
        Application app = RuntimeEnvironment.getApplication();

        // The broadcast is limited to the app's package. gameId 1003 is the Harbour Town v Hills
        // FC game checked after the tap.
        app.sendBroadcast(new Intent(GcmPushReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra("com.urbanairship.push.ALERT", "Harbour Town v Hills FC starts soon")
                .putExtra("gameId", "1003"));
        // Runs the receiver's work before the notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf((android.app.NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification: the push shows once.
        assertEquals(1, shown.size());
        assertEquals("Harbour Town v Hills FC starts soon",
                String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));

        // the tap goes to the app's IntentReceiver, which opens the game's deep link through LaunchDispatcherActivity
        shown.get(0).contentIntent.send();
        // Returns the activity on top after up to 3000 ms.
        Activity top = host.runUntil(null, 3000);
        assertTrue(String.valueOf(top), top instanceof MainActivity);
        assertEquals("ScheduleMasterFragment", page(top).getClass().getSimpleName());
        String text = host.screenText(top);
        assertTrue(text, text.contains("Harbour Town") && text.contains("Hills FC"));
    }

    private void openAlerts(Activity main) {
        host.openPage(main, "Alerts");
        host.runUntil(null, 1500);
        assertEquals("TigoAlertsFragment", page(main).getClass().getSimpleName());
    }

    /**
     * A new process: the push SDK and the notification service start anew from what was stored, the app's modules
     * are set up again and the backend is started again.
     */
    private void restart() throws Exception {
        // Order: stop the old host, reset the statics, then start a host and backend anew.
        host.stop();
        startProcess();
        host = AppHost.start(0);
    }

    private static void startProcess() throws Exception {
        // Clearing these statics lets UAirship take off again and AirshipNotificationManager be
        // made anew on the next onCreate; otherwise an earlier test's instances would be kept. The
        // fields are found by name, so renaming them in the SDK makes this throw
        // NoSuchFieldException.
        setStatic(UAirship.class, "flying", false);
        setStatic(UAirship.class, "takingOff", false);
        setStatic(UAirship.class, "sharedAirship", null);
        setStatic(AirshipNotificationManager.class, "instance", null);
        // Runs the application's setup again, as a process start would.
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Fragment page(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_page);
    }

    /** A finger's tap on the view (rows that slide open take touches, not clicks). */
    private static void tap(View view) {
        // Climbs from the found text to the row layout with id item_alerts_indicator_menu_layout,
        // which receives the touch.
        while (!(view.getParent() instanceof View) || view.getId() != R.id.item_alerts_indicator_menu_layout) {
            view = (View) view.getParent();
        }
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at (5, 5) inside the row make the tap; idling then runs
        // what it posted.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown view under the given one with the given id. */
    private static View shown(View view, int id) {
        // An invisible view ends the search of its whole branch. The search is depth first and the
        // first match wins.
        if (view == null || !view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
