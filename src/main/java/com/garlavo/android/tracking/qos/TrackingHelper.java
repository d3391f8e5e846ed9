/*
 * Static helpers that add shared tracking parameters: network type, session ID and an encoded user
 * ID. The session state lives in the app's package-named SharedPreferences. A session ID is the
 * epoch second at which it was created. getSessionId replaces it once a stored pause mark is 30
 * minutes or more old, and updateSessionReset sets or clears that mark. TrackerLogger logs a
 * tracking result and reports whether it counts as a success.
 */
package com.garlavo.android.tracking.qos;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.garlavo.android.tracking.core.params.TrackingParams;
import com.garlavo.android.tracking.core.base.TrackLog;

import java.util.Locale;
import java.util.Map;

class TrackingHelper {

    private static final String KEY_SP_SESSION_ID = "com.garlavo.android.tracking.qos.key.session_id";

    private static final String KEY_SP_SESSION_RESET = "com.garlavo.android.tracking.qos.key.session_reset";

    private static final String KEY_SP_APP_VERSION = "com.garlavo.android.tracking.qos.key.app_version";

    public static void addCommonParams(Context context, TrackingParams params) {
        if (params == null) {
            return;
        }

        // 网络类型信息
        params.put("_networkType", getNetworkType(context));
        // 会话超过30min后重置会话ID
        params.put("_sessionID", getSessionId(context, false));

        // UserID
        final String keyUserId = "userId";
        // A non-String value under userId makes the cast below throw ClassCastException.
        Object objUserId = params.get(keyUserId);
        if (objUserId != null) {
            String userId = (String) objUserId;
            if (!TextUtils.isEmpty(userId)) {
                int length = userId.length();
                // Each character becomes the hex of its code minus 13 plus its index plus index
                // mod 3, and the parts are joined with "-". For example, "ab" gives 97-13=84 →
                // "54" and 98-13+1+1=87 → "57", so the result is "54-57".
                String encodedUserId = encodeUserChar(userId.charAt(0), 0);
                for (int i = 1; i < length; i++) {
                    encodedUserId += "-" + encodeUserChar(userId.charAt(i), i);
                }
                params.put(keyUserId, encodedUserId);
            } else {
                Map<String, Object> map = params.toMap();
                map.remove(keyUserId);
                params = new TrackingParams();
                params.putAll(map);
            }
        }
    }

    public static void clearSessionId(Context context) {
        if (context != null) {
            context.getSharedPreferences(context.getPackageName(), 0)
                    .edit()
                    .putString(KEY_SP_SESSION_ID, null)
                    .apply();
        }
    }

    /**
     * With resetTimer the current time is stored as the start of a pause. Otherwise a stored
     * time within 30 minutes is cleared, so the session continues.
     */
    public static void updateSessionReset(Context context, boolean resetTimer) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), 0);
            SharedPreferences.Editor editor = sp.edit();
            if (resetTimer) {
                editor.putLong(KEY_SP_SESSION_RESET, System.currentTimeMillis());
            } else {
                long pauseTime = sp.getLong(KEY_SP_SESSION_RESET, -1);
                // With no mark stored, the -1 default makes the difference huge, so nothing is
                // written. A mark older than 30 minutes is also kept, so that getSessionId can
                // rotate on it.
                if (System.currentTimeMillis() - pauseTime < 30 * 60 * 1000) {
                    editor.putLong(KEY_SP_SESSION_RESET, -1);
                }
            }
            editor.apply();
        }
    }

    /**
     * 获取会话ID
     *
     * @param context 上下文
     * @return 会话ID
     */
    public static String getSessionId(Context context, boolean reset) {
        String sessionId = null;
        if (context != null) {
            if (reset) {
                clearSessionId(context);
            }

            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), 0);
            sessionId = sp.getString(KEY_SP_SESSION_ID, null);

            // 1. 判断有没有
            if (TextUtils.isEmpty(sessionId)) {
                // The new ID is the current epoch time in seconds, as a string.
                sessionId = String.valueOf(System.currentTimeMillis() / 1000);
                sp.edit().putString(KEY_SP_SESSION_ID, sessionId).apply();

            } else {
                // 2. 判断上一次暂停时间，如果小于30min，继续使用上次的ID；否则重新创建一个新的会话ID
                long timeMillis = sp.getLong(KEY_SP_SESSION_RESET, -1);
                // The stored pause time is wall-clock time, so it still compares across sleep and
                // reboot.
                if (timeMillis > 0 && System.currentTimeMillis() - timeMillis >= 30 * 60 * 1000) {
                    sessionId = String.valueOf(System.currentTimeMillis() / 1000);
                    sp.edit().putString(KEY_SP_SESSION_ID, sessionId).putLong(KEY_SP_SESSION_RESET, -1).apply();
                }
            }
        }

        return sessionId;
    }

    /**
     * 获取网络类型
     *
     * @param context 上下文
     * @return 网络类型
     */
    public static String getNetworkType(Context context) {
        if (context == null) {
            return "unknown";
        }

        String networkType = "unknown";
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = manager.getActiveNetworkInfo();
        if (active != null) {
            // Any active network other than Wi-Fi is reported as "carrier".
            networkType = active.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "carrier";
        }

        return networkType;
    }

    public static boolean markFirstLaunch(Context context) {
        boolean firstLaunch = false;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), 0);
            String saved = sp.getString(KEY_SP_APP_VERSION, null);
            if (TextUtils.isEmpty(saved)) {
                // Stores a marker only when none exists, so this returns true just once for the
                // app's prefs file.
                sp.edit().putString(KEY_SP_APP_VERSION, "launched").apply();
                firstLaunch = true;
            }
        }
        return firstLaunch;
    }

    private static String encodeUserChar(char value, int index) {
        return Integer.toHexString(value - 13 + index + index % 3);
    }

    static class TrackerLogger {

        private static final String[] trackKeys = new String[]{"_trackType", "_trackCategory", "_trackAction"};

        private static final String[] mediaKeys = new String[]{"_mediaStatus", "_mediaType", "_mediaAction"};

        static boolean logTrack(Map<String, String> mapResult, Map<String, Object> mapParams) {
            final String tag = "QoS_Tracker";
            TrackLog.debug(tag, "===================================================================");
            boolean result = logEntry(true, mapResult, mapParams);
            TrackLog.debug(tag, "===================================================================");
            return result;
        }

        static boolean logMediaTrack(Map<String, String> mapResult, Map<String, Object> mapParams) {
            final String tag = "QoS_MediaTracker";
            TrackLog.debug(tag, "===================================================================");
            boolean result = logEntry(false, mapResult, mapParams);
            TrackLog.debug(tag, "===================================================================");
            return result;
        }

        private static boolean logEntry(boolean forTrack, Map<String, String> mapResult, Map<String, Object> mapParams) {
            final String tag = forTrack ? "QoS_Tracker" : "QoS_MediaTracker";
            final String[] keys = forTrack ? trackKeys : mediaKeys;

            // 打印日志
            if (mapResult == null || mapResult.size() == 0 || mapParams == null || mapParams.size() == 0) {
                TrackLog.error(tag, "HashMap<?, ?> result or params is NULL!");
                return false;
            }

            // Matches a result with exactly two keys and errorCode EVENTUNDEFINED, the same shape
            // MediaCollector.getEventMap builds when its status is NONE or it has no player. That
            // result is logged as FAILED.
            if (mapResult.size() == 2 && "EVENTUNDEFINED".equalsIgnoreCase(mapResult.get("errorCode"))) {
                String params = String.format("[%1s, %2s, %3s]", mapParams.get(keys[0]), mapParams.get(keys[1]), mapParams.get(keys[2])).toLowerCase(Locale.US);
                TrackLog.warn(tag, params + " [FAILED]");
                return false;
            }

            // %1s is a minimum width of 1, not an argument index, so the three keys fill the slots
            // in order before being lowercased with Locale.US.
            String params = String.format("[%1s, %2s, %3s]", mapParams.get(keys[0]), mapParams.get(keys[1]), mapParams.get(keys[2])).toLowerCase(Locale.US);
            TrackLog.info(tag, params);
            TrackLog.info(tag, mapParams.toString());

            return true;
        }

    }

}
