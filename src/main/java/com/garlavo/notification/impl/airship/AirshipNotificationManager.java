/*
 * Holds one lazily created facade whose backend is an AirshipImplProvider, supplied through
 * createBackend. The provider builds a single AirshipPushNotification when it is constructed and
 * returns that same object from every createNotification call. getNotificationManager goes through
 * getInstance and the facade's getService, so callers reach the Airship service without handling
 * the provider.
 */
package com.garlavo.notification.impl.airship;

import android.Manifest;

import com.garlavo.notification.NotificationFacade;
import com.garlavo.notification.NotificationService;
import com.garlavo.notification.impl.NotificationFactory2;
import com.garlavo.notification.impl.airship.config.AirshipLogger;
import com.garlavo.notification.log.Logger2;

public class AirshipNotificationManager extends NotificationFacade {
    private static AirshipNotificationManager instance;
    private static Logger2 logger;
    private static final String[] LOCATION_PERMISSIONS =
        {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
        };

    private static Logger2 getLogger() {
        if (logger == null) {
            logger = new AirshipLogger("AirshipNotificationManager");
        }

        return logger;
    }

    private AirshipNotificationManager() {
    }

    /**
     * Creates and logs the instance on the first call; later calls return the same object.
     */
    public static AirshipNotificationManager getInstance() {
        if (instance == null) {
            instance = new AirshipNotificationManager();
            getLogger().info("Create new instance:{}", instance);
        }

        return instance;
    }

    public static NotificationService getNotificationManager() {
        return getInstance().getService();
    }

    @Override
    protected NotificationFactory2 createBackend() {
        return new AirshipImplProvider();
    }

    public static class AirshipImplProvider implements NotificationFactory2 {
        /**
         * Created together with the provider, so each provider instance has exactly one service.
         */
        private final NotificationService notification = new AirshipPushNotification();

        @Override
        public NotificationService createNotification() {
            return notification;
        }
    }
}
