/*
 * Parses timestamp strings to Date via DateFacade: full date-times either as GMT or in a local
 * zone, and date-only strings in the local zone. The local zone is read lazily from the config's
 * "timezone" value, so config must be injected before the first non-null parseLocal or parseDate
 * call.
 */
package com.garlavo.app.core.helpers;

import java.util.Date;
import java.util.TimeZone;

import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.application.config2.DateManager.DateFacade;

public class DateParser {

    ConfigManager config;

    private TimeZone gmtTimeZone;

    private TimeZone timeZone;

    public DateParser() {
        this.gmtTimeZone = TimeZone.getTimeZone("GMT");
    }

    public Date parseGmt(String src) {
        // Null input returns null without touching config, and the other two parsers behave the
        // same way.
        return (src == null ? null : DateFacade.parseDate(src, "yyyy-MM-dd'T'HH:mm:ss", gmtTimeZone));
    }

    public Date parseLocal(String src) {
        return (src == null ? null : DateFacade.parseDate(src, "yyyy-MM-dd'T'HH:mm:ss", getLocalTimeZone()));
    }

    public Date parseDate(String src) {
        return (src == null ? null : DateFacade.parseDate(src, "yyyy-MM-dd", getLocalTimeZone()));
    }

    /**
     * Cached after the first lookup, so later config changes do not affect this instance;
     * TimeZone.getTimeZone yields GMT for an id it does not recognize.
     */
    private TimeZone getLocalTimeZone() {
        if (timeZone == null) {
            timeZone = TimeZone.getTimeZone(config.getDefaultString("timezone"));
        }
        return timeZone;
    }
}
