/*
 * Stand-in for the Urban Airship SDK (not served): a plain notification for a push with alert text:
 * the push title (else the app's label) over the alert, with the icons and accent colour set here,
 * default sound and vibration, cancelled when tapped. Each push gets a new id.
 */
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.urbanairship.push.PushMessage;

import java.util.concurrent.atomic.AtomicInteger;

public class DefaultNotificationFactory extends NotificationFactory {

    private static final AtomicInteger nextId = new AtomicInteger(1000);

    private int smallIconId;
    private int largeIcon;
    private int color;

    public DefaultNotificationFactory(Context context) {
        super(context);
        smallIconId = context.getApplicationInfo().icon;
    }

    public void setSmallIconId(int smallIconId) {
        this.smallIconId = smallIconId;
    }

    public void setLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public Notification createNotification(PushMessage message, int notificationId) {
        String alert = message.getAlert();
        if (TextUtils.isEmpty(alert)) {
            return null;
        }
        Context context = getContext();
        String title = message.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        }
        // Only the push's title and alert are used here, and the big-text style is always applied;
        // the SDK's default factory also applies a style and interactive buttons that the push
        // itself defines.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(alert)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(alert))
                .setSmallIcon(smallIconId)
                .setColor(color)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        Bitmap largeBitmap = loadLargeIcon(context.getResources());
        if (largeBitmap != null) {
            builder.setLargeIcon(largeBitmap);
        }
        return builder.build();
    }

    private Bitmap loadLargeIcon(Resources resources) {
        if (largeIcon == 0) {
            return null;
        }
        try {
            return BitmapFactory.decodeResource(resources, largeIcon);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    @Override
    public int getNextId(PushMessage message) {
        return nextId.getAndIncrement();
    }
}
