package com.garlavo.app.core.push;

import com.garlavo.app.core.notification.AirshipBaseApplication;
import com.garlavo.notification.bean.impl.TeamNotification;

/**
 * The followed teams as the launch sees them: it drops teams that left the leagues feed and saves,
 * through the app's notification service.
 */
public class NotificationManager {

    private static NotificationManager instance;

    /**
     * Created on first use; holds no state, and every call goes to the notification service of
     * AirshipBaseApplication.
     */
    public static NotificationManager getInstance() {
        if (instance == null) {
            instance = new NotificationManager();
        }
        return instance;
    }

    private NotificationManager() {
    }

    public TeamNotification[] getTeamNotifications() {
        // Returns what the service holds now; call save after removing teams so the change is
        // stored.
        return AirshipBaseApplication.getNotificationManager().getTeams();
    }

    public boolean removeTeamNotification(TeamNotification notification) {
        return AirshipBaseApplication.getNotificationManager().removeTeam(notification);
    }

    /**
     * Stores the followed teams and their alerts and sends them to the push service as tags.
     */
    public void save() {
        AirshipBaseApplication.getNotificationManager().refresh();
    }
}
