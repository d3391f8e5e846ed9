/*
 * Implements the notification service on top of the Airship SDK. initialize makes sure an alert
 * config exists, then start does one of three things: it waits for a takeoff already under way,
 * applies the config to an Airship that is already flying, or takes off with the default options.
 * Init is reported only after two independent events, Airship becoming ready and onRead delivering
 * the notification data, and each of them calls notifyInitFinished. Tags are built from global
 * alerts, enabled teams and games, and custom alerts, filled in from templates, and pushed to the
 * Airship push manager after data reads, refreshes and init.
 */
package com.garlavo.notification.impl.airship;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.garlavo.notification.NotificationService;
import com.garlavo.notification.bean.NotificationConfig;
import com.garlavo.notification.bean.impl.Alert;
import com.garlavo.notification.bean.impl.GameNotification;
import com.garlavo.notification.bean.impl.TeamNotification;
import com.garlavo.notification.impl.NotificationImplementerBase;
import com.garlavo.notification.impl.airship.config.AirshipLogger;
import com.garlavo.notification.impl.airship.config.AlertConfigLoader;
import com.garlavo.notification.log.Logger2;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.Autopilot;
import com.urbanairship.UAirship;
import com.urbanairship.analytics.Analytics;
import com.urbanairship.push.notifications.DefaultNotificationFactory;
import com.urbanairship.push.notifications.NotificationFactory;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class AirshipPushNotification extends NotificationImplementerBase {
    private static Logger2 logger;

    private static Logger2 getLogger() {
        if (logger == null) {
            logger = new AirshipLogger("AirshipNotification");
        }

        return logger;
    }

    /**
     * An alert config is loaded from the asset named by getConfigFileName only when none was
     * given; if loading fails the config gets null, and start still runs.
     */
    @Override
    public void initialize(Context paramContext, NotificationConfig paramNotificationConfig, NotificationService.InitCallback paramInitCallback) {
        if (paramNotificationConfig.getAlertConfig() == null) {
            paramNotificationConfig.setAlertConfig(AlertConfigLoader.loadFromAssets(paramContext, getConfigFileName()));
        }
    	start(paramContext, paramNotificationConfig, paramInitCallback);
    }

    private NotificationFactory factory;
    /**
     * Set in onAirshipReady, or in start when Airship is already flying, and never cleared in this
     * class.
     */
    private boolean ready;
    /**
     * Shared by takeOff and by the in-progress branch of start, so both paths install the factory,
     * apply the config and try to finish init in the same way.
     */
    private final UAirship.OnReadyCallback readyCallback = new UAirship.OnReadyCallback() {
        @Override
        public void onAirshipReady(final UAirship airship) {
            getLogger().info("onAirshipReady airship:{}", airship);

            // The factory is built once and reused if the ready callback fires again.
            if (factory == null) {
                factory = createNotificationFactory(getContext());
            }
            // Set on every callback, using either the newly built or the reused factory.
            UAirship.shared().getPushManager().setNotificationFactory(factory);
            // getConfig returns what super.initialize stored in start, which start does before it
            // registers this callback.
            applyConfig(getConfig());
            // Set to true when the push service is fully initialized
            ready = true;
            // Does nothing yet if onRead has not run; in that case the call posted from onRead
            // finishes init later.
            notifyInitFinished();
        }
    };

    /**
     * Behaves in one of three ways. If a takeoff is already in progress, it registers the ready
     * callback, which finishes init. If Airship is already flying, it applies the config at once.
     * Otherwise it starts takeoff.
     */
    protected void start(final Context paramContext, final NotificationConfig paramNotificationConfig, final NotificationService.InitCallback initCallback) {
        getLogger().info("init:[appContext:{}, config:{}, listener:{}]", paramContext, paramNotificationConfig, initCallback);

        // Runs first so that getContext and getConfig hold the new values before any branch below
        // reads them.
        super.initialize(paramContext, paramNotificationConfig, initCallback);

        if (!UAirship.isTakingOff()) {
            if (UAirship.isFlying()) {
                // No ready callback comes on this path, so the callback's steps are repeated
                // inline, apart from installing the notification factory.
                ready = true;
                applyConfig(getConfig());
                notifyInitFinished();
            } else {
                takeOff(paramContext);
            }
        } else {
            // Registers the callback with Airship, which runs it once the ongoing takeoff
            // completes.
            UAirship.shared(readyCallback);
        }
    }

    /**
     * The context is cast to Application, so passing any other kind of Context throws
     * ClassCastException.
     */
    protected void takeOff(final Context paramContext) {
        // Populate AirshipConfigOptions
        AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(paramContext);
        getLogger().info("onAirshipReady takeOff, loadDefaultOptions:{}", options);
        // Create Airship object
        UAirship.takeOff((Application) paramContext, options, readyCallback);
    }

    /**
     * Sets the small and large icons from this module's drawables, and the color value 0, on
     * Airship's default factory.
     */
    protected NotificationFactory createNotificationFactory(final Context paramContext) {
        final DefaultNotificationFactory factory = new DefaultNotificationFactory(paramContext);
        factory.setSmallIconId(R.drawable.icon_push_notification_small_icon);
        factory.setLargeIcon(R.drawable.icon_push_notification_larger_icon);
        factory.setColor(0);

        return factory;
    }

    protected void applyConfig(final NotificationConfig paramNotificationConfig) {
        // A null config changes nothing. Both location settings follow isLocationUpdatesEnabled,
        // so location updates and background location are switched on or off together.
        if (paramNotificationConfig != null) {
            UAirship.shared().getPushManager().setPushEnabled(paramNotificationConfig.isEnabled());
            UAirship.shared().getPushManager().setUserNotificationsEnabled(paramNotificationConfig.isNotificationEnabled());
            UAirship.shared().getPushManager().setSoundEnabled(paramNotificationConfig.isSoundEnabled());
            UAirship.shared().getPushManager().setVibrateEnabled(paramNotificationConfig.isVibrateEnabled());

            UAirship.shared().getLocationManager().setLocationUpdatesEnabled(paramNotificationConfig.isLocationUpdatesEnabled());
            UAirship.shared().getLocationManager().setBackgroundLocationAllowed(paramNotificationConfig.isLocationUpdatesEnabled());
        }
    }

    @Override
    public void registerActivity(Activity paramActivity) {
        // Leaves takeoff to Airship's Autopilot; ready and the config are not touched here.
        Autopilot.automaticTakeOff(paramActivity);
    }

    @Override
    public void unregisterActivity(Activity paramActivity) {
        refresh();
        Analytics.activityStarted(paramActivity);
    }

    @Override
    public void attachActivity(Activity paramActivity) {
        refresh();
        Analytics.activityStopped(paramActivity);
    }

    @Override
    public void refresh() {
        super.refresh();
        // uploadTags re-uploads tags from the current alert, team and game state after every
        // refresh.
        uploadTags();
    }

    // Set once the notification data has been read; init only finishes when both this and ready are set
    private boolean dataLoaded;
    /**
     * Called from onAirshipReady, from start and from the runnable posted by onRead; only a call
     * made once both flags are set passes the gate, and tags are uploaded again after it does.
     */
    @Override
    protected void notifyInitFinished() {
        if (ready && dataLoaded) {
            super.notifyInitFinished();
            uploadTags();
        }
    }

    @Override
    protected String getDataUrl() {
        return "nl_notification_airship";
    }

    @Override
    protected String getDataKey() {
        return "7";
    }

    /**
     * Uploads tags at once on the calling thread, then posts notifyInitFinished to the main looper
     * so the base init notification runs on the main thread.
     */
    @Override
    public void onRead(Object paramObject) {
        super.onRead(paramObject);
        getLogger().info("onDataRead called, obj:{}", paramObject);
        dataLoaded = true;
        notifyDataSetChanged();
        uploadTags();
        // With no context, nothing is posted. Init then finishes only when
        // onAirshipReady calls notifyInitFinished.
        if (getContext() != null) {
            new Handler(getContext().getMainLooper())
                    .post(new Runnable() {

                        @Override
                        public void run() {
                            getLogger().info("create Handler in main thread, call onInitFinished, onDataSetChanged");

                            notifyInitFinished();
                        }
                    });
        }
    }

    /**
     * Gathers tags from every source into one set and pushes them to Airship. The set removes
     * duplicates across sources.
     */
    public void uploadTags() {
        getLogger().info("uploadTags called");
        final Set<String> tags = new HashSet<String>();

        collectAlertTags(getGlobalAlerts(), tags);
        collectTeamTags(getTeams(), tags);
        collectGameTags(getGames(), tags);
        collectGlobalTags(getCustomAlerts(), tags);
        setTags2(tags);
    }

    /**
     * Returns early unless Airship is flying or taking off, so tags built before takeoff are
     * dropped until the next uploadTags. PushManager.setTags replaces the whole tag set of the
     * device, which is why uploadTags gathers every source into one set first.
     */
    protected void setTags2(final Set<String> tags) {
        getLogger().info("setTags called");
        if (!UAirship.isFlying() && !UAirship.isTakingOff()) {
            getLogger().info("not flying, return");
            return;
        }

        if (tags == null) {
            getLogger().info("tags is null, return");
            return;
        }

        getLogger().info("AirShip interface setTags called");
        // Builds a comma-separated string only for the log line. Example: two tags a and b give
        // "a, b", because j is 1, which is less than 2, after a, and 2 after b.
        final Iterator<String> localIterator = tags.iterator();
        String tagString = "";
        int i = tags.size();
        for (int j = 1; localIterator.hasNext(); j++) {
            tagString = tagString + (String) localIterator.next() + (j < i ? ", " : "");
        }
        getLogger().info("All Tags:[{}]", tagString);
        UAirship.shared().getPushManager().setTags(tags);
    }

    protected void collectAlertTags(final Alert[] paramArrayOfAlert, final Set<String> paramSet) {
        collectTags(paramArrayOfAlert, false, null, paramSet);
    }

    /**
     * Only non-null, enabled teams count. Each team's alerts come from getAlerts with its
     * notification id, and the team is passed to collectTags as the object bound into tag
     * templates.
     */
    protected void collectTeamTags(final TeamNotification[] paramArrayOfTeamNotification, final Set<String> paramSet) {
        if ((paramArrayOfTeamNotification != null) && (paramArrayOfTeamNotification.length > 0)) {
            int i = paramArrayOfTeamNotification.length;
            int j = 0;
            while (j < i) {
                TeamNotification teamnotification = paramArrayOfTeamNotification[j];
                if ((teamnotification != null) && (teamnotification.isEnabled())) {
                    Alert[] arrayOfAlert = getAlerts(teamnotification.getNotificationId());
                    if ((arrayOfAlert != null) && (arrayOfAlert.length > 0)) {
                        collectTags(arrayOfAlert, false, teamnotification, paramSet);
                    }
                }
                j++;
            }
        }
    }

    /**
     * Works like collectTeamTags, but with isGameAlert true, which lets collectTags keep tags from
     * switched-off alerts.
     */
    protected void collectGameTags(final GameNotification[] paramArrayOfGameNotification, final Set<String> paramSet) {
        if ((paramArrayOfGameNotification != null) && (paramArrayOfGameNotification.length > 0)) {
            int i = paramArrayOfGameNotification.length;
            int j = 0;
            while (j < i) {
                GameNotification gamenotification = paramArrayOfGameNotification[j];
                if ((gamenotification != null) && (gamenotification.isEnabled())) {
                    Alert[] arrayOfAlert = getAlerts(gamenotification.getNotificationId());
                    if ((arrayOfAlert != null) && (arrayOfAlert.length > 0)) {
                        collectTags(arrayOfAlert, true, gamenotification, paramSet);
                    }
                }
                j++;
            }
        }
    }

    protected void collectGlobalTags(final Alert[] paramArrayOfAlert, final Set<String> paramSet) {
        collectTags(paramArrayOfAlert, false, null, paramSet);
    }

    /**
     * A tag is added only for a non-null, enabled alert with a non-empty tag array that is either
     * a game alert or switched on; null tag entries are skipped. Example: a switched-off team
     * alert with tag "news" adds nothing, while a switched-off game alert with the same tag adds
     * "-news".
     */
    protected void collectTags(final Alert[] paramArrayOfAlert, final boolean isGameAlert, final Object obj, final Set<String> paramSet) {
        if ((paramArrayOfAlert != null) && (paramArrayOfAlert.length > 0)) {
            int i = paramArrayOfAlert.length;
            int j = 0;
            while (j < i) {
                Alert alert = paramArrayOfAlert[j];
                if ((alert != null) && (alert.isEnabled())) {
                    String[] arrayOfString = alert.getTags();
                    if ((arrayOfString != null) && (arrayOfString.length > 0)) {
                        if ((isGameAlert) || (alert.isSwitchOn())) {
                            int k = arrayOfString.length;
                            for (int m = 0; m < k; m++) {
                                String tagStringinit = arrayOfString[m];
                                if (tagStringinit != null) {
                                    String tagString = bindTagTemplate(tagStringinit, alert, obj);
                                    // Game alerts always add their tags; a switched-off one gets a "-" prefix
                                    if ((isGameAlert) && (!alert.isSwitchOn())) {
                                        tagString = "-" + tagString;
                                    }
                                    paramSet.add(tagString);
                                }
                            }
                        }
                    }
                }
                j++;
            }
        }
    }

    /**
     * Returns null when the template or the alert is null, and returns the template unchanged when
     * it holds no "${". After a split on "${", each piece names a field up to its first "}";
     * pieces where "}" is missing or at index 0 are skipped. Example: "team_${id}" splits into
     * "team_" and "id}". The first piece has no "}", the second yields id, and if bind returns
     * "12" the result is "team_12". A null bind value leaves the placeholder in the string.
     */
    protected String bindTagTemplate(final String paramString, final Alert paramAlert, final Object paramObject) {
        if ((paramString != null) && (paramAlert != null)) {
            // Replace each ${name} placeholder with the value the alert binds for it
            String[] arrayOfParts = paramString.split("\\$\\{");
            if (arrayOfParts.length > 1) {
                String resultStr = paramString;
                String[] arrayOfString = arrayOfParts;
                int i = arrayOfString.length;
                for (int j = 0; j < i; j++) {
                    String part = arrayOfString[j];
                    int k;
                    if (part == null) {
                        k = 0;
                    } else
                        k = part.indexOf("}");
                    if (k > 0) {
                        String fieldName = part.substring(0, k);
                        String fieldValue = paramAlert.bind(fieldName, paramObject);
                        if (fieldValue != null) {
                            // String.replace swaps every occurrence, so a placeholder used twice
                            // is filled in one pass.
                            resultStr = resultStr.replace("${" + fieldName + "}", fieldValue);
                        }
                    }
                }
                return resultStr;
            }
            return paramString;
        }
        return null;
    }

    /**
     * Asset name that initialize loads when the config holds no alert config.
     */
    protected String getConfigFileName() {
        return "notification_airship.json";
    }
}
