/*
 * Params describing a user event, with type, category and action stored under underscore-prefixed
 * keys; constructors default the type to EVENT and store unset values as null entries.
 */
package com.garlavo.android.tracking.core.params.event;

import com.garlavo.android.tracking.core.params.TrackingParams;

public class TrackEvent extends TrackingParams {

    public TrackEvent() {
        this(null, null);
    }

    public TrackEvent(String category, String action) {
        this("EVENT", category, action);
    }

    public TrackEvent(String type, String category, String action) {
        // These calls are virtual, so a subclass override runs here before the subclass
        // constructor body.
        setTrackType(type);
        setTrackCategory(category);
        setTrackAction(action);
    }

    public TrackEvent setTrackType(String value) {
        put("_trackType", value);
        return this;
    }

    public TrackEvent setTrackCategory(String value) {
        put("_trackCategory", value);
        return this;
    }

    public TrackEvent setTrackAction(String value) {
        put("_trackAction", value);
        return this;
    }
}
