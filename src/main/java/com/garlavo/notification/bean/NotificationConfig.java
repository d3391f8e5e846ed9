/*
 * Settings for notifications: on/off flags for the feature, location updates, sound, vibration and
 * notification display, plus a reserve time in seconds, an AlertConfig, a target activity class
 * and a force-update flag. The constructor is private, so instances come only from the two nested
 * builders. AirShipBuilder exposes the flags, the alert config, the target and the force-update
 * flag but not the reserve time. LocalReminderBuilder exposes only enabled, reserve time, target
 * and notification display. Each builder wraps one instance and create returns that same instance,
 * so any setter called on the builder later still changes the config that create returned.
 */
package com.garlavo.notification.bean;

import java.io.Serializable;

public class NotificationConfig implements Serializable
{
    private static final long serialVersionUID = -3216729490052438884L;
    /**
     * Defaults when a builder does not override them: enabled, sound, vibrate and notification
     * start true, and location updates start false.
     */
    private boolean enabled = true;
    private boolean locationUpdatesEnabled = false;
    private boolean soundEnabled = true;
    private boolean vibrateEnabled = true;
    private boolean notificationEnabled = true;

    /**
     * Stays 0 unless it is set through LocalReminderBuilder or the public setter.
     */
    private int reserveTimeSecond;

    private AlertConfig alertConfig;

    /**
     * A Class object, not an instance. It stays null unless a builder or the setter supplies it.
     */
    private Class<?> targetActivity;

    /**
     * Its accessors are named isForceUpdatePlayService and setForceUpdatePlayService, so
     * bean-style tools see the property as forceUpdatePlayService.
     */
    private boolean isForceUpdatePlayService;

    /**
     * Private, so outside code must go through AirShipBuilder or LocalReminderBuilder. Once an
     * instance exists, its public setters can still change it.
     */
    private NotificationConfig()
    {

    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isLocationUpdatesEnabled()
    {
        return locationUpdatesEnabled;
    }

    public void setLocationUpdatesEnabled(boolean locationUpdatesEnabled)
    {
        this.locationUpdatesEnabled = locationUpdatesEnabled;
    }

    public boolean isSoundEnabled()
    {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled)
    {
        this.soundEnabled = soundEnabled;
    }

    public boolean isVibrateEnabled()
    {
        return vibrateEnabled;
    }

    public void setVibrateEnabled(boolean vibrateEnabled)
    {
        this.vibrateEnabled = vibrateEnabled;
    }

    public AlertConfig getAlertConfig()
    {
        return alertConfig;
    }

    public void setAlertConfig(AlertConfig alertConfig)
    {
        this.alertConfig = alertConfig;
    }

    public int getReserveTimeSecond()
    {
        return reserveTimeSecond;
    }

    public void setReserveTimeSecond(int reserveTimeSecond)
    {
        this.reserveTimeSecond = reserveTimeSecond;
    }

    public Class<?> getTargetActivity()
    {
        return targetActivity;
    }

    public void setTargetActivity(Class<?> targetActivity)
    {
        this.targetActivity = targetActivity;
    }

    public boolean isNotificationEnabled()
    {
        return notificationEnabled;
    }

    public void setNotificationEnabled(boolean notificationEnabled)
    {
        this.notificationEnabled = notificationEnabled;
    }

    public boolean isForceUpdatePlayService()
    {
        return isForceUpdatePlayService;
    }

    public void setForceUpdatePlayService(boolean forceUpdatePlayService)
    {
        isForceUpdatePlayService = forceUpdatePlayService;
    }

    @Override
    public String toString()
    {
        return "NotificationConfig{" +
                "enabled=" + enabled +
                ", locationUpdatesEnabled=" + locationUpdatesEnabled +
                ", soundEnabled=" + soundEnabled +
                ", vibrateEnabled=" + vibrateEnabled +
                ", notificationEnabled=" + notificationEnabled +
                ", reserveTimeSecond=" + reserveTimeSecond +
                ", targetActivity=" + targetActivity +
                ", alertConfig=" + alertConfig +
                ", isForceUpdatePlayService=" + isForceUpdatePlayService +
                '}';
    }

    /**
     * Fluent builder: each setter writes straight into the wrapped config and returns this, so
     * calls can be chained in any order. Settings that are never called keep the field defaults.
     */
    public static class AirShipBuilder
    {
        private final NotificationConfig config;

        public AirShipBuilder()
        {
            config = new NotificationConfig();
        }

        public AirShipBuilder setEnabled(boolean enabled)
        {
            config.setEnabled(enabled);
            return this;
        }

        public AirShipBuilder setLocationUpdatesEnabled(boolean enabled)
        {
            config.setLocationUpdatesEnabled(enabled);
            return this;
        }

        public AirShipBuilder setSoundEnabled(boolean enabled)
        {
            config.setSoundEnabled(enabled);
            return this;
        }

        public AirShipBuilder setVibrateEnabled(boolean enabled)
        {
            config.setVibrateEnabled(enabled);
            return this;
        }

        /**
         * The parameter has the same name as the builder's config field, so this.config is needed
         * to reach the wrapped NotificationConfig.
         */
        public AirShipBuilder setAlertConfig(AlertConfig config)
        {
            this.config.setAlertConfig(config);
            return this;
        }

        public AirShipBuilder setTargetActivity(Class<?> target)
        {
            config.setTargetActivity(target);
            return this;
        }

        public AirShipBuilder setNotificationEnabled(boolean enabled)
        {
            config.setNotificationEnabled(enabled);
            return this;
        }
        public AirShipBuilder setForceUpdatePlayService(boolean forceUpdatePlayService)
        {
            config.setForceUpdatePlayService(forceUpdatePlayService);
            return this;
        }

        /**
         * Returns the wrapped instance, not a copy. A second call returns the same object.
         */
        public NotificationConfig create()
        {
            return config;
        }
    }

    /**
     * Fluent builder with a smaller set of options. Sound, vibrate and location updates keep their
     * defaults, and the alert config stays null.
     */
    public static class LocalReminderBuilder
    {
        private final NotificationConfig config;

        public LocalReminderBuilder()
        {
            config = new NotificationConfig();
        }

        public LocalReminderBuilder setEnabled(boolean enabled)
        {
            config.setEnabled(enabled);
            return this;
        }

        /**
         * The value is stored unchecked, so a negative or zero value passes through unchanged.
         */
        public LocalReminderBuilder setReserveTimeSecond(int timeSecond)
        {
            config.setReserveTimeSecond(timeSecond);
            return this;
        }

        public LocalReminderBuilder setTargetActivity(Class<?> target)
        {
            config.setTargetActivity(target);
            return this;
        }

        public LocalReminderBuilder setNotificationEnabled(boolean enabled)
        {
            config.setNotificationEnabled(enabled);
            return this;
        }

        /**
         * Returns the same wrapped instance on every call.
         */
        public NotificationConfig create()
        {
            return config;
        }
    }
}
