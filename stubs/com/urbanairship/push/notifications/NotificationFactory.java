/*
 * Stand-in for the Urban Airship SDK (not served): makes the notification shown for a push, and the
 * id it is shown under.
 */
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;

import com.urbanairship.push.PushMessage;

public abstract class NotificationFactory {

    private final Context context;

    public NotificationFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /**
     * @return the notification, or null to show none for this push.
     */
    public abstract Notification createNotification(PushMessage message, int notificationId);

    public abstract int getNextId(PushMessage message);
}
