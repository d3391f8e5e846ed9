/*
 * Stand-in for the Cast Companion Library (not served): CastConfiguration, the settings VideoCastManager
 * is initialised with (receiver application id, the activity that controls a cast session, the
 * optional features), made by its Builder. enableVolumeButtons/enableMiniController/enableCastDialog are
 * the switches this project's configuration uses.
 */
package com.google.android.libraries.cast.companionlibrary.cast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CastConfiguration {
    public static final int NEXT_PREV_VISIBILITY_POLICY_HIDDEN = 1;
    public static final int NEXT_PREV_VISIBILITY_POLICY_DISABLED = 2;
    public static final int NEXT_PREV_VISIBILITY_POLICY_ALWAYS = 3;

    private final String applicationId;
    protected Class<?> mTargetActivity;
    private final boolean notificationEnabled;
    private final boolean lockScreenEnabled;
    private final boolean volumeButtonsEnabled;
    private final boolean miniControllerEnabled;
    private final boolean castDialogEnabled;
    private final boolean autoReconnectEnabled;
    private final boolean castControllerImmersive;
    private final List<Integer> notificationActions;
    private final List<Integer> compactNotificationActions;
    private final int nextPrevVisibilityPolicy;
    private final long forwardStep;
    private final boolean relaunchIfRunning;
    private final Locale locale;

    protected CastConfiguration(Builder builder) {
        applicationId = builder.applicationId;
        mTargetActivity = builder.targetActivity;
        notificationEnabled = builder.notification;
        lockScreenEnabled = builder.lockScreen;
        volumeButtonsEnabled = builder.volumeButtons;
        miniControllerEnabled = builder.miniController;
        castDialogEnabled = builder.castDialog;
        autoReconnectEnabled = builder.autoReconnect;
        castControllerImmersive = builder.castControllerImmersive;
        notificationActions = Collections.unmodifiableList(new ArrayList<Integer>(builder.notificationActions));
        compactNotificationActions = Collections.unmodifiableList(new ArrayList<Integer>(builder.compactNotificationActions));
        nextPrevVisibilityPolicy = builder.nextPrevVisibilityPolicy;
        forwardStep = builder.forwardStep;
        relaunchIfRunning = builder.relaunchIfRunning;
        locale = builder.locale;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public Class<?> getTargetActivity() {
        return mTargetActivity;
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public boolean isLockScreenEnabled() {
        return lockScreenEnabled;
    }

    public boolean isVolumeButtonsEnabled() {
        return volumeButtonsEnabled;
    }

    public boolean isMiniControllerEnabled() {
        return miniControllerEnabled;
    }

    public boolean isCastDialogEnabled() {
        return castDialogEnabled;
    }

    public boolean isAutoReconnectEnabled() {
        return autoReconnectEnabled;
    }

    public boolean isCastControllerImmersive() {
        return castControllerImmersive;
    }

    public List<Integer> getNotificationActions() {
        return notificationActions;
    }

    public List<Integer> getCompactNotificationActions() {
        return compactNotificationActions;
    }

    public int getNextPrevVisibilityPolicy() {
        return nextPrevVisibilityPolicy;
    }

    public long getForwardStep() {
        return forwardStep;
    }

    public boolean isRelaunchIfRunning() {
        return relaunchIfRunning;
    }

    public Locale getLocale() {
        return locale;
    }

    @Override
    public String toString() {
        return "CastConfiguration{applicationId=" + applicationId
                + ", targetActivity=" + mTargetActivity
                + ", notification=" + notificationEnabled
                + ", lockScreen=" + lockScreenEnabled
                + ", volumeButtons=" + volumeButtonsEnabled
                + ", miniController=" + miniControllerEnabled
                + ", castDialog=" + castDialogEnabled
                + ", autoReconnect=" + autoReconnectEnabled + "}";
    }

    /**
     * Unlike the library's builder, this one has no setters for debug logging, Wi-Fi reconnection,
     * caption management, custom namespaces or a media route dialog factory.
     */
    public static class Builder {
        private final String applicationId;
        private Class<?> targetActivity;
        private boolean notification;
        private boolean lockScreen;
        private boolean volumeButtons;
        private boolean miniController;
        private boolean castDialog;
        private boolean autoReconnect;
        private boolean castControllerImmersive = true;
        private final List<Integer> notificationActions = new ArrayList<Integer>();
        private final List<Integer> compactNotificationActions = new ArrayList<Integer>();
        private int nextPrevVisibilityPolicy = NEXT_PREV_VISIBILITY_POLICY_DISABLED;
        private long forwardStep = 30;
        private boolean relaunchIfRunning;
        private Locale locale;

        public Builder(String applicationId) {
            if (applicationId == null || applicationId.length() == 0) {
                throw new IllegalArgumentException("applicationId cannot be empty");
            }
            this.applicationId = applicationId;
        }

        public CastConfiguration build() {
            return new CastConfiguration(this);
        }

        public Builder setTargetActivity(Class<?> targetActivity) {
            this.targetActivity = targetActivity;
            return this;
        }

        public Builder enableNotification() {
            notification = true;
            return this;
        }

        public Builder enableLockScreen() {
            lockScreen = true;
            return this;
        }

        public Builder enableVolumeButtons() {
            volumeButtons = true;
            return this;
        }

        public Builder enableMiniController() {
            miniController = true;
            return this;
        }

        public Builder enableCastDialog() {
            castDialog = true;
            return this;
        }

        public Builder enableAutoReconnect() {
            autoReconnect = true;
            return this;
        }

        public Builder addNotificationAction(int actionType, boolean showInCompact) {
            if (!notificationActions.contains(actionType)) {
                if (showInCompact) {
                    compactNotificationActions.add(notificationActions.size());
                }
                notificationActions.add(actionType);
            }
            return this;
        }

        public Builder setNextPrevVisibilityPolicy(int policy) {
            nextPrevVisibilityPolicy = policy;
            return this;
        }

        public Builder setForwardStep(int lengthInSeconds) {
            forwardStep = lengthInSeconds;
            return this;
        }

        public Builder setLaunchOptions(boolean relaunchIfRunning, Locale locale) {
            this.relaunchIfRunning = relaunchIfRunning;
            this.locale = locale;
            return this;
        }

        public Builder setCastControllerImmersive(boolean immersive) {
            castControllerImmersive = immersive;
            return this;
        }
    }
}
