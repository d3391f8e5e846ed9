/*
 * Google Analytics tracking script, loaded by ScriptRunner as a CommonJS module
 * (require("js/ga.js")).
 * track() turns an app or page event into a GA hit: a PAGE event gives the screenName of a screen
 * view, any other event the category, action, label and numeric value of an event hit.
 * trackMedia() does the same for playback events (GaMediaTracker), which all become event hits.
 * settings: the heartbeat schedules read by HeartbeatTimer ("from - to, every | from+, every", in
 * seconds) and the VOD progress milestones in percent.
 */

var settings = {
    VOD_DURATION: '0+, 60',
    LIVE_DURATION: '0+, 60',
    VOD_MILESTONES: '25,50,75'
};

function text(value) {
    return value != null ? String(value) : '';
}

function whole(value) {
    var number = Number(value);
    return isNaN(number) ? 0 : Math.floor(number);
}

function undefinedEvent(key) {
    return { errorCode: 'EVENTUNDEFINED', errorMsg: 'no ' + key };
}

function track(params) {
    if (params._trackType == null) {
        return undefinedEvent('_trackType');
    }
    if (String(params._trackType) === 'PAGE') {
        // a page's screen view goes out when it starts; its stop is no hit
        return String(params._trackAction) === 'STOP' ? {} : { screenName: text(params.pageName) };
    }
    return {
        category: text(params._trackCategory != null ? params._trackCategory : params._trackType),
        action: text(params._trackAction),
        label: text(params.name != null ? params.name : params.id),
        value: 0
    };
}

function trackMedia(params) {
    if (params._mediaAction == null) {
        return undefinedEvent('_mediaAction');
    }
    var action = text(params._mediaAction);
    var pct = action === 'PCT';
    return {
        category: text(params._mediaType != null ? params._mediaType : params._mediaStatus),
        action: pct ? action + '_' + text(params._pctValue) : action,
        label: text(params.name != null ? params.name : (params.id != null ? params.id : params._streamURL)),
        value: whole(pct ? params._pctValue : params._watchedTime)
    };
}

module.exports = {
    settings: settings,
    track: track,
    trackMedia: trackMedia
};
