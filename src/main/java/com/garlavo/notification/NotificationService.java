/*
 * Declares the notification contract: initialize it with a context, a config and a callback,
 * manage teams and games, read global or per-id alerts, and register activities and change
 * listeners. Only method signatures appear here, so any order of calls or threading rules belong
 * to the implementations.
 */
package com.garlavo.notification;

import android.app.Activity;
import android.content.Context;

import com.garlavo.notification.bean.NotificationConfig;
import com.garlavo.notification.bean.impl.Alert;
import com.garlavo.notification.bean.impl.GameNotification;
import com.garlavo.notification.bean.impl.TeamNotification;

public interface NotificationService {
    public abstract void attachActivity(Activity activity);

    public abstract void notifyDataSetChanged();

    public abstract Alert[] getGlobalAlerts();

    public abstract Alert[] getAlerts(String id);

    public abstract NotificationConfig getConfig();

    public abstract TeamNotification[] getTeams();

    public abstract void initialize(Context context, NotificationConfig notificationConfig,
                                    InitCallback initCallback);

    public abstract boolean hasTeam(String id);

    public abstract boolean removeGame(GameNotification gameNotification);

    public abstract boolean addTeam(TeamNotification teamNotification);

    public abstract boolean removeTeam(TeamNotification teamNotification);

    public abstract void refresh();

    public abstract void registerActivity(Activity activity);

    public abstract void registerListener(ChangeListener changeListener);

    public abstract void unregisterActivity(Activity activity);

    public abstract void unregisterListener(ChangeListener changeListener);

    /**
     * Callback passed to initialize; its one method, onInitialized, takes no arguments.
     */
    public static interface InitCallback {
        public abstract void onInitialized();
    }

    /**
     * Listener added with registerListener and removed with unregisterListener; onChanged carries
     * no data, so a receiver has to query the service again.
     */
    public static interface ChangeListener {
        public abstract void onChanged();
    }
}
