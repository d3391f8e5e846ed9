/*
 * Formats dates as day/month/year and times as 24-hour hours and minutes followed by " hs".
 */
package com.garlavo.app.template.util;

import com.garlavo.app.core.helpers.DateFormatter;
import com.garlavo.engine.application.config2.DateManager;

import java.util.Date;

public class DateLabelFormatter extends DateFormatter {


    @Override
    public String formatDate(Date date) {

        return DateManager.DateFacade.formatDate(date, "dd/MM/yyyy");
    }

    @Override
    public String formatTime(Date date) {

        // A time of 14:30 becomes "14:30 hs".
        return DateManager.DateFacade.formatDate(date, "HH:mm") + " hs";
    }

}
