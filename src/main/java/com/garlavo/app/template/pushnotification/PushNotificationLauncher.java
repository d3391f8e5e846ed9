/*
 * Supplies MainActivity as the target activity that the AirshipBaseApplication base uses for push
 * notifications.
 */
package com.garlavo.app.template.pushnotification;

import com.garlavo.app.core.notification.AirshipBaseApplication;
import com.garlavo.app.template.ui.activity.impl.MainActivity;

public class PushNotificationLauncher extends AirshipBaseApplication {

    @Override
    protected Class<?> getTargetActivity() {
        return MainActivity.class;
    }


}
