package com.garlavo.app.core.notification;

import com.garlavo.notification.bean.impl.GameNotification;
import com.garlavo.notification.bean.impl.TeamNotification;

/**
 * What the alert list rows change: removing a followed team or game and saving the settings, passed
 * to the app's notification service.
 */
public class AlertsManager {

    private static AlertsManager instance;

    /**
     * Created on the first call and kept for the process; the private constructor leaves this the
     * only way in.
     */
    public static AlertsManager getInstance() {
        if (instance == null) {
            instance = new AlertsManager();
        }
        return instance;
    }

    private AlertsManager() {
    }

    public boolean removeGameNotification(GameNotification notification) {
        // The result is the notification service's; this class keeps no state of its own.
        return AirshipBaseApplication.getNotificationManager().removeGame(notification);
    }

    public boolean removeTeamNotification(TeamNotification notification) {
        return AirshipBaseApplication.getNotificationManager().removeTeam(notification);
    }

    /**
     * Stores the alert settings and sends them to the push service as tags.
     */
    public void save() {
        AirshipBaseApplication.getNotificationManager().refresh();
    }
}
