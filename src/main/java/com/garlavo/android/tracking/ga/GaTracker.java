/*
 * Creates a Google Analytics Tracker from the builder's GaConfig and loads the ga.js script
 * tracker. setParams passes each generic tracking event, merged over the default params, through
 * script.track, and sends either a screen view or an event hit when the filter accepts the result.
 * Media playback tracking is delegated to the object returned by GaTrackerFactory. The tracker
 * reports itself enabled only while a script is loaded, and script access is synchronized on the
 * instance.
 */
package com.garlavo.android.tracking.ga;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garlavo.android.tracking.core.base.AbstractTracker;
import com.garlavo.android.tracking.core.base.PlaybackTracker;
import com.garlavo.android.tracking.core.base.TrackLog;
import com.garlavo.android.tracking.core.params.TrackingParams;
import com.garlavo.android.tracking.js.ScriptTracker;

import java.util.Map;

/**
 * Tracker domain object which is an implementation of {@link AbstractTracker}.
 */
public class GaTracker extends AbstractTracker {

    /**
     * Most options are written into GaConfig; anonymizeIp is held separately and applied to the
     * Tracker in the GaTracker constructor.
     */
    public static class GaTrackerBuilder extends AbstractTracker.Builder {

        private GaConfig config = new GaConfig();

        private boolean anonymizeIp;

        public GaTrackerBuilder(Context context) {
            super(context);
        }

        public GaTrackerBuilder setTrackingId(String id) {
            config.setTrackingId(id);
            return this;
        }

        public GaTrackerBuilder setAnonymizeIp(boolean anonymize) {
            anonymizeIp = anonymize;
            return this;
        }

        public GaTrackerBuilder setDebugLogging(boolean debug) {
            config.setDebugMode(debug);
            return this;
        }

        /**
         * A missing tracking id or a non-positive update interval is only logged, and the tracker
         * is still built.
         */
        public GaTracker build() {
            if (TextUtils.isEmpty(config.getTrackingId())) {
                TrackLog.error("GATracker", "gaa is NULL!");
            }

            if (config.getUpdateInterval() <= 0) {
                TrackLog.error("GATracker", "update interval is 0!");
            }

            // Copies the base builder's params into the config before construction.
            config.setParams(params);
            return new GaTracker(this);
        }
    }

    /**
     * loaded script tracker
     */
    private ScriptTracker script;

    private final GaConfig config;

    private final Context context;

    private final TrackingParams defaultParams;

    private final Tracker googleAnalytics;

    public GaTracker(GaTrackerBuilder builder) {
        config = builder.config;
        context = builder.appContext;
        defaultParams = builder.params;

        googleAnalytics = createGoogleTracker(context, config);
        // IP anonymization is set right after the tracker is created, so it applies from the first
        // hit.
        googleAnalytics.setAnonymizeIp(builder.anonymizeIp);
        // The script may be null, in which case isEnabled returns false and setParams never calls
        // track.
        script = evaluateScript(context, "js/ga.js");
    }

    @Override
    public String getName() {
        return "nl.lib.tracker.ga";
    }

    @Override
    protected PlaybackTracker.PlaybackTrackerBase createMediaTracker() {
        return GaTrackerFactory.create(this);
    }

    /**
     * abstract method require to be implemented, which can be used to determine the tracker enabled
     */
    @Override
    public synchronized boolean isEnabled() {
        // Synchronized like the block in setParams, so both see the same script reference.
        return script != null;
    }

    public Context getContext() {
        return context;
    }

    public Tracker getGoogleTracker() {
        return googleAnalytics;
    }

    @Override
    public void setParams(TrackingParams event) {
        Object trackType = event.get("_trackType");

        // Events without a String _trackType are dropped; instanceof already rejects null.
        if (trackType == null || !(trackType instanceof String)) {
            return;
        }

        // send track event
        Map<String, String> result = null;
        TrackingParams tempEvent = new TrackingParams();
        // Event values overwrite the defaults in this temporary copy, and defaultParams itself is
        // left unchanged.
        tempEvent.putAll(defaultParams);
        tempEvent.putAll(event);

        synchronized (this) {
            if (script != null) {
                // Result stays null when no script is loaded.
                result = script.track(tempEvent.toMap());
            }
        }

        if (GaTrackingUtils.GaMediaFilter.passesFilter(result, tempEvent)) {

            // PAGE events become a screen view named by the script's screenName; any other track
            // type becomes an event hit.
            if (((String) trackType).equals("PAGE")) {
                String screenName = result.get("screenName");
                googleAnalytics.setScreenName(screenName);
                googleAnalytics.send(new HitBuilders.ScreenViewBuilder().build());
            } else {
                // send event to ga server
                String category = result.get("category");
                String action = result.get("action");
                String label = result.get("label");
                long value = Long.parseLong(result.get("value"));
                HitBuilders.EventBuilder evt = new HitBuilders.EventBuilder(category, action);
                evt.setLabel(label);
                evt.setValue(value);

                googleAnalytics.send(evt.build());
                TrackLog.info("GATracker", "googleTrack.send(" + evt.toString() + ")");
            }
        }
    }

    private Tracker createGoogleTracker(Context context, GaConfig config) {
        GoogleAnalytics google = GoogleAnalytics.getInstance(context);
        // GA log level: 0 (verbose) in debug mode, 3 (error) otherwise
        google.getLogger().setLogLevel(config.isDebugMode() ? 0 : 3);

        Tracker tracker = google.newTracker(config.getTrackingId());
        // The advertising id, auto activity and exception reporting flags come directly from the
        // config.
        tracker.enableAdvertisingIdCollection(config.isAdvertisingIdCollection());
        tracker.enableAutoActivityTracking(config.isAutoActivityTracking());
        tracker.enableExceptionReporting(config.isExceptionReporting());

        return tracker;
    }
}
