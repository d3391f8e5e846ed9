/*
 * Stand-in for the Urban Airship SDK (not served): keeps the location settings the app sets; no
 * location is requested from the device.
 */
package com.urbanairship.location;

public class UALocationManager {

    private boolean locationUpdatesEnabled;
    private boolean backgroundLocationAllowed;

    /**
     * This value is only stored; the SDK starts or stops location updates.
     */
    public void setLocationUpdatesEnabled(boolean enabled) {
        locationUpdatesEnabled = enabled;
    }

    public void setBackgroundLocationAllowed(boolean allowed) {
        backgroundLocationAllowed = allowed;
    }

    @Override
    public String toString() {
        return "UALocationManager{locationUpdatesEnabled=" + locationUpdatesEnabled
                + ", backgroundLocationAllowed=" + backgroundLocationAllowed + "}";
    }
}
