/*
 * Tests the push alert module on the Airship library. Team alert switches are saved, become push
 * tags and survive a simulated process restart. A push broadcast shows a notification whose tap
 * starts the module's target activity. The alert config parser keeps alerts with mistyped values,
 * and the file data provider reads back what it wrote. The tests share static singletons:
 * restartProcess clears their fields by reflection so that the next startPush builds a fresh
 * Airship and notification service while stored preferences stay. idleUntil pumps the main looper
 * until an asynchronous callback sets a flag.
 */
package com.garlavo.app.core.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.garlavo.engine.application.AppModule;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.notification.NotificationService;
import com.garlavo.notification.bean.AlertConfig;
import com.garlavo.notification.bean.impl.Alert;
import com.garlavo.notification.bean.impl.TeamNotification;
import com.garlavo.notification.impl.airship.AirShipNotificationReceiver;
import com.garlavo.notification.impl.airship.AirshipNotificationManager;
import com.garlavo.notification.impl.airship.config.AlertConfigLoader;
import com.garlavo.notification.provider.DataProvider;
import com.garlavo.notification.provider.FileDataProvider;
import com.urbanairship.UAirship;
import com.urbanairship.push.GcmPushReceiver;
import com.urbanairship.push.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushAlertsTest {

    /**
     * Set in setUp before restartProcess, so each test starts with no Airship or notification
     * service instance.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        restartProcess();
    }

    @Test
    public void teamAlertsAreStoredAndBecomePushTags() throws Exception {
        // startPush has to run first, because getNotificationManager reads the service that the
        // module's initialization creates.
        startPush();
        NotificationService service = AirshipBaseApplication.getNotificationManager();
        assertTrue(service.addTeam(new TeamNotification("t1", "Lions", "LIO")));
        // team alerts from notification_airship.json: game start (on), score change (off), final score (on)
        Alert[] alerts = service.getAlerts("t1");
        assertEquals(3, alerts.length);
        alerts[1].switchOn(true);
        alerts[2].switchOn(false);
        // Saving stores the switches and, as the next assertion shows, also updates the push tags.
        AlertsManager.getInstance().save();

        // breaking_news is the global alert, game start is on by default and score was just turned
        // on. Final score was turned off, so its tag is missing.
        assertEquals(new HashSet<>(Arrays.asList("breaking_news", "team_LIO_game_start", "team_LIO_score")),
                UAirship.shared().getPushManager().getTags());

        // A simulated restart: the switches and tags below can only come back from what save
        // stored.
        restartProcess();
        startPush();
        service = AirshipBaseApplication.getNotificationManager();
        assertTrue(service.hasTeam("t1"));
        alerts = service.getAlerts("t1");
        assertTrue(alerts[1].isSwitchOn());
        assertFalse(alerts[2].isSwitchOn());
        assertEquals(new HashSet<>(Arrays.asList("breaking_news", "team_LIO_game_start", "team_LIO_score")),
                UAirship.shared().getPushManager().getTags());

        // a team removed (as the launch's sync does for teams that left the feed) loses its tags
        com.garlavo.app.core.push.NotificationManager.getInstance().removeTeamNotification(
                com.garlavo.app.core.push.NotificationManager.getInstance().getTeamNotifications()[0]);
        // The removal takes effect on the push tags only once save runs.
        com.garlavo.app.core.push.NotificationManager.getInstance().save();
        // With the team gone, only the global breaking_news tag is left.
        assertEquals(new HashSet<>(Arrays.asList("breaking_news")), UAirship.shared().getPushManager().getTags());
    }

    @Test
    public void pushShowsNotificationThatOpensTheTargetActivity() throws Exception {
        startPush();
        // the notification module's own receiver (IntentReceiver, the template's, waits on the
        // launch activity compiling)
        IntentFilter filter = new IntentFilter(PushManager.ACTION_PUSH_RECEIVED);
        // One receiver handles both the incoming push and the tap on its notification.
        filter.addAction(PushManager.ACTION_NOTIFICATION_OPENED);
        app.registerReceiver(new AirShipNotificationReceiver(), filter);

        // setPackage makes the broadcast go to this app's package. The alert extra becomes the
        // notification text, and gameId rides along in the payload.
        Intent push = new Intent(GcmPushReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra("com.urbanairship.push.ALERT", "Lions vs Tigers starts now")
                .putExtra("gameId", "g42");
        app.sendBroadcast(push);
        // Broadcasts are delivered through the main looper, so nothing is received until it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowNotificationManager notifications = shadowOf(
                (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        List<Notification> shown = notifications.getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Lions vs Tigers starts now",
                String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));

        // Sending the content intent stands for the user's tap. The opened broadcast it leads to
        // is processed by the next idle.
        shown.get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(TargetActivity.class.getName(), started.getComponent().getClassName());
    }

    /** The activity the app's push module names as its target. */
    public static class TargetActivity extends Activity {
    }

    /**
     * Starts the push module the way the app's module list does and waits until the service has
     * read its stored data and Airship is ready.
     */
    private void startPush() throws Exception {
        // the configuration module comes first in the app's module list; the device token goes there
        AppModule.ModuleRegistry.register("lib.manager.configuration", new ConfigManager());
        // A one-element array, because the anonymous subclass can only write to an effectively
        // final local.
        final boolean[] ready = new boolean[1];
        // The subclass names TargetActivity as the activity a tap opens, and it raises the ready
        // flag once the base onInitialized has run.
        AirshipBaseApplication module = new AirshipBaseApplication() {
            @Override
            protected Class<?> getTargetActivity() {
                return TargetActivity.class;
            }

            @Override
            public void onInitialized() {
                super.onInitialized();
                ready[0] = true;
            }
        };
        // Initialization completes asynchronously, so the method waits for onInitialized before
        // the test touches the service.
        module.onInit(app);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ready[0];
            }
        });
    }

    /**
     * What a new process starts with: no airship in flight and no notification service yet; the
     * stored preferences stay.
     */
    private static void restartProcess() throws Exception {
        // All four fields are private statics, so reflection is the only way to clear them. A null
        // sharedAirship with both flags false lets the next takeoff start from scratch.
        setStatic(UAirship.class, "flying", false);
        setStatic(UAirship.class, "takingOff", false);
        setStatic(UAirship.class, "sharedAirship", null);
        setStatic(AirshipNotificationManager.class, "instance", null);
    }

    @Test
    public void alertConfigKeepsAnAlertWhoseValueHasAnotherType() {
        // a JSON null name and a number where a boolean goes leave those fields at their defaults
        AlertConfig config = AlertConfigLoader.parseConfig("{\"sections\":[{\"name\":\"Alerts\",\"type\":\"globalAlert\"}],"
                + "\"globalAlert\":[{\"type\":\"breakingNews\",\"name\":null,\"enabled\":true,\"isDefaultOn\":1,"
                + "\"tags\":[\"breaking_news\"]}]}");
        Alert[] alerts = config.getGlobalAlert();
        assertEquals(1, alerts.length);
        assertEquals("breakingNews", alerts[0].getType());
        // A numeric 1 where a boolean is expected leaves isDefaultOn at false, and the rest of the
        // alert is still parsed.
        assertFalse(alerts[0].isDefaultOn());
        assertEquals("breaking_news", alerts[0].getTags()[0]);
    }

    @Test
    public void fileDataProviderReadsBackWhatItWrote() throws Exception {
        FileDataProvider provider = new FileDataProvider(new File(app.getFilesDir(), "alerts.dat"));
        // One slot for each callback; null means the callback has not been called yet.
        final Object[] result = new Object[2];
        provider.writeData("team_LIO_score", new DataProvider.WriteListener() {
            @Override
            public void onWritten(boolean success) {
                result[0] = success;
            }
        });
        // The write reports back asynchronously, so the read starts only after success is known.
        idleUntil(() -> result[0] != null);
        assertEquals(Boolean.TRUE, result[0]);
        provider.readData(new DataProvider.ReadListener() {
            @Override
            public void onRead(Object data) {
                result[1] = data;
            }
        });
        idleUntil(() -> result[1] != null);
        assertEquals("team_LIO_score", result[1]);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // The fields are private, so they have to be made accessible before set. The null target
        // works because each field is static.
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        // A 10-second deadline; fail throws AssertionError, which ends the loop.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before each check runs callbacks posted to the main looper. The sleep gives
            // background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }
}
