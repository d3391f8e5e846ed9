/*
 * Reports playback quality for one player. A MediaCollector gathers metrics from the player
 * callbacks. Each report merges those metrics with request parameters, network type and session
 * id, passes them through a script loaded from js/qos.js, and posts the script's output to the
 * configured server URL. onPrepared sends a start, a metadata and a progress event, each
 * PeriodicTimer tick sends a progress event while the player is playing, and completion, error or
 * release send a closing progress report. If the script cannot be loaded, each send method returns
 * without sending, but metrics are still collected.
 */
package com.garlavo.android.tracking.qos;

import android.content.Context;

import com.garlavo.android.tracking.core.base.PlaybackTracker;
import com.garlavo.android.tracking.core.epg.EpgHelper;
import com.garlavo.android.tracking.core.epg.EpgInfo;
import com.garlavo.android.tracking.core.params.TrackingParams;
import com.garlavo.android.tracking.core.TrackingManager;
import com.garlavo.android.tracking.js.ScriptRunner;
import com.garlavo.android.tracking.js.ScriptTracker;
import com.garlavo.media.control.Analytics2;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.PlayerControl;
import com.garlavo.media.core.DataType;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports playback quality through the js/qos.js script. The "reported" flag makes sure the final
 * progress report goes out only once per playback; it is cleared whenever playback starts or is
 * prepared.
 */
class QosTracker2 extends Analytics2.PositionTrackingAnalytics implements PlaybackTracker, PeriodicTimer.TickListener {

    private final Context context;
    private boolean reported = false;
    private EpgHelper streamInfo;
    private String endpoint;
    /**
     * Null when loading js/qos.js threw; each send method checks this first and then sends
     * nothing.
     */
    private ScriptTracker qosScript;
    /**
     * Built once in the constructor from the player's media request at that moment and copied into
     * every event, so a request set on the player later does not change it.
     */
    private TrackingParams requestParams;
    private MediaCollector playbackMetrics;
    /**
     * Set to null by stopPositionUpdates and never recreated, so every timer call below is
     * guarded, and periodic progress reports stop for the rest of this tracker's life.
     */
    private PeriodicTimer progressTracker;

    public QosTracker2(Context context, PlayerControl player, QosSettings settings) {
        super(player);
        this.context = context;
        endpoint = settings.getServerUrl();
        qosScript = loadScript(context);
        requestParams = buildRequestParams(context, player, settings.getEvent());
        progressTracker = new PeriodicTimer(this, settings.getUpdateInterval());
        playbackMetrics = new MediaCollector(player);
        streamInfo = new EpgHelper(player);
    }

    @Override
    public void stopPositionUpdates() {
        if(progressTracker != null) {
            progressTracker.destroy();
            progressTracker = null;
        }
        super.stopPositionUpdates();
    }

    /**
     * Opens a fresh metrics session; the timer is reset here but only started in onPrepared.
     */
    @Override
    public void onStarted() {
        reported = false;
        playbackMetrics.open();
        if (progressTracker != null) {
            progressTracker.reset();
        }
    }

    @Override
    public void onPrepared(long elapsed) {
        reported = false;
        // The metrics are restarted before the event map is read, so the start, metadata and
        // progress events all describe this start, elapsed being the time it took.
        playbackMetrics.start(elapsed);
        // Without a timer, after stopPositionUpdates, none of the three events is sent. With one,
        // they are sent only while it is not paused, and onClosed pauses it.
        if (progressTracker != null) {
            if (!progressTracker.isPaused()) {
                HashMap<String, Object> map = playbackMetrics.getEventMap();
                HashMap<String, Object> params = new HashMap<>(map);
                // The start and metadata events share one copy of the map, and each send method
                // copies it again, so neither sees keys the other adds.
                sendStartEvent(params);
                sendMetadataEvent(params);
                sendProgressEvent(map);
            }
            // Runs whether or not the events above were sent, so ticks resume after a reopen even
            // while the timer is paused.
            progressTracker.start();
        }
    }

    @Override
    public void onCompletion() {
        if (progressTracker != null) {
            progressTracker.stop();
        }

        playbackMetrics.complete();
        // The plain progress report and the 100 percent "PCT" report are sent together and only
        // once. A later completion, or an error from onError, sends nothing more until the next
        // prepare.
        if (!reported) {
            reported = true;
            HashMap<String, Object> map = playbackMetrics.getEventMap();
            sendProgressEvent(map);
            HashMap<String, Object> params = new HashMap<>(map);
            params.put("_mediaAction", "PCT");
            params.put("_pctValue", "100");
            sendProgressEvent(params);
        }
    }

    @Override
    public void onClosed(boolean notify) {
        if (progressTracker != null) {
            progressTracker.pause();
        }

        playbackMetrics.reset();
    }

    @Override
    public void onReleased(boolean notify) {
        if (progressTracker != null) {
            progressTracker.stop();
        }

        playbackMetrics.release();
        // Unlike onCompletion, this leaves "reported" unset, so a later completion can still send the final
        // report.
        if (!reported) {
            sendProgressEvent(playbackMetrics.getEventMap());
        }
    }

    @Override
    public void onError(boolean playerError) {
        if (progressTracker != null) {
            progressTracker.stop();
        }

        playbackMetrics.error();
        if (!reported) {
            // Set before sending, so a repeat of this callback, or a completion that follows, will not
            // report again.
            reported = true;
            sendProgressEvent(playbackMetrics.getEventMap());
        }
    }

    @Override
    public void onBitrateSelected(DataType.IdBitrate bitrate) {
        playbackMetrics.switchBitrate(bitrate);
    }

    @Override
    public void onBufferTime(long bufferTime) {
        playbackMetrics.onBuffering(bufferTime);
    }

    @Override
    public void onPlay(boolean byUser) {
        super.onPlay(byUser);
        playbackMetrics.resume();
    }

    @Override
    public void onPause(boolean byUser) {
        super.onPause(byUser);
        playbackMetrics.pause();
    }

    @Override
    public void onTick(int sequence) {
        if (player.isPlaying()) {
            sendProgressEvent(playbackMetrics.getEventMap());
        }
    }

    /**
     * Builds a START event from the metric entries, then the request parameters, then network
     * type, session id and the track fields, so these puts replace any earlier entry with the same
     * key. The script turns the map into string parameters, which are posted only when logTrack
     * returns true.
     */
    private void sendStartEvent(HashMap<String, Object> params) {
        if (qosScript == null) {
            return;
        }

        Map<String, Object> trackParams = new HashMap<>(params);
        requestParams.copyTo(trackParams);

        trackParams.put("_networkType", TrackingHelper.getNetworkType(context));
        trackParams.put("_sessionID", TrackingHelper.getSessionId(context, false));
        trackParams.put("_trackType", "VIDEO");
        // Null values stay in the map as entries, so these keys are present even when empty.
        trackParams.put("_trackCategory", null);
        trackParams.put("_trackAction", "START");
        trackParams.put("_mediaAction", null);

        Map<String, String> finalParams = qosScript.track(trackParams);

        if (TrackingHelper.TrackerLogger.logTrack(finalParams, trackParams)) {
            QosHttpClient.send(endpoint, finalParams);
        }
    }

    private void sendMetadataEvent(HashMap<String, Object> params) {
        if (qosScript == null) {
            return;
        }

        Map<String, Object> trackParams = new HashMap<>(params);
        requestParams.copyTo(trackParams);

        trackParams.put("_networkType", TrackingHelper.getNetworkType(context));
        trackParams.put("_sessionID", TrackingHelper.getSessionId(context, false));
        trackParams.put("_trackType", "VIDEO");
        trackParams.put("_trackCategory", "METADATA");
        trackParams.put("_trackAction", null);
        trackParams.put("_mediaAction", null);

        Map<String, String> finalParams = qosScript.track(trackParams);

        if (TrackingHelper.TrackerLogger.logTrack(finalParams, trackParams)) {
            QosHttpClient.send(endpoint, finalParams);
        }
    }

    /**
     * Progress events set no track type or action of their own, so callers mark special reports
     * through keys in params, such as the PCT entries from onCompletion. The current EPG entry,
     * when there is one, is merged on top, and the map goes through trackMedia rather than track.
     */
    private void sendProgressEvent(HashMap<String, Object> params) {
        if (qosScript == null) {
            return;
        }

        Map<String, Object> trackParams = new HashMap<>(params);
        requestParams.copyTo(trackParams);

        trackParams.put("_networkType", TrackingHelper.getNetworkType(context));
        trackParams.put("_sessionID", TrackingHelper.getSessionId(context, false));

        // This local hides the EpgHelper field of the same name, hence the explicit this.
        EpgInfo streamInfo = this.streamInfo.getCurrentEpg();
        if (streamInfo != null) {
            trackParams.putAll(streamInfo.toMap());
        }

        Map<String, String> finalParams = qosScript.trackMedia(trackParams);

        // A null result from trackMedia is still logged, but nothing is posted.
        if (finalParams != null) {
            // CDN entries are added after the script ran, so they replace any script output under
            // the same keys and never pass through the script.
            finalParams.putAll(playbackMetrics.getCdnMap());
            if (TrackingHelper.TrackerLogger.logMediaTrack(finalParams, trackParams)) {
                QosHttpClient.send(endpoint, finalParams);
            }
        } else {
            TrackingHelper.TrackerLogger.logMediaTrack(null, trackParams);
        }
    }

    /**
     * Any exception while loading is printed and swallowed and null is returned, so a failing
     * script turns reporting off instead of failing construction.
     */
    private synchronized ScriptTracker loadScript(Context context) {
        ScriptTracker tracker = null;

        try {
            tracker = ScriptRunner.getInstance(context).loadScript("js/qos.js");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tracker;
    }

    /**
     * Starts from a TrackingParams made from the configured event. When the player already has a
     * media request, adds its URI as _streamURL and any parameters TrackingManager extracts from
     * it, after common parameters are added to those. Without a request, only the event settings
     * are used.
     */
    private static TrackingParams buildRequestParams(Context context, PlayerControl player, TrackingParams settings) {
        TrackingParams params = new TrackingParams(settings);

        MediaRequest request = player.getMediaRequest();
        if (request != null) {
            params.put("_streamURL", request.getUri());
            TrackingParams mediaParams = TrackingManager.getInstance().extractParams(request);
            if (mediaParams != null) {
                TrackingHelper.addCommonParams(context, mediaParams);
                params.putAll(mediaParams);
            }
        }

        return params;
    }
}
