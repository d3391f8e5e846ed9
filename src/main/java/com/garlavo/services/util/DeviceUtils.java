/*
 * Static Android helpers for the service layer: they look up core messages through NLSResponse's
 * message generator, build a user-agent string, pick a device identifier from a fallback chain,
 * read the app version name and close streams quietly. getUserAgent uses getAppVersion for its
 * suffix, and XmlObjectParser uses closeQuietly. getUserAgent, getDeviceId and getAppVersion each
 * swallow exceptions from platform calls. On failure they fall back to a default value or move on
 * to the next source, so they return a value instead of throwing.
 */
package com.garlavo.services.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.garlavo.services.NLSResponse;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class DeviceUtils {
    /**
     * Keys take the form nl.core.<type>.<code>; for example, type "login" with code "expired"
     * gives nl.core.login.expired. Code "failedgeo" maps to the global key whatever the type is.
     * The value returned is the generator's message for that key.
     */
    public static String getCoreMessage(String type, String code) {
        String key;
        if(TextUtils.equals(code, "failedgeo")) {
            key = NLSResponse.getMsgGenerator().getMessage("nl.core.global.failedgeo");
        } else {
            key = NLSResponse.getMsgGenerator().getMessage("nl.core." + type + "." + code);
        }
        return key;
    }

    public static String getUserAgent(Context context) {
        StringBuffer stringBuffer = new StringBuffer();
        // The system http.agent value stays as the agent if creating the WebView or reading its
        // settings throws.
        String defaultUserAgent = System.getProperty("http.agent");
        String userAgent = defaultUserAgent;
        try {
            userAgent = (new WebView(context)).getSettings().getUserAgentString();
        } catch (Exception e) {
        }

        // The result is the agent, one space, then the app version name, which is "UNKNOWN" when
        // the package lookup fails.
        stringBuffer.append(userAgent);

        stringBuffer.append(" ");
        stringBuffer.append(getAppVersion(context));
        return stringBuffer.toString();
    }

    /**
     * Tries sources in order and returns the first non-empty one: an all-digit telephony id that
     * is not all zeros, subscriber id, build serial other than "unknown", Wi-Fi MAC, then
     * android_id; null if all fail.
     */
    @SuppressLint("NewApi")
    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            try {
                // Together with the next pattern, the telephony id is accepted only if it is all
                // digits and not all zeros: "353490" passes, while "000000" is rejected by the
                // second pattern.
                Pattern pattern = Pattern.compile("\\d+");
                Pattern waveDevIdPrefix = Pattern.compile("[0]+");
                // "phone" is the telephony system service name; a null manager or any exception
                // here falls through to the serial lookup.
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                if (telephonyManager != null) {
                    deviceId = telephonyManager.getDeviceId();
                    if (!TextUtils.isEmpty(deviceId) && pattern.matcher(deviceId).matches() && !waveDevIdPrefix.matcher(deviceId).matches()) {
                        return deviceId;
                    }

                    deviceId = telephonyManager.getSubscriberId();
                    if (!TextUtils.isEmpty(deviceId)) {
                        return deviceId;
                    }
                }
            } catch (Exception ex) {
            }

            // API 9 and later expose Build.SERIAL. Older versions read the ro.serialno system
            // property through SystemProperties.get by reflection, with "unknown" as the default.
            if (Build.VERSION.SDK_INT >= 9) {
                deviceId = Build.SERIAL;
            } else {
                Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                Method getMethod = systemProperties.getMethod("get", new Class[]{String.class, String.class});
                deviceId = (String) getMethod.invoke(systemProperties, new Object[]{"ro.serialno", "unknown"});
            }

            // The "unknown" default is rejected here by a case-insensitive match against
            // Build.UNKNOWN. A reflection failure above jumps to the outer catch and continues
            // with Wi-Fi.
            if (!TextUtils.isEmpty(deviceId) && !Build.UNKNOWN.equalsIgnoreCase(deviceId)) {
                return deviceId;
            }
        } catch (Exception ex) {
        }

        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
            if (wifiManager != null) {
                // The MAC comes from the current connection info; if that info is null, the
                // resulting exception is swallowed and android_id is tried next.
                deviceId = wifiManager.getConnectionInfo().getMacAddress();
                if (!TextUtils.isEmpty(deviceId)) {
                    return deviceId;
                }
            }
        } catch (Exception ex) {
        }

        try {
            deviceId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
        } catch (Exception ex) {
        }

        return null;
    }

    /**
     * Returns the package's versionName, or "UNKNOWN" if the package lookup throws.
     */
    public static String getAppVersion(Context context) {
        String versionName = "UNKNOWN";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     * Null is ignored, and an IOException from close is printed, not rethrown, so a finally block
     * calling this does not replace an exception already in flight.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
