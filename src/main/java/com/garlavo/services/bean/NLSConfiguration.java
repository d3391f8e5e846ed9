/*
 * Holds client-side service settings: plain and secure server locations, a signature-validation
 * location, a session polling interval and mode, a map of named settings, two time zones and a
 * game-check flag. The constructor takes the two server locations, and setters can later replace
 * any value, so a single instance can be adjusted at runtime.
 */
package com.garlavo.services.bean;

import com.garlavo.services.model.BaseModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class NLSConfiguration implements Serializable {

    private static final long serialVersionUID = 8643532009973132424L;
    private String locServer;
    private String locServerSecure;
    private String locServerSignatureValidation;
    /**
     * Reads 300000 until setSessionPollInterval is called. The class applies no bound, so 0 or a
     * negative value is stored as given.
     */
    private long sessionPollInterval = 300000L;
    private boolean useAdobePassSessionPolling = false;
    /**
     * Starts as an empty HashMap, so getSetting works before any settings are supplied. Passing
     * null to setSettings would make getSetting throw NullPointerException.
     */
    private Map<String, BaseModel> settings = new HashMap<String, BaseModel>();
    private TimeZone timeZoneServer;
    private TimeZone timeZoneFormat;
    private boolean enableCheckGames;

    public NLSConfiguration(String locServer, String locServerSecure) {
        setLocServer(locServer);
        setLocServerSecure(locServerSecure);
        // Both zones start as "US/Eastern". TimeZone.getTimeZone returns GMT for an ID it does not
        // recognise, so a bad ID gives GMT rather than an error.
        timeZoneServer = TimeZone.getTimeZone("US/Eastern");
        timeZoneFormat = TimeZone.getTimeZone("US/Eastern");
    }

    public String getLocServer() {
        return locServer;
    }

    public void setLocServer(String locServer) {
        this.locServer = locServer;
    }

    public String getLocServerSecure() {
        return locServerSecure;
    }

    public void setLocServerSecure(String locServerSecure) {
        this.locServerSecure = locServerSecure;
    }

    public String getLocServerSignatureValidation() {
        return locServerSignatureValidation;
    }

    public void setLocServerSignatureValidation(String locServerSignatureValidation) {
        this.locServerSignatureValidation = locServerSignatureValidation;
    }

    public long getSessionPollInterval() {
        return sessionPollInterval;
    }

    public void setSessionPollInterval(long sessionPollInterval) {
        this.sessionPollInterval = sessionPollInterval;
    }

    public boolean isUseAdobePassSessionPolling() {
        return useAdobePassSessionPolling;
    }

    public void setUseAdobePassSessionPolling(boolean useAdobePassSessionPolling) {
        this.useAdobePassSessionPolling = useAdobePassSessionPolling;
    }

    public Map<String, BaseModel> getSettings() {
        return settings;
    }

    public void setSettings(Map<String, BaseModel> settings) {
        this.settings = settings;
    }

    /**
     * Returns null for an unknown key, as HashMap.get does.
     */
    public BaseModel getSetting(String key) {
        return settings.get(key);
    }

    public TimeZone getServerTimeZone() {
        return timeZoneServer;
    }

    public void setServerTimeZone(TimeZone timeZone) {
        this.timeZoneServer = timeZone;
    }

    public TimeZone getTimeZoneFormat() {
        return timeZoneFormat;
    }

    public void setTimeZoneFormat(TimeZone timeZoneFormat) {
        this.timeZoneFormat = timeZoneFormat;
    }

    public boolean isEnableCheckGames() {
        return enableCheckGames;
    }

    public void setEnableCheckGames(boolean enableCheckGames) {
        this.enableCheckGames = enableCheckGames;
    }
}
