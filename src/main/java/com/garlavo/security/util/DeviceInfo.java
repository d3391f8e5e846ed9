/*
 * Returns a device identifier by trying sources in a fixed order and taking the first non-empty
 * one: telephony device ID, SIM subscriber ID, hardware serial, Wi-Fi MAC address, then Android
 * ID, or null when all of them fail. Each source sits in its own try block, so a missing
 * permission or service only moves the search on to the next source. Also reads the app's version
 * name, defaulting to UNKNOWN.
 */
package com.garlavo.security.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class DeviceInfo {

    @SuppressLint("NewApi")
	public static String getDeviceId(final Context context) {
		Pattern numberPattern = Pattern.compile("\\d+");
		Pattern zeroPattern = Pattern.compile("[0]+");

		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				String deviceId = tm.getDeviceId();
				// The device ID counts only if it is all digits and not all zeros; for example,
				// 000000 is rejected and the SIM subscriber ID is tried next.
				if (!TextUtils.isEmpty(deviceId)
						&& numberPattern.matcher(deviceId).matches()
						&& !zeroPattern.matcher(deviceId).matches()) {
					return deviceId;
				}
				// Can have only a SIM Card (use the IMSI the SIM)
				String imsi = tm.getSubscriberId();
				if (!TextUtils.isEmpty(imsi)) {
					return imsi;
				}
			}
		}
		catch (Exception ignored) {
		}

		try {
			String serial;
			// From API 9, Build.SERIAL is read. Earlier releases query the ro.serialno system
			// property by reflection with a default of unknown, which the check below rejects
			// because it matches Build.UNKNOWN case-insensitively.
			if (Build.VERSION.SDK_INT >= 9) {
				serial = Build.SERIAL;
			} else {
				Class<?> classType = Class.forName("android.os.SystemProperties");
				Method getMethod = classType.getMethod("get", new Class<?>[] {
						String.class, String.class});
				serial = (String) getMethod.invoke(classType, new Object[] {
						"ro.serialno", "unknown"});
			}
			if (!TextUtils.isEmpty(serial) && !Build.UNKNOWN.equalsIgnoreCase(serial)) {
				return serial;
			}
		} catch (Exception ignored) {
		}

		try {
			// Use the wifi MAC address
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (wm != null) {
				String macAddress = wm.getConnectionInfo().getMacAddress();
				if (!TextUtils.isEmpty(macAddress)) {
					return macAddress;
				}
			}
		} catch (Exception ignored) {
		}

		try {
			// use Android Id
			String androidId = Settings.Secure.getString(context
					.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (!TextUtils.isEmpty(androidId)) {
				return androidId;
			}
		} catch (Exception ignored) {
		}

		return null;
	}

    public static String getAppVersionName(final Context context) {
        String name = "UNKNOWN";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            name = packageInfo.versionName;
        } catch (Exception ignored) {
        }
        return name;
    }
}
