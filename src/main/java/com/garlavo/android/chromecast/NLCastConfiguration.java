package com.garlavo.android.chromecast;

import com.google.android.libraries.cast.companionlibrary.cast.CastConfiguration;
import com.garlavo.android.chromecast.util.CastLog;

import java.io.Serializable;
import java.util.Locale;

/**
 * Cast configuration for {@link NLCastManager}. Use the {@link Builder} inner class to build an instance of this
 * class and pass it to {@link NLCastManager#initialize(android.content.Context, NLCastConfiguration)}.
 * <p/>
 * The builder needs the application ID assigned by Google; the other options can be left at their default values.
 */
public class NLCastConfiguration extends CastConfiguration implements Serializable {

    private static final String TAG = CastLog.tagFor(NLCastConfiguration.class);
    /**
     * Fixed at construction; the other flags are also only set from the builder, never changed
     * afterwards.
     */
    private final boolean supportQueue;
    private boolean enableChromecast;
    private double volumeIncrement;
    private boolean useCastDialog;

    /**
     * Fields are copied from the builder after the base constructor has taken its own options, so
     * later changes to the builder do not reach this instance.
     */
    protected NLCastConfiguration(Builder builder) {
        super(builder);
        supportQueue = builder.supportQueue;
        enableChromecast = builder.enableChromecast;
        volumeIncrement = builder.volumeIncrement;
        useCastDialog = builder.useCastDialog;
        CastLog.d(TAG, "NLCastConfiguration instance created:" + this);
    }

    public boolean isSupportQueue() {
        return supportQueue;
    }

    public boolean isEnableChromecast() {
        return enableChromecast;
    }

    public boolean isUseCastDialog() {
        return useCastDialog;
    }

    public double getVolumeIncrement() {
        return volumeIncrement;
    }

    /**
     * Package-private so only the manager can set the target activity, which it does just before
     * handing this configuration to the cast library.
     */
    void setTargetActivityClass(Class<?> targetActivityClass) {
        mTargetActivity = targetActivityClass;
    }

    @Override
    public String toString() {
        // useCastDialog is not included in the printed form.
        return "NLCastConfiguration{" +
                "isSupportQueue=" + supportQueue +
                ", enableChromecast=" + enableChromecast +
                ", volumeIncrement=" + volumeIncrement + "} " + super.toString();
    }

    /**
     * A builder class that enables building instance(s) of {@code NLCastConfiguration}. It provides a number
     * of methods that can be used to configure different options and features offered by the
     * cast framework.
     */
    public static class Builder extends CastConfiguration.Builder {
        private final boolean supportQueue;
        /**
         * Chromecast is on unless the caller turns it off; the cast dialog is off unless enabled.
         */
        private boolean enableChromecast = true;
        /**
         * Step used for volume key presses while casting; 0.05 means twenty presses go from silent
         * to full volume.
         */
        private double volumeIncrement = 0.05;
        private boolean useCastDialog = false;
        /**
         * Constructor that needs to be declared with the application ID which has been assigned by Google.
         *
         * @param applicationId Your application ID, provided by Google, during the registration step.
         * @param supportQueue  whether the media queue is supported.
         */
        public Builder(String applicationId, boolean supportQueue) {
            // The application ID goes to the base builder; supportQueue is kept here because the
            // base builder has no slot for it.
            super(applicationId);
            this.supportQueue = supportQueue;
        }

        /**
         * Creates an instance of {@link NLCastConfiguration}.
         *
         * @return The {@code NLCastConfiguration} instance.
         */
        public NLCastConfiguration build() {
            // The base builder is run first so its own build step runs before this instance is
            // created from it.
            super.build();
            return new NLCastConfiguration(this);
        }

        public Builder enableNotifications() {
            super.enableNotification();
            return this;
        }

        public Builder enableLockScreen() {
            super.enableLockScreen();
            return this;
        }

        public Builder enableVolumeButtons() {
            super.enableVolumeButtons();
            return this;
        }

        public Builder enableMiniController() {
            super.enableMiniController();
            return this;
        }

        public Builder enableCastDialog() {
            super.enableCastDialog();
            useCastDialog = true;
            return this;
        }

        public Builder enableAutoJoin() {
            super.enableAutoReconnect();
            return this;
        }

        public Builder setOption(int key, boolean value) {
            super.addNotificationAction(key, value);
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            super.setNextPrevVisibilityPolicy(retryCount);
            return this;
        }

        public Builder setLocalizedOption(boolean alwaysUseGooglePlayService, Locale locale) {
            super.setLaunchOptions(alwaysUseGooglePlayService, locale);
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            super.setCastControllerImmersive(debugMode);
            return this;
        }

        public Builder setQueueSize(int queueSize) {
            super.setForwardStep(queueSize);
            return this;
        }

        // The base builder's methods route to the ones above, so calls through the base type build an NLCastConfiguration.
        @Override
        public CastConfiguration.Builder setNextPrevVisibilityPolicy(int i) {
            // Each override delegates to the named method, which itself calls the base method
            // through super, so no call loops back here.
            return setRetryCount(i);
        }

        @Override
        public CastConfiguration.Builder addNotificationAction(int i, boolean z) {
            return setOption(i, z);
        }

        @Override
        public CastConfiguration.Builder setCastControllerImmersive(boolean z) {
            return setDebugMode(z);
        }

        @Override
        public CastConfiguration.Builder setLaunchOptions(boolean z, Locale locale) {
            return setLocalizedOption(z, locale);
        }

        @Override
        public CastConfiguration.Builder enableNotification() {
            return enableNotifications();
        }

        @Override
        public CastConfiguration.Builder setForwardStep(int i) {
            return setQueueSize(i);
        }

        @Override
        public CastConfiguration.Builder enableAutoReconnect() {
            return enableAutoJoin();
        }
    }
}
