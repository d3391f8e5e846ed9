package com.garlavo.android.tracking.core.base;

import android.util.Log;

/**
 * Logging wrapper whose tags all start with "NLTracking_"; output is off by default.
 */
public class TrackLog {

	/**
	 * Plain static field, not volatile, so a change made on one thread may show late on others.
	 */
	private static boolean enabled = false;

	/**
	 * Toggle log output.
	 */
	public static void setEnabled(boolean enabled) {
		TrackLog.enabled = enabled;
	}

	public static boolean isEnabled() {
		return TrackLog.enabled;
	}
	
	/**
	 * Send a VERBOSE log message.
	 */
	public static void verbose(String classType, String message) {
		if (enabled) {
			Log.v("NLTracking_" + classType, message);
		}
	}

	/**
	 * Send a DEBUG log message.
	 */
	public static void debug(String classType, String message) {
		if (enabled) {
			Log.d("NLTracking_" + classType, message);
		}
	}

	/**
	 * Send an INFO log message.
	 */
	public static void info(String classType, String message) {
		if (enabled) {
			Log.i("NLTracking_" + classType, message);
		}
	}

	/**
	 * Send a WARN log message.
	 */
	public static void warn(String classType, String message) {
		if (enabled) {
			Log.w("NLTracking_" + classType, message);
		}
	}

	/**
	 * Send an ERROR log message.
	 */
	public static void error(String classType, String message) {
		if (enabled) {
			Log.e("NLTracking_" + classType, message);
		}
	}

}
