/*
 * QoS tracking script, loaded by ScriptRunner as a CommonJS module (require("js/qos.js")).
 * ScriptTracker calls track() for app, page and video events and trackMedia() for playback
 * reports; QosTracker and QosTracker2 post the fields returned to the QoS server.
 * An event without its type comes back as the two-entry EVENTUNDEFINED map, which is not sent.
 */

var settings = {};

// The posted fields are the event's plain values (text, numbers, flags); others, such as the Java
// objects some events carry (the EPG list), are left out.
function toFields(params) {
    var fields = {};
    for (var key in params) {
        var value = params[key];
        var type;
        try {
            type = typeof value;
        } catch (notScriptValue) {
            type = 'object';
        }
        if (value !== null && (type === 'string' || type === 'number' || type === 'boolean')) {
            fields[key] = value;
        }
    }
    return fields;
}

function undefinedEvent(params, key) {
    return {
        errorCode: 'EVENTUNDEFINED',
        errorMsg: params.errorMsg != null ? String(params.errorMsg) : 'no ' + key
    };
}

function track(params) {
    if (params._trackType == null) {
        return undefinedEvent(params, '_trackType');
    }
    return toFields(params);
}

function trackMedia(params) {
    if (params._mediaAction == null) {
        return undefinedEvent(params, '_mediaAction');
    }
    return toFields(params);
}

module.exports = {
    settings: settings,
    track: track,
    trackMedia: trackMedia
};
