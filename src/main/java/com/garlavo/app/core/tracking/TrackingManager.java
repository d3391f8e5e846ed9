/*
 * Configures the shared tracking core once per process: it turns the core on, adds a params
 * interceptor that tags events with a user id, and registers a QoS tracker and a GA tracker built
 * from config. initialize must run before trackers are created, because it sets the debug flag
 * that createGaTracker reads. The guard on the core's enabled state makes repeated calls do
 * nothing.
 */
package com.garlavo.app.core.tracking;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.android.tracking.core.params.TrackingParams;
import com.garlavo.android.tracking.ga.GaTracker;
import com.garlavo.android.tracking.qos.QosTracker;
import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.engine.application.config2.ConfigManager;

public class TrackingManager {

    /**
     * Read by createGaTracker, so its value depends on initialize having run first.
     */
    private static boolean debugLogEnabled;

    /**
     * When set and device linking is on, this id is used instead of the linking user name in every
     * tracked event.
     */
    public static String userId = null;

    public static QosTracker createQosTracker(Context context) {
        QosTracker.Builder builder = new QosTracker.Builder(context);
        builder.setServerUrl(ConfigManager.ConfigAccess.getValue("nl.service.qos"));
        int sampleInterval;
        // A missing or non-numeric sampleInterval falls back to 60, since any exception from
        // parsing is caught.
        try {
            sampleInterval = Integer.parseInt(ConfigManager.ConfigAccess.getParam("nl.service.qos", "sampleInterval"));
        }
        catch(Exception e){
            sampleInterval = 60;
        }
        // Seconds are converted to milliseconds, for example 60 becomes 60000.
        builder.setUpdateInterval(sampleInterval * 1000);
        String siteId = ConfigManager.ConfigAccess.getParam("nl.service.qos", "siteID");
        // Empty or missing site and product IDs fall back to fixed defaults.
        if(TextUtils.isEmpty(siteId)){
            siteId = "acme v5";
        }
        builder.setSiteId(siteId);
        String productId = ConfigManager.ConfigAccess.getParam("nl.service.qos", "productID");
        if(TextUtils.isEmpty(productId)){
            productId = "acme_v5";
        }
        builder.setProductId(productId);

        return builder.build();
    }

    public static GaTracker createGaTracker(Context context) {
        GaTracker.GaTrackerBuilder builder = new GaTracker.GaTrackerBuilder(context);
        // IP anonymization is always on; debug logging follows the flag from the app settings.
        builder.setTrackingId(ConfigManager.ConfigAccess.getParam("nl.service.gaa", "gaa"))
                .setAnonymizeIp(true)
                .setDebugLogging(debugLogEnabled);
        return builder.build();
    }

    public static void registerTrackers(Context context) {
        com.garlavo.android.tracking.core.TrackingManager.getInstance().addTracker(createQosTracker(context));
        com.garlavo.android.tracking.core.TrackingManager.getInstance().addTracker(createGaTracker(context));
    }

    public static void initialize(Context context) {
        // The flag is true only when the debugLog param is exactly the string true.
        debugLogEnabled = ConfigManager.ConfigAccess.getParam("nl.app.settings", "debugLog").equals("true") ? true : false ;
        com.garlavo.android.tracking.core.TrackingManager manager = com.garlavo.android.tracking.core.TrackingManager.getInstance();
        // Setup runs only when the core is not yet enabled, so trackers and the interceptor are
        // added once even if initialize is called again.
        if(!manager.getEnabled()){
            manager.enable();
            manager.setDebug(debugLogEnabled);
            manager.addInterceptor(new com.garlavo.android.tracking.core.TrackingManager.ParamsInterceptor() {
                @Override
                public TrackingParams process(TrackingParams params) {
                    // A null params object is replaced with an empty one so the interceptor never
                    // returns null.
                    if(params == null) {
                        params = new TrackingParams();
                    }
                    // The userId field is added only while the device is linked; otherwise params
                    // pass through untouched.
                    if (APIManager.getDefault().isDeviceLinking()) {
                        if(userId != null){
                            params.put("userId", userId);
                        }
                        else{
                            params.put("userId", APIManager.getDefault().getLinkingUserName());
                        }
                    }
                    return params;
                }
            });

            registerTrackers(context);
        }

    }
}
