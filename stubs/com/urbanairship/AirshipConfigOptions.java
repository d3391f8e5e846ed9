/*
 * Stand-in for the Urban Airship SDK (not served): the take-off options, read from the app's
 * assets/airshipconfig.properties (developmentAppKey/Secret, productionAppKey/Secret, inProduction,
 * gcmSender); inProduction picks which key pair is used.
 */
package com.urbanairship;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AirshipConfigOptions {

    private static final String DEFAULT_FILE = "airshipconfig.properties";

    public String developmentAppKey;
    public String developmentAppSecret;
    public String productionAppKey;
    public String productionAppSecret;
    public boolean inProduction;
    public String gcmSender;

    public static AirshipConfigOptions loadDefaultOptions(Context context) {
        AirshipConfigOptions options = new AirshipConfigOptions();
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = context.getResources().getAssets().open(DEFAULT_FILE);
            properties.load(in);
        } catch (IOException e) {
            Log.e("UAirship", "Unable to read " + DEFAULT_FILE, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        // This stub reads only these six keys and ignores any other key in the file, whereas the
        // SDK's options class also takes further settings from it, such as analyticsEnabled and
        // the log levels.
        options.developmentAppKey = trimmed(properties, "developmentAppKey");
        options.developmentAppSecret = trimmed(properties, "developmentAppSecret");
        options.productionAppKey = trimmed(properties, "productionAppKey");
        options.productionAppSecret = trimmed(properties, "productionAppSecret");
        options.inProduction = Boolean.parseBoolean(trimmed(properties, "inProduction"));
        options.gcmSender = trimmed(properties, "gcmSender");
        return options;
    }

    private static String trimmed(Properties properties, String key) {
        String value = properties.getProperty(key);
        return value == null ? null : value.trim();
    }

    String getAppKey() {
        return inProduction ? productionAppKey : developmentAppKey;
    }

    @Override
    public String toString() {
        return "AirshipConfigOptions{appKey=" + getAppKey() + ", inProduction=" + inProduction
                + ", gcmSender=" + gcmSender + "}";
    }
}
