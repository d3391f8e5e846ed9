/*
 * Builds its delegate service once from the given factory and forwards every NotificationService
 * call to it unchanged. Each call is logged with its arguments first, and for methods that return
 * something the result is logged after. The wrapper holds no state besides the delegate, so the
 * order and effects of calls are entirely the delegate's.
 */
package com.garlavo.notification.impl;

import android.app.Activity;
import android.content.Context;

import com.garlavo.notification.NotificationService;
import com.garlavo.notification.bean.NotificationConfig;
import com.garlavo.notification.bean.impl.Alert;
import com.garlavo.notification.bean.impl.GameNotification;
import com.garlavo.notification.bean.impl.TeamNotification;
import com.garlavo.notification.log.Logger2;
import com.garlavo.notification.log.NotificationLogger;

/**
 * a wrapper of the notification object that logs each call
 */
public class NotificationWrapper implements NotificationService {

    /**
     * Created lazily on first use and shared by all wrappers.
     */
    private static Logger2 logger;
    private static Logger2 getLogger(){
        if(logger == null){
            logger = new NotificationLogger(NotificationWrapper.class.getSimpleName());
        }
        return logger;
    }

    /**
     * Fixed at construction, and every method forwards to it.
     */
    private final NotificationService delegate;

    /**
     * The factory's createNotification is called exactly once here. The factory itself is only
     * logged, not kept.
     */
    public NotificationWrapper(NotificationFactory2 factory){
        delegate = factory.createNotification();
        getLogger().info("--> NotificationWrapper() created: [factory:{}]", factory);
    }

    @Override
    public void initialize(Context context, NotificationConfig config, InitCallback listener) {
        getLogger().info("-> init(appContext:{}, config:{}, listener:{})", context, config, listener);
        delegate.initialize(context, config, listener);
    }

    @Override
    public void registerActivity(Activity activity) {
        getLogger().info("-> onActivityCreate(activity:{})", activity);
        delegate.registerActivity(activity);
    }

    @Override
    public void unregisterActivity(Activity activity) {
        getLogger().info("-> onActivityStart(activity:{})", activity);
        delegate.unregisterActivity(activity);
    }

    @Override
    public void attachActivity(Activity activity) {
        getLogger().info("-> onActivityStop(activity:{})", activity);
        delegate.attachActivity(activity);
    }

    @Override
    public Alert[] getGlobalAlerts() {
        getLogger().info("-> getGlobalAlerts()");
        // The result is logged only after the delegated call returns, so an exception from the
        // delegate skips the second log line and propagates to the caller.
        Alert[] result = delegate.getGlobalAlerts();
        getLogger().info("-> getGlobalAlerts() returned[{}]", result);
        return result;
    }

    @Override
    public boolean addTeam(TeamNotification team) {
        getLogger().info("-> addTeam(team:{})", team);
        boolean result = delegate.addTeam(team);
        getLogger().info("-> addTeam() returned[{}]", result);
        return result;
    }

    @Override
    public boolean removeTeam(TeamNotification team) {
        getLogger().info("-> removeTeam(team:{})", team);
        boolean result = delegate.removeTeam(team);
        getLogger().info("-> removeTeam() returned[{}]", result);
        return result;
    }

    @Override
    public boolean hasTeam(String teamCode) {
        getLogger().info("-> hasTeam(teamCode:{})", teamCode);
        boolean result = delegate.hasTeam(teamCode);
        getLogger().info("-> hasTeam() returned[{}]", result);
        return result;
    }

    @Override
    public TeamNotification[] getTeams() {
        getLogger().info("-> getTeams()");
        TeamNotification[] result = delegate.getTeams();
        getLogger().info("-> getTeams() returned[{}]", result);
        return result;
    }

    @Override
    public boolean removeGame(GameNotification game) {
        getLogger().info("-> removeGame(game:{})", game);
        boolean result = delegate.removeGame(game);
        getLogger().info("-> removeGame() returned[{}]", result);
        return result;
    }

    @Override
    public void registerListener(ChangeListener listener) {
        getLogger().info("-> registerDataSetChangedListener(listener:{})", listener);
        delegate.registerListener(listener);
    }

    @Override
    public void unregisterListener(ChangeListener listener) {
        getLogger().info("-> unregisterDataSetChangedListener(listener:{})",listener);
        delegate.unregisterListener(listener);
    }

    @Override
    public void refresh() {
        getLogger().info("-> apply()");
        delegate.refresh();
    }

    @Override
    public void notifyDataSetChanged() {
        getLogger().info("-> notifyDataSetChanged()");
        delegate.notifyDataSetChanged();
    }

    @Override
    public NotificationConfig getConfig() {
        getLogger().info("-> getConfig()");
        // Returns the delegate's config object itself.
        NotificationConfig result = delegate.getConfig();
        getLogger().info("-> getConfig() returned[NotificationConfig:{}]", result);
        return result;
    }

    @Override
    public Alert[] getAlerts(String notificationId) {
        getLogger().info("-> getAlerts(notificationId:{})", notificationId);
        Alert[] result = delegate.getAlerts(notificationId);
        getLogger().info("-> getAlerts() returned[{}]", result);
        return result;
    }

}
