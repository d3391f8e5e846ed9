/*
 * Stand-in for the Urban Airship SDK (not served): the named user this device's channel is
 * associated with (null for none).
 */
package com.urbanairship.push;

public class NamedUser {

    private String id;

    /**
     * This is kept only on the device; the SDK also sends the named user to its server.
     */
    public synchronized void setId(String id) {
        this.id = id == null ? null : id.trim();
    }

    public synchronized String getId() {
        return id;
    }
}
