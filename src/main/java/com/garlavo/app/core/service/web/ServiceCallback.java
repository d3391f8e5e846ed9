package com.garlavo.app.core.service.web;

/**
 * service callback for app service event
 */
public interface ServiceCallback {
    /**
     * the first event
     */
    void notifyFirst(String status, String description, String result);

    /**
     * the second event
     */
    void notifySecond(String status, String description, String result);
}
