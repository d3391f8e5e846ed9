/*
 * Wraps the backend that a subclass returns from createBackend in one NotificationWrapper, built
 * while the base constructor runs, so createBackend cannot rely on subclass fields; getService
 * returns that wrapper.
 */
package com.garlavo.notification;

import com.garlavo.notification.impl.NotificationFactory2;
import com.garlavo.notification.impl.NotificationWrapper;

public abstract class NotificationFacade {
    private final NotificationWrapper service = new NotificationWrapper(createBackend());

    protected NotificationFacade() {
    }

    protected abstract NotificationFactory2 createBackend();

    public NotificationService getService() {
        return service;
    }
}
