package com.garlavo.app.core.util;

import java.util.Date;

/**
 * Keeps the time last reported by the server.
 */
public class ServerTimeManager {

    /**
     * Created when the class loads, one per process.
     */
    private static final ServerTimeManager INSTANCE = new ServerTimeManager();

    public static ServerTimeManager getInstance() {
        return INSTANCE;
    }

    private Date serverDate;

    private ServerTimeManager() {
    }

    /**
     * Records the server time just received; a null date is ignored.
     */
    public synchronized void setServerDate(Date date) {
        // A null keeps the last time; before the first call the field is null.
        if (date != null) {
            serverDate = date;
        }
    }
}
