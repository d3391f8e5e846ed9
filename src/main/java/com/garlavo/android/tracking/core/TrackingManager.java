/*
 * Process-wide singleton that fans tracking calls out to registered trackers in registration
 * order. Params pass through the interceptors, in the order they were added, before they reach
 * trackers or are stored on a media request. beginTracking and endTracking form a counted pair:
 * trackers start on the outermost begin and stop when the count returns to zero, and a tracker
 * added while the count is positive is started at once. createMediaInfoBuilder merges the
 * analytics of enabled trackers into one composite.
 */
package com.garlavo.android.tracking.core;

import android.util.Log;

import com.garlavo.android.tracking.core.base.TrackLog;
import com.garlavo.android.tracking.core.params.TrackingParams;
import com.garlavo.media.control.Analytics2;
import com.garlavo.media.control.MediaRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TrackingManager {
    /**
     * Created eagerly at class load, so the version log line is written once per process.
     */
    private static final TrackingManager instance = new TrackingManager();

    private final TrackingParams defaultParams = new TrackingParams();
    /**
     * LinkedHashMap keeps registration order for start, stop and track; adding under an existing
     * name replaces the earlier entry.
     */
    private final Map<String, Tracker2> trackers = new LinkedHashMap<>();
    private final Map<String, String> attributes = new HashMap<>(3);
    private final List<ParamsInterceptor> interceptors = new ArrayList<>();

    private boolean enabled;
    // Number of nested beginTracking calls; trackers run while it is above zero.
    private int nestingLevel;
    private MediaRequest mediaRequest;

    public static TrackingManager getInstance() {
        return instance;
    }

    private TrackingManager() {
        Log.d("GarlaVoTracking", "GarlaVoTracking Framework version 3.3.9");
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void enable() {
        setEnabled(true);
    }

    public void setDebug(boolean debug) {
        TrackLog.setEnabled(debug);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public TrackingManager addTracker(Tracker2 tracker) {
        // The tracker's own name becomes its key, so the tracker must be non-null here.
        return addTracker(tracker.getName(), tracker);
    }

    public TrackingManager addTracker(String name, Tracker2 tracker) {
        trackers.put(name, tracker);

        if (tracker != null) {
            // A tracker added while tracking is active is started immediately so it matches the
            // others; otherwise the next outermost beginTracking starts it.
            if (nestingLevel > 0) {
                tracker.start();
            }
        }

        return this;
    }

    public void beginTracking() {
        // Only the outermost begin starts trackers; two begins start them once and leave
        // nestingLevel at 2.
        boolean first = nestingLevel == 0;
        if (first) {
            Iterator<Tracker2> it = this.trackers.values().iterator();
            while (it.hasNext()) {
                Tracker2 tracker = it.next();
                tracker.start();
            }
        }
        nestingLevel++;
    }

    public void endTracking() {
        // Decrementing first means that in begin, begin, end, end only the second end (level 1 to
        // 0) stops the trackers.
        nestingLevel--;
        boolean last = nestingLevel == 0;
        if (last) {
            Iterator<Tracker2> it = this.trackers.values().iterator();
            while (it.hasNext()) {
                Tracker2 tracker = it.next();
                tracker.stop();
            }
        }
    }

    public void track(TrackingParams params) {
        // Interceptors run once before the fan-out, so every enabled tracker receives the same
        // processed object; disabled trackers receive nothing.
        params = applyInterceptors(params);

        Iterator<Tracker2> it = this.trackers.values().iterator();
        while (it.hasNext()) {
            Tracker2 tracker = it.next();
            if (tracker.isEnabled()) {
                tracker.setParams(params);
            }
        }
    }

    public Analytics2 createMediaInfoBuilder() {
        // Trackers returning null analytics are skipped; with no contributors an empty composite
        // is returned rather than null.
        Analytics2.CompositeAnalytics builder = new Analytics2.CompositeAnalytics();
        Iterator<Tracker2> it = this.trackers.values().iterator();
        while (it.hasNext()) {
            Tracker2 tracker = it.next();
            if (tracker.isEnabled()) {
                Analytics2 ads = tracker.getMediaInfo();
                if (ads != null) {
                    builder.addAnalytics(ads);
                }
            }
        }

        return builder;
    }

    public void attachParams(MediaRequest mediaRequest, TrackingParams params) {
        this.mediaRequest = mediaRequest;
        if (mediaRequest != null) {
            // The stored params are already intercepted, so extractParams hands them back without
            // running the interceptors again.
            mediaRequest.putParameter("nl.lib.tracking.params", applyInterceptors(params));
        }
    }

    public TrackingParams extractParams(MediaRequest mediaRequest) {
        if (mediaRequest != null) {
            // Null is returned when the request is null or the stored value is absent or not a
            // TrackingParams.
            final Object object = mediaRequest.getParameter("nl.lib.tracking.params");
            if (object instanceof TrackingParams) {
                final TrackingParams result = (TrackingParams) object;
                final Object extra = mediaRequest.getParameter("nl.lib.tracking.extra.params");
                if (extra != null && extra instanceof TrackingParams) {
                    // Extra params overwrite matching keys in the stored object itself, so the
                    // merge persists on the request and happens again on each call.
                    result.putAll((TrackingParams) extra);
                }
                return result;
            }
        }
        return null;
    }

    public void addInterceptor(ParamsInterceptor interceptor) {
        // Null interceptors are dropped here so applyInterceptors never calls through null.
        if (interceptor != null) {
            interceptors.add(interceptor);
        }
    }

    private TrackingParams applyInterceptors(TrackingParams params) {
        for (ParamsInterceptor interceptor : interceptors) {
            // Each interceptor receives the previous one's result; with none registered the input
            // is returned unchanged.
            params = interceptor.process(params);
        }
        return params;
    }

    /**
     * Its return value, not the argument, is what the next interceptor and the trackers receive.
     */
    public interface ParamsInterceptor {
        TrackingParams process(TrackingParams params);
    }
}
