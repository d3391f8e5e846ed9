/*
 * Holds the QoS server URL and update interval as strings in a map, along with the event
 * parameters the builder collected, which QosTracker merges under every script call. The interval
 * starts at 60 000 ms.
 */
package com.garlavo.android.tracking.qos;

import com.garlavo.android.tracking.core.params.TrackingParams;

import java.util.HashMap;
import java.util.Map;

class QosSettings
{

    private Map<String, String> settingsMap = new HashMap<>();

    TrackingParams event;

    QosSettings() {
        setUpdateInterval(60 * 1000);
    }

    public long getUpdateInterval() {
        return getLong("updateInterval");
    }

    public void setUpdateInterval(long interval) {
        settingsMap.put("updateInterval", String.valueOf(interval));
    }

    public String getServerUrl() {
        return getString("serverUrl");
    }

    public void setServerUrl(String serverUrl) {
        settingsMap.put("serverUrl", serverUrl);
    }

    public TrackingParams getEvent() {
        return event;
    }

    public void setEvent(TrackingParams event) {
        this.event = event;
    }

    private Long getLong(String key) {
        String value = settingsMap.get(key);
        // A missing key gives -1, which the builder's check reports as an invalid interval.
        return value != null ? Long.parseLong(value) : -1L;
    }

    private String getString(String key) {
        return settingsMap.get(key);
    }
}
