package com.garlavo.app.core.util;

import android.os.SystemClock;

import java.util.Date;

/**
 * Keeps the time last reported by the server, so the server's current time can be told from the
 * time elapsed on the device since then.
 */
public class ServerTimeManager {

    private static final ServerTimeManager INSTANCE = new ServerTimeManager();

    public static ServerTimeManager getInstance() {
        return INSTANCE;
    }

    private Date serverDate;
    private long receivedAt;

    private ServerTimeManager() {
    }

    /**
     * Records the server time just received; a null date is ignored.
     */
    public synchronized void setServerDate(Date date) {
        if (date != null) {
            serverDate = date;
            receivedAt = SystemClock.elapsedRealtime();
        }
    }

    /**
     * The server's current time: the last reported server time plus the device time elapsed since
     * it was received, or the device time if the server has reported none yet.
     */
    public synchronized Date getServerDate() {
        if (serverDate == null) {
            return new Date();
        }
        return new Date(serverDate.getTime() + SystemClock.elapsedRealtime() - receivedAt);
    }
}
