package com.garlavo.notification.impl.airship;

import android.content.Context;
import android.content.Intent;

import com.garlavo.notification.NotificationService;
import com.garlavo.notification.impl.airship.config.AirshipLogger;
import com.garlavo.notification.log.Logger2;
import com.urbanairship.push.BaseIntentReceiver;
import com.urbanairship.push.PushMessage;

public class AirShipNotificationReceiver extends BaseIntentReceiver {
    private static Logger2 logger;

    /**
     * Created lazily on first use and shared by all instances; the unsynchronized check can build
     * more than one logger if called from several threads at once.
     */
    private static Logger2 getLogger() {
        if (logger == null) {
            logger = new AirshipLogger("AirShipNotificationReceiver");
        }
        return logger;
    }

    /**
     * Called when a channel registration updates.
     */
    @Override
    protected void onChannelRegistrationSucceeded(Context context, String channelId) {
        getLogger().info("Channel registration updated. Channel Id:{}", channelId);
    }

    /**
     * Called when a channel registration fails.
     */
    @Override
    protected void onChannelRegistrationFailed(Context context) {
        getLogger().warn("Channel registration failed.");
    }

    /**
     * Called when a push is received.
     */
    @Override
    protected void onPushReceived(Context context, PushMessage message, int notificationId) {
        // The alert may be null for a push without alert text; it is only logged.
        getLogger().info("Received push notification. [Alert:{}, Notification ID:{}", message.getAlert(), notificationId);
    }

    /**
     * Called when a push is received in the background.
     */
    @Override
    protected void onBackgroundPushReceived(Context context, PushMessage message) {
        getLogger().info("Received background push. message:{}", message);
    }

    /**
     * Called when a notification is opened; starts the target activity from the config.
     *
     * @return <code>True</code> if the target activity was started, <code>false</code> otherwise.
     */
    @Override
    protected boolean onNotificationOpened(Context context, PushMessage message, int notificationId) {
        // Both null cases, an absent notification service or a config with no target activity, end
        // in the same false return and warning.
        getLogger().info("On notification opened. [message:{}, notificationId:{}", message, notificationId);
        Class target = null;
        NotificationService notificationService = AirshipNotificationManager.getNotificationManager();
        if (notificationService != null) {
            target = notificationService.getConfig().getTargetActivity();
        }
        // Returning false leaves the open unhandled by this receiver, so no activity is started
        // here.
        if (target == null) {
            getLogger().warn("There is no target activity defined in config.");
            return false;
        } else {
            Intent startIntent = new Intent(context, target);
            // NEW_TASK is required because the context here is a receiver context, not an
            // activity; SINGLE_TOP reuses the target if it is already on top instead of stacking a
            // copy.
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(startIntent);
            return true;
        }

    }

    /**
     * Called when a notification action button is clicked.
     *
     * @return always <code>false</code>.
     */
    @Override
    protected boolean onNotificationActionOpened(Context context, PushMessage message, int notificationId, String buttonId, boolean isForeground) {
        getLogger().info("User clicked notification action button. Alert:{}", message.getAlert());
        // Returning false for every button marks the click as not consumed here, whatever the
        // button id or foreground flag.
        return false;
    }

    /**
     * Called when a notification is dismissed.
     */
    @Override
    protected void onNotificationDismissed(Context context, PushMessage message, int notificationId) {
        getLogger().info("Notification dismissed. [Alert:{}, Notification ID:{}]", message.getAlert(), notificationId);
    }

}
