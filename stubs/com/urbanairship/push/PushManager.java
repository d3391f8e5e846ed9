/*
 * Stand-in for the Urban Airship SDK (not served): the push settings and tags the app sets, this
 * device's channel id (made here once and kept in preferences) and the named user. A push handed to
 * GcmPushReceiver is shown through the app's notification factory and reported to the app's
 * BaseIntentReceiver subclasses (manifest receivers for the actions below, in the app's package);
 * tapping or dismissing the notification is reported to them the same way.
 */
package com.urbanairship.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.urbanairship.push.notifications.NotificationFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {

    public static final String ACTION_CHANNEL_UPDATED = "com.urbanairship.push.CHANNEL_UPDATED";
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    public static final String ACTION_NOTIFICATION_DISMISSED = "com.urbanairship.push.DISMISSED";

    public static final String EXTRA_CHANNEL_ID = "com.urbanairship.push.EXTRA_CHANNEL_ID";
    public static final String EXTRA_PUSH_MESSAGE_BUNDLE = "com.urbanairship.push.EXTRA_PUSH_MESSAGE_BUNDLE";
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_BUTTON_ID = "com.urbanairship.push.EXTRA_NOTIFICATION_BUTTON_ID";
    public static final String EXTRA_NOTIFICATION_BUTTON_FOREGROUND = "com.urbanairship.push.EXTRA_NOTIFICATION_BUTTON_FOREGROUND";

    private static final String TAG = "UAirship";
    private static final String PREFERENCES = "com.urbanairship.push";
    private static final String KEY_CHANNEL_ID = "channelId";

    private final Context context;
    private final NamedUser namedUser = new NamedUser();
    private NotificationFactory notificationFactory;
    private boolean pushEnabled = true;
    private boolean userNotificationsEnabled;
    private boolean soundEnabled = true;
    private boolean vibrateEnabled = true;
    private Set<String> tags = Collections.emptySet();
    private String channelId;

    public PushManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Gives this device its channel id (the same one as last time if there was one) and tells the
     * app's receivers.
     */
    public void registerChannel() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String id = preferences.getString(KEY_CHANNEL_ID, null);
        if (id == null) {
            // The id is random and kept in preferences, whereas the SDK gets its channel id from
            // its server.
            id = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_CHANNEL_ID, id).apply();
        }
        channelId = id;
        Log.i(TAG, "Channel registered: " + id);
        context.sendBroadcast(appIntent(ACTION_CHANNEL_UPDATED).putExtra(EXTRA_CHANNEL_ID, id));
    }

    public void setNotificationFactory(NotificationFactory factory) {
        notificationFactory = factory;
    }

    /**
     * These settings live only in memory here, so they reset on each start; the SDK saves them and
     * updates the channel.
     */
    public void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public void setVibrateEnabled(boolean enabled) {
        vibrateEnabled = enabled;
    }

    /**
     * Replaces all tags of this device.
     */
    public synchronized void setTags(Set<String> tags) {
        // The tags stay on the device here; the SDK sends them with the channel registration.
        this.tags = tags == null ? Collections.<String>emptySet() : new HashSet<String>(tags);
        Log.i(TAG, "Tags set: " + this.tags);
    }

    public synchronized Set<String> getTags() {
        return Collections.unmodifiableSet(tags);
    }

    public String getChannelId() {
        return channelId;
    }

    public NamedUser getNamedUser() {
        return namedUser;
    }

    /**
     * A push with alert text is shown (while user notifications are on and the factory makes one)
     * and reported with its notification id; any other push is reported as a background push.
     * Nothing happens while push is off.
     */
    void deliverPush(PushMessage message) {
        if (!pushEnabled) {
            Log.i(TAG, "Push is disabled, dropping " + message);
            return;
        }
        Intent received = appIntent(ACTION_PUSH_RECEIVED)
                .putExtra(EXTRA_PUSH_MESSAGE_BUNDLE, message.getPushBundle());
        Notification notification = null;
        int id = 0;
        if (userNotificationsEnabled && notificationFactory != null) {
            id = notificationFactory.getNextId(message);
            notification = notificationFactory.createNotification(message, id);
        }
        if (notification != null) {
            if (!soundEnabled) {
                notification.sound = null;
                notification.defaults &= ~Notification.DEFAULT_SOUND;
            }
            if (!vibrateEnabled) {
                notification.vibrate = null;
                notification.defaults &= ~Notification.DEFAULT_VIBRATE;
            }
            if (notification.contentIntent == null) {
                notification.contentIntent = PendingIntent.getBroadcast(context, id,
                        messageIntent(ACTION_NOTIFICATION_OPENED, message, id), PendingIntent.FLAG_UPDATE_CURRENT);
            }
            if (notification.deleteIntent == null) {
                notification.deleteIntent = PendingIntent.getBroadcast(context, id,
                        messageIntent(ACTION_NOTIFICATION_DISMISSED, message, id), PendingIntent.FLAG_UPDATE_CURRENT);
            }
            android.app.NotificationManager manager =
                    (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(id, notification);
            received.putExtra(EXTRA_NOTIFICATION_ID, id);
        }
        context.sendBroadcast(received);
    }

    private Intent messageIntent(String action, PushMessage message, int notificationId) {
        return appIntent(action)
                .putExtra(EXTRA_PUSH_MESSAGE_BUNDLE, message.getPushBundle())
                .putExtra(EXTRA_NOTIFICATION_ID, notificationId);
    }

    private Intent appIntent(String action) {
        return new Intent(action).setPackage(context.getPackageName());
    }
}
