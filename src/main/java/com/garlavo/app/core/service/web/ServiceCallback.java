package com.garlavo.app.core.service.web;

/**
 * service callback for app service event
 */
public interface ServiceCallback {
    /**
     * the service succeeded
     */
    void notifySuccess(String status, String description, String result);

    /**
     * the service failed
     */
    void notifyFailure(String status, String description, String result);
}
