/*
 * Formats Date values as strings through DateFacade using three fixed patterns:
 * month/day/four-digit year, 24-hour hour:minute, and abbreviated month with day and 12-hour time
 * plus an AM/PM marker.
 */
package com.garlavo.app.core.helpers;

import java.util.Date;

import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.application.config2.DateManager.DateFacade;

public class DateFormatter {
    /**
     * config manager get by injection
     */
    ConfigManager config;

    public String formatDate(Date src) {
        return DateFacade.formatDate(src, "MM/dd/yyyy");
    }

    public String formatTime(Date src)  {
        return DateFacade.formatDate(src, "HH:mm");
    }

    public String formatDateTime(Date src) {
        return DateFacade.formatDate(src, "MMM dd hh:mm a");
    }

    /**
     * Both ends use the date-only pattern joined by " - ", so times of day are dropped.
     */
    public String formatRange(Date from, Date to) {
        return formatDate(from) + " - " + formatDate(to);
    }
}
