package com.garlavo.notification.impl;

import com.garlavo.notification.NotificationService;

/**
 * NotificationFactory interface defined
 *
 */
public interface NotificationFactory2 {

    /**
     * create a notification
     * @return notification
     */
    NotificationService createNotification();

}
