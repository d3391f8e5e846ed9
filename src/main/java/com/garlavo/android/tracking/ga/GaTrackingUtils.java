/*
 * Helper functions shared by both GA trackers: GaMediaFilter checks the script's result against
 * the input event through the inherited validateParams, always using the same two log tags, and
 * builds the 100 percent completion event.
 */
package com.garlavo.android.tracking.ga;

import com.garlavo.android.tracking.core.base.DeviceInfo;
import com.garlavo.android.tracking.core.params.TrackingParams;

import java.util.Map;

/**
 * Helpers for validating and building the events sent by the GA trackers.
 */
class GaTrackingUtils {

    static class GaMediaFilter extends DeviceInfo.EventValidator {

        static boolean passesFilter(Map<String, String> result, TrackingParams event) {
            return validateParams("GA_Tracker", "GA_MediaTracker", result, event);
        }

        /**
         * Same check as above for the raw input map that GaMediaTracker sends to the script.
         */
        static boolean passesFilter(Map<String, String> result, Map<String, Object> event) {
            return validateParams("GA_Tracker", "GA_MediaTracker", result, event);
        }

        static TrackingParams makeCompletionEvent(TrackingParams event) {
            // Works on a copy so the media event it came from keeps its own action when it is
            // sent.
            TrackingParams completeEvent = new TrackingParams(event);
            completeEvent.put("_mediaAction", "PCT");
            completeEvent.put("_pctValue", "100");
            return completeEvent;
        }
    }
}
