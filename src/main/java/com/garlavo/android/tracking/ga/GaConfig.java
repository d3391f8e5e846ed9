/*
 * Holds Google Analytics settings as strings in one map under fixed keys, converting to boolean or
 * long on read. The constructor seeds only the update interval; every other key stays absent until
 * a setter stores it. The TrackingParams reference is stored as given and not read in this class.
 */
package com.garlavo.android.tracking.ga;

import com.garlavo.android.tracking.core.params.TrackingParams;

import java.util.HashMap;
import java.util.Map;

public class GaConfig {

    TrackingParams params;

	private Map<String, String> settings = new HashMap<String, String>();
	
	private static final String KEY_DEBUG = "debugMode";
	private static final String KEY_GAA_VALUE = "gaa";
	private static final String KEY_UPDATE_INTERVAL = "updateInterval";
	private static final String KEY_IDFA = "advertisingIdCollection";
	private static final String KEY_EXCEPTION_REPORTING = "exceptionReporting";
	private static final String KEY_AUTO_ACTIVITY_TRACKING = "autoActivityTracking";
	
	GaConfig() {
		// 5 * 60 * 1000 = 300000 ms, so getUpdateInterval reports 300000 until it is changed.
		setUpdateInterval(5 * 60 * 1000);
	}
	
	public boolean isDebugMode() {
		return getBoolean(KEY_DEBUG);
	}
	
	public void setDebugMode(boolean debug2) {
		settings.put(KEY_DEBUG, String.valueOf(debug2));
	}
	
	public String getTrackingId() {
		return settings.get(KEY_GAA_VALUE);
	}
	
	public void setTrackingId(String trackingId) {
		settings.put(KEY_GAA_VALUE, trackingId);
	}
	
	public long getUpdateInterval() {
		return getLong(KEY_UPDATE_INTERVAL.toString());
	}
	
	public void setUpdateInterval(long interval) {
		settings.put(KEY_UPDATE_INTERVAL, String.valueOf(interval));
	}
	
	public boolean isAdvertisingIdCollection() {
		return getBoolean(KEY_IDFA);
	}
	
	public void setAdvertisingIdCollection(boolean idfa) {
		settings.put(KEY_IDFA, String.valueOf(idfa));
	}
	
	public boolean isExceptionReporting() {
		return getBoolean(KEY_EXCEPTION_REPORTING);
	}
	
	public boolean isAutoActivityTracking() {
		return getBoolean(KEY_AUTO_ACTIVITY_TRACKING);
	}

    public void setParams(TrackingParams params) {
        this.params = params;
    }
	
	private boolean getBoolean(String key) {
		String bool = settings.get(key);
		// An absent key reads as false, as does any text other than "true" (case ignored),
		// following Boolean.parseBoolean.
		return (bool != null) && Boolean.parseBoolean(bool);
	}
	
	private Long getLong(String key) {
		String value = settings.get(key);
        // An absent key gives -1. A stored text that is not a number would throw
        // NumberFormatException, but the setters here only store String.valueOf of a long.
        return value != null ? Long.parseLong(value) : -1l;
	}
}
