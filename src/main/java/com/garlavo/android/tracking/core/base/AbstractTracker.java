/*
 * Base for Tracker2 implementations. The lifecycle methods start, stop and setParams do nothing
 * here. getMediaInfo asks the subclass hook createMediaTracker for a playback tracker and keeps
 * that reference until flush drops it. evaluateScript loads a script through the shared
 * ScriptRunner under the instance lock and reports any failure as null. The nested Builder
 * collects device details from DeviceInfo into a TrackingParams under fixed keys.
 */
package com.garlavo.android.tracking.core.base;

import android.content.Context;

import com.garlavo.android.tracking.core.Tracker2;
import com.garlavo.android.tracking.core.params.TrackingParams;
import com.garlavo.android.tracking.js.ScriptRunner;
import com.garlavo.android.tracking.js.ScriptTracker;
import com.garlavo.media.control.Analytics2;

public abstract class AbstractTracker implements Tracker2 {
    private PlaybackTracker.PlaybackTrackerBase mediaTracker;

    public AbstractTracker() {
        TrackLog.debug("Tracker", "3.3.9(0329)");
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void setParams(TrackingParams params) {
    }

    @Override
    public void flush() {
        mediaTracker = null;
    }

    @Override
    public Analytics2 getMediaInfo() {
        // Each call asks the subclass again and overwrites the stored reference, so whatever the
        // hook returns is handed straight back.
        mediaTracker = createMediaTracker();
        return mediaTracker;
    }

    protected abstract PlaybackTracker.PlaybackTrackerBase createMediaTracker();

    protected synchronized ScriptTracker evaluateScript(Context context, String script) {
        ScriptTracker scriptTracker = null;
        try {
            scriptTracker = ScriptRunner.getInstance(context).loadScript(script);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return scriptTracker;
    }

    public static class Builder {
        public final Context appContext;
        public final com.garlavo.android.tracking.core.params.TrackingParams params;

        public Builder(Context context) {
            // Keeps the application context rather than the one passed in, while the DeviceInfo
            // calls below still receive the original context.
            this.appContext = context.getApplicationContext();
            params = new com.garlavo.android.tracking.core.params.TrackingParams();
            params.put("_os", DeviceInfo.getOsVersion());
            params.put("_deviceType", DeviceInfo.getDeviceModel());
            params.put("_clientID", DeviceInfo.getClientId(context));
            params.put("appVersion", DeviceInfo.getAppVersion(context));
            params.put("appType", DeviceInfo.getDeviceClass(context));
            params.put("_carrierName", DeviceInfo.getCarrierName(context));
        }
    }
}
