/*
 * Turns player lifecycle callbacks into Google Analytics media events. Each callback updates a
 * GaMediaCollector, and on prepare, completion, milestone and heartbeat the collector's current
 * state is built into a MediaParams event. Every event goes through sendEvent: it is merged into
 * eventParams (seeded from the media request), run through the ga.js script's trackMedia, and sent
 * as a GA event hit only if the filter accepts the script's result. A HeartbeatTimer started in
 * onPrepared drives onInterval. A MilestoneTracker, reset on open and adjusted around seeks, turns
 * position updates of non-live streams into percentage events.
 */
package com.garlavo.android.tracking.ga;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garlavo.android.tracking.core.TrackingManager;
import com.garlavo.android.tracking.core.base.PlaybackTracker;
import com.garlavo.android.tracking.core.base.TrackLog;
import com.garlavo.android.tracking.core.params.TrackingParams;
import com.garlavo.android.tracking.core.params.media.MediaParams;
import com.garlavo.android.tracking.js.ScriptRunner;
import com.garlavo.android.tracking.js.ScriptTracker;
import com.garlavo.media.control.Analytics2;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.PlayerControl;
import com.garlavo.media.core.DataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class GaMediaTracker extends Analytics2.PositionTrackingAnalytics implements PlaybackTracker, HeartbeatTimer.TimerListener {

    private PlayerControl player;

    private GaMediaCollector playbackEvents;

    private ScriptTracker jsScript;

    private Tracker googleTracker;

    private HeartbeatTimer timer;

    private MilestoneTracker milestones;

    /**
     * A single object shared by all events: sendEvent merges each event into this same instance
     * rather than into a fresh one, so it carries the request attributes and the keys of earlier
     * events.
     */
    private TrackingParams eventParams;

    public GaMediaTracker(Context context, PlayerControl player, Tracker gaa) {
        super(player);
        this.player = player;

        playbackEvents = new GaMediaCollector(player);

        //
        // create components for ga event tracking
        //
        googleTracker = gaa;
        // loadScript returns null when the script cannot be loaded, and then timer and milestones
        // are never created.
        jsScript = loadScript(context);
        if (jsScript != null) {
            // A request type of 2 is read as live here; onPrepared picks the schedule again from
            // player.isLive() once the stream is prepared.
            boolean isLive = player.getMediaRequest().getType() == 2;
            timer = new HeartbeatTimer(jsScript.getSetting(isLive ? "LIVE_DURATION" : "VOD_DURATION"), this);
            // The setting is parsed as comma-separated whole percentages, such as "25,50,75".
            milestones = new MilestoneTracker(jsScript.getSetting("VOD_MILESTONES"));
        }

        eventParams = buildEventParams(player);
    }

    @Override
    public void onOpened() {
        super.onOpened();
        playbackEvents.open();
        // Clearing the reached milestones lets a reopened stream report each percentage again.
        milestones.reset();
    }

    @Override
    public void onPrepared(long duration) {
        super.onPrepared(duration);
        playbackEvents.onPrepared(duration);

        // This first event carries the collector state right after it has recorded the duration.
        sendEvent(playbackEvents.buildEvent());

        // The schedule is chosen again because isLive is reliable only once prepared;
        // updateSettings rebuilds the settings only when the string differs from the one already
        // held.
        timer.updateSettings(jsScript.getSetting(player.isLive() ? "LIVE_DURATION" : "VOD_DURATION"));
        timer.start();
    }

    @Override
    public void onPlay(boolean isAudioOnly) {
        super.onPlay(isAudioOnly);
        playbackEvents.onResume();
    }

    @Override
    public void onPause(boolean isAudioOnly) {
        super.onPause(isAudioOnly);
        playbackEvents.onPause();
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        playbackEvents.onComplete();

        MediaParams mediaEvent = playbackEvents.buildEvent();
        // The completion event is copied from the media event before either is sent, then sent
        // after it with action PCT and value 100.
        TrackingParams completeEvent = GaTrackingUtils.GaMediaFilter.makeCompletionEvent(mediaEvent);
        sendEvent(mediaEvent);
        sendEvent(completeEvent);

        timer.stop();
    }

    @Override
    public void onError(boolean isAudioOnly) {
        super.onError(isAudioOnly);
        playbackEvents.onError();
        timer.stop();
    }

    @Override
    public void onClosed(boolean isAudioOnly) {
        super.onClosed(isAudioOnly);
        playbackEvents.onReset();

        // the timer is only paused here; it is stopped in `onReleased`
        timer.pause();
    }

    @Override
    public void onReleased(boolean isAudioOnly) {
        super.onReleased(isAudioOnly);
        playbackEvents.onRelease();
        timer.stop();
    }

    @Override
    public void onSeek(long lastPosition) {
        // The given position is held as a pending elapsed value, and checkMilestone reports
        // nothing until onSeekCompleted consumes it.
        super.onSeek(lastPosition);

        // Notify the milestone tracker.
        milestones.setElapsed(lastPosition);
    }

    @Override
    public void onSeekCompleted() {
        super.onSeekCompleted();
        // Turns the held position into the starting percent, e.g. 30000 of 120000 ms gives 25, so
        // thresholds below 25 are no longer reported after the seek.
        milestones.updatePercent(player.getDuration());
    }

    @Override
    public void onBitrateSelected(DataType.IdBitrate newBitrate) {
        playbackEvents.onSwitchBitrate(newBitrate);
    }

    @Override
    protected void onPositionUpdate(long currentTime) {
        super.onPositionUpdate(currentTime);

        if (!player.isLive()) {
            // 检测进度
            int percent = milestones.checkMilestone(player.getCurrentPosition(), player.getDuration());
            // checkMilestone returns -1 when nothing new was reached, and at most one threshold
            // per position update.
            if (percent != -1) {
                TrackLog.debug("GA_mediaTracker", "media event:" + percent);

                // media milestone reached
                MediaParams milestoneEvent = playbackEvents.buildEvent();
                milestoneEvent.setMediaAction("PCT");
                milestoneEvent.put("_pctValue", percent);

                sendEvent(milestoneEvent);
            }
        }
    }

    /**
     * Called from {@link HeartbeatTimer} on every interval
     */
    @Override
    public void onInterval() {
        // A heartbeat is a snapshot of the collector state, marked only by its media action.
        MediaParams mediaEvent = playbackEvents.buildEvent();
        mediaEvent.setMediaAction("HEARTBEAT");
        sendEvent(mediaEvent);
    }

    private void sendEvent(TrackingParams event) {

        eventParams.putAll(event);
        Map<String, Object> inputs = new HashMap<>();
        // The script receives a plain map copy of the accumulated params rather than eventParams
        // itself.
        eventParams.copyTo(inputs);

        // 发送事件
        Map<String, String> result = jsScript.trackMedia(inputs);

        if (GaTrackingUtils.GaMediaFilter.passesFilter(result, inputs)) {
            // send event to ga server
            String category = result.get("category");
            String action = result.get("action");
            String label = result.get("label");
            // The script returns every field as a string, so value must hold a decimal long.
            long value = Long.parseLong(result.get("value"));
            HitBuilders.EventBuilder evt = new HitBuilders.EventBuilder(category, action);
            evt.setLabel(label);
            evt.setValue(value);

            googleTracker.send(evt.build());
            TrackLog.info("GA_mediaTracker", "googleTrack.send(" + evt.toString() + ")");
        }
    }

    private static TrackingParams buildEventParams(PlayerControl player) {

        // Extract media attributes and set as ga tracking params
        MediaRequest request = player.getMediaRequest();
        // Falls back to empty params when no attributes can be extracted, so the stream URL is
        // always present.
        TrackingParams params = TrackingManager.getInstance().extractParams(request);
        if (params == null) {
            params = new TrackingParams();
        }
        params.put("_streamURL", request.getUri());

        return params;
    }

    private synchronized ScriptTracker loadScript(Context context) {
        ScriptTracker tracker = null;
        try {
            // Any exception during loading is printed and yields null, which the constructor
            // checks.
            tracker = ScriptRunner.getInstance(context).loadScript("js/ga.js");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return tracker;
    }

    /**
     * Parses thresholds once. Reached records the thresholds already reported until reset, so each
     * is sent at most once per open.
     */
    private static class MilestoneTracker {

        private int[] thresholds;

        private ArrayList<Integer> reached;

        private int currentPct;

        private long elapsed;

        public MilestoneTracker(final String ths) {
            String[] splits = ths.split(",");
            thresholds = new int[splits.length];
            reached = new ArrayList<>(ths.length());

            for (int index = 0; index < splits.length; index++) {
                String ss = splits[index];
                // Each entry must be a plain integer; a value with spaces, such as " 50" from "25,
                // 50", makes Integer.valueOf throw.
                int percent = Integer.valueOf(ss);
                thresholds[index] = percent;
            }
        }

        public void reset() {
            currentPct = 0;
            elapsed = 0;
            reached.clear();
        }

        public void setElapsed(long elapsed) {
            this.elapsed = elapsed;
        }

        public void updatePercent(long duration) {
            // Example: elapsed 45000 with duration 90000 gives 50; a zero duration gives 0 instead
            // of dividing by zero.
            currentPct = (duration != 0) ? (int) (elapsed * 100 / duration) : 0;
            elapsed = 0;
        }

        public int checkMilestone(long position, long duration) {

            // Only check the milestones while no elapsed position is pending.
            if (duration != 0 && elapsed == 0) {

                // Example: position 61000 of 120000 ms gives 50 through integer division.
                int percent = (int) (position * 100 / duration);
                for (int threshold : thresholds) {

                    // With thresholds 25,50,75, currentPct 0 and percent 60, the loop returns 25
                    // first; the next update returns 50, and 75 waits until percent reaches 75.
                    if ((percent >= threshold) && (currentPct <= threshold)) {

                        if (!hasReached(threshold)) {
                            reached.add(threshold);
                            return threshold;
                        }
                    }
                }
            }

            return -1;
        }

        private boolean hasReached(int threshold) {
            // A linear scan over the few reported thresholds; each Integer is unboxed for the
            // comparison.
            for (Integer percent : reached) {
                if (percent == threshold) {
                    return true;
                }
            }

            return false;
        }

    }
}
