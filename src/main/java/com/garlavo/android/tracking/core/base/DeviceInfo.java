/*
 * Static helpers that read device, app and network facts from Android system services and turn
 * them into the string values the Builder stores as tracking parameters: a lowercase OS tag, a
 * manufacturer+model tag, a class code, a client identifier and a carrier name. Most lookups fall
 * back step by step or return null or "unknown" instead of throwing, but isTablet and
 * getMacAddress catch nothing. EventValidator is separate: it rejects empty or JS-failed parameter
 * maps, logs the event and media key triples, and otherwise reports success.
 */
package com.garlavo.android.tracking.core.base;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.garlavo.android.tracking.core.params.TrackingParams;

import java.util.Locale;
import java.util.Map;

public class DeviceInfo {

	public static String getAppVersion(Context context) {
		String versionName = null;
		try {
			// A null context yields null without a lookup, and any lookup failure is printed and
			// also gives null.
			if (context != null) {
				versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static String getDeviceClass(Context context) {
		// Chooses between the two class codes through isTablet, which does not check for a null
		// context.
		return isTablet(context) ? "13" : "8";
	}

	private final static boolean isTablet(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Uses the shorter screen side in dp, so rotation does not change the answer. For example,
		// 1200x1920 px at density 2.0 gives 600 dp and counts as a tablet, while 720x1280 px at
		// 2.0 gives 360 dp and does not.
		float screenWidthDp = (float) Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;
		return screenWidthDp > 500.0f;
	}

	/**
	 * _os (Consists of operating system name "android" + OS version).
	 * [Mapping: _os] <br>
	 * For example, "android+2.3.5".
	 */
	public static String getOsVersion() {
		String version = "android+" + Build.VERSION.RELEASE;
		version = version.toLowerCase(Locale.US);
		return version;
	}

	/**
	 * _deviceType (Device model with manufacturer and model name in lower case
	 * and replacing space to "_"). <br>
	 * For example: "android+sony+sgp321".
	 */
	public static String getDeviceModel() {
		String deviceMode = "android+" + Build.MANUFACTURER + "+" + Build.MODEL;
		// Lowercases the whole string first, then swaps spaces for underscores, so manufacturer
		// "Sony" and model "SGP 321" give "android+sony+sgp_321".
		deviceMode = deviceMode.toLowerCase(Locale.US).replace(" ", "_");
		return deviceMode;
	}

	private static boolean isBlank(String str) {
		// A string of only whitespace counts as blank, so such an id falls through to the next
		// source.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Tries the telephony device id, then the subscriber id, then the android_id system setting,
	 * and returns the first value that is not blank.
	 */
	public static String getDeviceId(Context context) {
		String uuid = null;

		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (manager != null) {
				uuid = manager.getDeviceId();

				if (isBlank(uuid) == false) {
					return uuid;
				}

				uuid = manager.getSubscriberId();

				if (isBlank(uuid) == false) {
					return uuid;
				}
			}
		} catch (Exception e) {
		}

		// Reached when telephony gave only blank values, had no manager, or threw; exceptions
		// there are dropped without logging.
		try {
			uuid = Settings.System.getString(context.getContentResolver(), "android_id");
			if (isBlank(uuid) == false) {
				return uuid;
			}
		} catch (Exception e) {
		}

		// All sources failed, so this returns whatever the last attempt left, which may be null or
		// a blank string.
		return uuid;
	}

	public static String getMacAddress(Context context) {
		String mac = null;
		// Each missing piece (context, WifiManager, connection info) returns null early instead of
		// throwing.
		if (context == null) {
			return mac;
		}

		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (manager == null) {
			return mac;
		}

		WifiInfo info = manager.getConnectionInfo();
		if (info == null) {
			return mac;
		}

		mac = info.getMacAddress();
		return mac;
	}

	/**
	 * _clientID - Client ID.<br>
	 * Uses the MAC address when available, otherwise the device id.
	 */
	public static String getClientId(Context context) {
		String clientID = getMacAddress(context);
		// A null MAC or this fixed address switches to getDeviceId, whose result may itself be
		// null; an empty MAC string is returned as is.
		if (clientID == null || clientID.equals("02:00:00:00:00:00")) {
			clientID = getDeviceId(context);
		}
		return clientID;
	}

	public static String getCarrierName(Context context) {
		String carrierName = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A null manager throws here and lands in the catch, so a missing service gives
			// "unknown", just as an empty operator name does.
			carrierName = telephonyManager.getSimOperatorName();
			if (TextUtils.isEmpty(carrierName)) {
				carrierName = "unknown";
			}
		} catch (Exception e) {
			carrierName = "unknown";
		}
		return carrierName;
	}

	public static class EventValidator {
		/**
		 * In each array only index 0 is checked for presence; indexes 1 and 2 are only logged.
		 */
		private static final String[] trackKeys = new String[] { "_trackType", "_trackCategory", "_trackAction" };
		private static final String[] mediaKeys = new String[] { "_mediaStatus", "_mediaType", "_mediaAction" };

		public static boolean validateParams(String logTag, String warnTag, Map<String, String> params,
				TrackingParams nlParams) {
			// The only rejections are empty or null maps and the JS error code below; the event
			// and media triples are logged, never required.
			if (params == null || params.size() == 0 || nlParams == null) {
				TrackLog.debug(logTag, "HashMap<?, ?> params is empty!");
				return false;
			}

			// Check JS Engine.
			String errorCode = params.get("errorCode");
			if ("EVENTUNDEFINED".equals(errorCode)) {
				TrackLog.warn(warnTag, "JS engine parse data failed.[" + errorCode + "][" + params.get("errorMsg")
						+ "]");
				return false;
			}

			TrackLog.verbose(logTag, "------------------------------------------------------------");
			// The triple is logged only when its first key is present, and a missing second or
			// third key prints as null.
			if (nlParams.get(trackKeys[0]) != null) {
				TrackLog.info(
						logTag,
						"[EVENT] ["
								+ (nlParams.get(trackKeys[0]) + "," + nlParams.get(trackKeys[1]) + ","
										+ nlParams.get(trackKeys[2])) + "]");
			}
			if (nlParams.get(mediaKeys[0]) != null) {
				TrackLog.info(
						logTag,
						"[MEDIA] ["
								+ (nlParams.get(mediaKeys[0]) + "," + nlParams.get(mediaKeys[1]) + ","
										+ nlParams.get(mediaKeys[2])) + "]");
			}
			TrackLog.debug(logTag, "params: " + nlParams.toString());

			TrackLog.verbose(logTag, "++'javascript'");
			TrackLog.debug(logTag, "params (JS): [" + params.size() + "] " + params.toString());
			TrackLog.verbose(logTag, "------------------------------------------------------------");

			return true;
		}

        /**
         * Same checks as the TrackingParams overload, but this one also rejects an empty nlParams
         * and writes most of its log lines under warnTag.
         */
        public static boolean validateParams(String logTag, String warnTag, Map<String, String> params, Map<String,
                Object> nlParams) {
            if (params == null || params.size() == 0 || nlParams == null || nlParams.size() == 0) {
                TrackLog.debug(warnTag, "HashMap<?, ?> params is empty!");
                return false;
            }

            // Check JS Engine.
            String errorCode = params.get("errorCode");
            if ("EVENTUNDEFINED".equals(errorCode)) {
                TrackLog.warn(warnTag, "JS engine parse data failed.[" + errorCode + "][" + params.get("errorMsg")
                        + "]");
                return false;
            }

            TrackLog.verbose(logTag, "------------------------------------------------------------");
            if (nlParams.get(trackKeys[0]) != null) {
                TrackLog.info(
                        logTag,
                        "[EVENT] ["
                                + (nlParams.get(trackKeys[0]) + "," + nlParams.get(trackKeys[1]) + ","
                                + nlParams.get(trackKeys[2])) + "]");
            }
            if (nlParams.get(mediaKeys[0]) != null) {
                TrackLog.info(
                        logTag,
                        "[MEDIA] ["
                                + (nlParams.get(mediaKeys[0]) + "," + nlParams.get(mediaKeys[1]) + ","
                                + nlParams.get(mediaKeys[2])) + "]");
            }
            TrackLog.debug(warnTag, "params: [" + nlParams.size() + "] " + nlParams.toString());

            TrackLog.verbose(warnTag, "++'javascript'");
            TrackLog.debug(warnTag, "params (JS): [" + params.size() + "] " + params.toString());
            TrackLog.verbose(logTag, "------------------------------------------------------------");
            return true;
        }
	}
}
