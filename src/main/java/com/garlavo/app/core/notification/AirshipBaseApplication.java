/*
 * Application module base that sets up Urban Airship push notifications during module init and
 * then saves the device's channel ID into config. onInit builds an enabled notification config
 * with location, sound and vibration turned on and passes itself as the init callback. When
 * initialization completes, onInitialized copies the channel ID into a config override. Subclasses
 * supply only the target activity.
 */
package com.garlavo.app.core.notification;

import android.app.Application;

import com.garlavo.engine.application.AppModule;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.notification.NotificationService;
import com.garlavo.notification.bean.NotificationConfig;
import com.garlavo.notification.impl.airship.AirshipNotificationManager;
import com.urbanairship.UAirship;

public abstract class AirshipBaseApplication extends AppModule implements NotificationService.InitCallback{

    @Override
    protected void onInit(Application application) {
        super.onInit(application);
        NotificationConfig.AirShipBuilder builder = new NotificationConfig.AirShipBuilder();
        builder.setEnabled(true)
                .setLocationUpdatesEnabled(true)
                .setSoundEnabled(true)
                .setVibrateEnabled(true)
                .setTargetActivity(getTargetActivity())
                .setNotificationEnabled(true)
                .setForceUpdatePlayService(false);
        // Passing this as the callback is what later triggers onInitialized and the device token
        // update.
        getNotificationManager().initialize(application, builder.create(), this);

    }

    public static NotificationService getNotificationManager(){
        return AirshipNotificationManager.getNotificationManager();
    }

    /**
     * Supplied by subclasses and set as the target activity in the notification config built in
     * onInit.
     */
    protected abstract Class<?> getTargetActivity();

    public static void updateDeviceToken(){
        // UAirship is only queried once it is flying; before that, or while the channel ID is
        // still null, no override is written.
        if(UAirship.isFlying()){
            String deviceToken = UAirship.shared().getPushManager().getChannelId();
            if(deviceToken != null) {
                // The channel ID is stored as a config override under app_info_device_token so
                // other code can read it through ConfigManager.
                ConfigManager.ConfigAccess.putOverride("app_info_device_token" , deviceToken);
            }
        }
    }

    @Override
    public void onInitialized() {
        updateDeviceToken();
    }
}
