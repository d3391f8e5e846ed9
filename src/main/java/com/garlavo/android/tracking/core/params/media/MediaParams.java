/*
 * Base for media descriptions, holding the media type and action under underscore-prefixed keys
 * plus a ppt value kept as a JSON string.
 */
package com.garlavo.android.tracking.core.params.media;

import com.garlavo.android.tracking.core.params.TrackingParams;

import org.json.JSONObject;

public class MediaParams extends TrackingParams {

    public MediaParams() {
    }

    public MediaParams(String mediaType) {
        setMediaType(mediaType);
    }

    public MediaParams setMediaType(String value) {
        put("_mediaType", value);
        return this;
    }

    public MediaParams setMediaAction(String value) {
        put("_mediaAction", value);
        return this;
    }

    public MediaParams setPptJson(JSONObject ppt) {
        // A null JSONObject stores a null ppt entry rather than removing the key.
        return setPpt(ppt != null ? ppt.toString() : null);
    }

    public MediaParams setPpt(String ppt) {
        put("ppt", ppt);
        return this;
    }
}
