/*
 * Tracks one player's playback session as a small state machine and turns the current state plus
 * player readings into flat parameter maps for media events. Callers drive it with open,
 * onPrepared, onPause, onResume, onReset, onComplete, onError and onRelease. buildEvent then
 * refreshes readings from the PlayerControl and tags the map with an action chosen by the current
 * state. onReset snapshots the event and CDN maps, so the next buildEvent and getCdnParams each
 * return that snapshot once instead of fresh values. Watched time is the time since prepare minus
 * the pauses.
 */
package com.garlavo.android.tracking.ga;

import android.os.SystemClock;
import android.text.TextUtils;

import com.garlavo.android.tracking.core.base.TrackLog;
import com.garlavo.android.tracking.core.params.media.MediaParams;
import com.garlavo.media.control.MediaConfigurator;
import com.garlavo.media.control.NamedTimestamp;
import com.garlavo.media.control.PlayerControl;
import com.garlavo.media.control.PlayerError;
import com.garlavo.media.control.util.HttpUtils;
import com.garlavo.media.core.DataType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class GaMediaCollector {

	/**
	 * Upper bound for the reported startup time: 300000 ms.
	 */
	private static final long MAX_STARTUP_TIME = 5 * 60 * 1000;
	
	/**
	 * The state stays STATUS_UNKNOWN until open; in that state buildEventParams returns an empty
	 * map.
	 */
	private static final int STATUS_UNKNOWN = 0;
	private static final int STATUS_OPENED = 1;
	private static final int STATUS_PREPARED = 2;
	private static final int STATUS_RELEASED = 3;
	private static final int STATUS_COMPLETE = 4;
	private static final int STATUS_ERROR = 5;
	private static final int STATUS_RESET = 6;
	private static final int STATUS_PAUSED = 7;

	private PlayerControl player;
	private int state = STATUS_UNKNOWN;
	
	private long startupTime;
	private long preparedAt;
	private long pausedDuration;
	private long pausedAt;
	private int bitrateKbps;
	private int configuredBandwidth;
	
	/**
	 * Increases once per freshly built base map, so _msgID counts from 0; open does not reset it.
	 */
	private int messageCount;
	private long playTime;
	private int streamLength;
	private int droppedFrames;
	private boolean hasBitrate;
	private int lastDropFrameCount;
	private String viewId;
	private boolean isLive;
	private String playerName;
	private boolean isFullScreen;
	private String cdnBytes;
	
	/**
	 * Both maps are set by onReset and cleared by the first read that uses them.
	 */
	private HashMap<String ,String> pendingCdnParams;
	private HashMap<String, Object> pendingParams;
	
	public GaMediaCollector(PlayerControl player) {
		this.player = player;
		state = STATUS_UNKNOWN;
		// The configurator bandwidth in kbps serves as the fallback bitrate when the player
		// reports none; resetState, called by open, sets it back to 0.
		configuredBandwidth = getBandwidth(player);
		hasBitrate = configuredBandwidth > 0;
	}
	
	public void open() {
		resetState();
		state = STATUS_OPENED;
		viewId = newViewId();
		TrackLog.info("GA_MediaCollector", "mediaOpen [" + SystemClock.uptimeMillis() + "]");
	}

	public void onPrepared(long startupTime) {
		// A prepare after onReset counts as a seek: preparedAt, stream length and player name are
		// kept unless no earlier prepare was recorded, so watched time keeps counting from the
		// first prepare.
		boolean isSeek = state == STATUS_RESET;
		state = STATUS_PREPARED;
		isLive = player.isLive();
		if (!isSeek || preparedAt == 0) {
			preparedAt = SystemClock.uptimeMillis();
			streamLength = getStreamLength(player, isLive);
			playerName = getCodecInfo(player);
			TrackLog.info("GA_MediaCollector", "mediaPrepared [" + preparedAt + "]");
		}
		// The startup time is overwritten on every prepare, seeks included.
		this.startupTime = startupTime;
		TrackLog.info("GA_MediaCollector", "mediaStartupTime [" + this.startupTime + "ms]");
		TrackLog.info("GA_MediaCollector", "mediaType [" + (isLive ? "LIVE" : "VOD") + "]");
	}
	
	public void onComplete() {
		state = STATUS_COMPLETE;
		TrackLog.info("GA_MediaCollector", "mediaComplete");
	}
	
	public void onRelease() {
		state = STATUS_RELEASED;
		TrackLog.info("GA_MediaCollector", "mediaRelease");
	}
	
	public void onError() {
		state = STATUS_ERROR;
		TrackLog.info("GA_MediaCollector", "mediaError");
	}

	/**
	 * Snapshots the pending event and CDN parameters before the player resets.
	 */
	public void onReset() {
		state = STATUS_RESET;
		TrackLog.info("GA_MediaCollector", "mediaReset");
		
		pendingParams = buildEventParams();
		pendingCdnParams = getCdnParams();
		cdnBytes = null;
	}
	
	public void onPause() {
		// Only a prepared session becomes paused, but pausedAt is stamped in any state.
		if (state==STATUS_PREPARED) {
			state = STATUS_PAUSED;
		}
		pausedAt = SystemClock.uptimeMillis();
		TrackLog.info("GA_MediaCollector", "mediaPaused [" + pausedAt + "]");
	}
	
	public void onResume() {
		if (state == STATUS_PAUSED) {
			state = STATUS_PREPARED;
			// When no pause time was recorded, the pause adds nothing.
			if (pausedAt == 0) {
				pausedAt = SystemClock.uptimeMillis();
			}
			// Example: paused at 10000 ms and resumed at 14000 ms adds 4000 ms to pausedDuration.
			pausedDuration += SystemClock.uptimeMillis() - pausedAt;
			pausedAt = 0;
			TrackLog.info("GA_MediaCollector", "mediaResume [" + SystemClock.uptimeMillis() + "] [" + pausedDuration / 1000 + "s]");
		}
	}
	
	public void onSwitchBitrate(DataType.IdBitrate bitrate) {
		hasBitrate = bitrate != null && bitrate.bitrate > 0;
		TrackLog.info("GA_MediaCollector", "switchBitrate [" + (bitrate != null ? bitrate.bitrate / 1000 : 0) + "kbps]");
	}
	
	public void refresh() {
		if (player != null) {
			boolean isLive = player.isLive();
			if (this.isLive != isLive) {
				TrackLog.error("GA_MediaCollector", "MediaPlayer isLive [" + isLive + "]");
				this.isLive = isLive;
			}
			this.isFullScreen = player.isFullScreen();
			this.bitrateKbps = getBitrateKbps(player, configuredBandwidth);
			int dropFrameCount = player.getDropFrameCount();
			// The player's drop count is cumulative, so only the rise since the last refresh is
			// kept: readings of 40 then 55 report 15. A count below the previous one reports 0 and
			// resets the base to 0.
			droppedFrames = dropFrameCount - lastDropFrameCount;
			lastDropFrameCount = dropFrameCount;
			if (droppedFrames < 0) {
				droppedFrames = 0;
				lastDropFrameCount = 0;
			}
			
			// Before any prepare, live play time is measured from now, which gives 0.
			long referenceMs = preparedAt != 0 ? preparedAt :  SystemClock.uptimeMillis();
			playTime = getPlayTimeSeconds(player, isLive, referenceMs); 
		}
	}
	
	public MediaParams buildEvent() {
		MediaParams params = new MediaParams();
		params.putAll(buildEventParams());
		return params;
	}
	
	public HashMap<String, String> getCdnParams() {
		HashMap<String, String> params;
		// A snapshot from onReset is returned once and dropped. Otherwise the current CDN byte
		// string is compared with the one kept from the last call, so the deltas cover only what
		// loaded since then.
		if (pendingCdnParams != null) {
			params = new HashMap<String, String>(pendingCdnParams);
			pendingCdnParams = null;
		} else {
			params = new HashMap<String, String>();
			String cdnBytes = player.getMultiCDNBytesString(); 
			if (!TextUtils.isEmpty(cdnBytes)) {
				appendCdnStats(params, cdnBytes, this.cdnBytes);
			}
			// Stored even when empty, so the next delta is measured against this reading.
			this.cdnBytes = cdnBytes;
		}
		return params;
	}
	
	private HashMap<String, Object> buildEventParams() {
		HashMap<String, Object> params;
		if (state == STATUS_UNKNOWN || player == null) {
			params = new HashMap<String, Object>();
			return params;
		}
		
		// A pending snapshot supplies the values, but the action below follows the current state;
		// a reset followed by onPrepared reports START with the values frozen at reset.
		if (pendingParams != null) {
			params = new HashMap<String, Object>(pendingParams);
			pendingParams = null;
		} else {
			refresh();
			params = buildBaseParams();
		}
		
		switch (state) {
		case STATUS_PREPARED:
		case STATUS_PAUSED:
			params.put("_mediaAction", "START");
			break;
		// The RESET state adds no _mediaAction key.
		case STATUS_RESET:
			break;
		case STATUS_COMPLETE:
			params.put("_mediaAction", "COMPLETE");
			break;
		case STATUS_RELEASED:
			params.put("_mediaAction", "QUIT");
			break;
		case STATUS_ERROR:
			params.put("_mediaAction", "ERROR");
			if (player != null) {
				PlayerError error = player.getLastError();
				// The code is an Integer when an error exists but the String "-1" when none does,
				// so readers must not assume one type.
				params.put("errorCode", error != null ? Integer.valueOf(error.extra) : "-1");
				params.put("errorMsg", error != null ? error.message : "UNKNOWN");
			}
			break;
		default:
			TrackLog.error("GA_MediaCollector", "MediaPlay status is error!");
			break;
		}
		
		return params;
	}
	
	private HashMap<String, Object> buildBaseParams() {
		HashMap<String, Object> params;
		// required
		params = new HashMap<String, Object>();

		// assigned value
		params.put("_viewID", viewId);
		// Post-increment: the first map gets "0".
		params.put("_msgID", String.valueOf(messageCount++));
		params.put("_startupTime", String.valueOf(clampStartupTime(startupTime)));

		// calculated value
		params.put("_playTime", String.valueOf(playTime));
		params.put("_streamLength", String.valueOf(streamLength));
		params.put("_bitrate", String.valueOf(bitrateKbps));
		params.put("_dropFrameCount", String.valueOf(droppedFrames));

		// generated value
		params.put("streamType", getStreamType(isLive));
		params.put("_mediaStatus", getMediaStatus(isLive));
		params.put("_windowMode", getWindowMode(isFullScreen));
		params.put("_switchMethod", hasBitrate ? "1" : "0");

		params.put("player", playerName);
		params.put("playerVersion", "6.0225-1");
		params.put("_bandwidth", String.valueOf(player.getBandwidth()));
		
		// In any other state an open pause is not subtracted, for example a pause that ends in
		// release without a resume.
		if (state == STATUS_PAUSED) {
			// While paused, the current pause is subtracted as well as the summed pauseDuration.
			// Example: prepared 100 s ago and paused 30 s ago gives 70.
			long pausedLocalTime = pausedAt > 0 ? SystemClock.uptimeMillis() - pausedAt : 0;
			params.put("_watchedTime",
					(SystemClock.uptimeMillis() - preparedAt - pausedDuration - pausedLocalTime) / 1000L);
		} else {
			params.put("_watchedTime",
					(SystemClock.uptimeMillis() - preparedAt - pausedDuration) / 1000L);
		}
		
		return params;
	}
	
	/**
	 * messageCount, viewId, isLive and any pending snapshots are left unchanged here.
	 */
	private void resetState() {
		bitrateKbps = 0;
		configuredBandwidth = 0;
		startupTime = 0;
		preparedAt = 0;
		bitrateKbps = 0;
		droppedFrames = 0;
		lastDropFrameCount = 0;
		pausedDuration = 0;
		pausedAt = 0;
		cdnBytes = null;
	}

	private static void appendCdnStats(HashMap<String, String> params, String cdnBytes, String oldCdnBytes) {
		NamedTimestamp[] segments = HttpUtils.parseSegments(cdnBytes);
		NamedTimestamp[] oldSegments = HttpUtils.parseSegments(oldCdnBytes);
		StringBuilder cdnNames = new StringBuilder();
		StringBuilder bytesSegmentLoaded = new StringBuilder();
		StringBuilder bytesSegmentLoadedDelta = new StringBuilder();
		// Builds three pipe-joined lists in the order of the current segments. The delta is the
		// current timestampMs value minus the same-named old one, or the full value for a new
		// name: current a=500 and b=200 against old a=300 give "500|200" and "200|200".
		for (int i = 0; i < segments.length; i++) {
			NamedTimestamp p = segments[i];
			long oldBytes = findBytes(oldSegments , p.name);
			cdnNames.append(p.name);
			bytesSegmentLoaded.append(String.valueOf(p.timestampMs));
			bytesSegmentLoadedDelta.append(String.valueOf(p.timestampMs - oldBytes));
			if (i < segments.length - 1) {
				cdnNames.append("|");
				bytesSegmentLoaded.append("|");
				bytesSegmentLoadedDelta.append("|");
			}
		}
		params.put("cdnName", cdnNames.toString());
		params.put("bytesLoaded", bytesSegmentLoaded.toString());
		params.put("bytesLoadedDelta", bytesSegmentLoadedDelta.toString());
	}

	private static long findBytes(NamedTimestamp[] segments, String name) {
		if (segments != null) {
			for (NamedTimestamp p : segments) {
				if (name.equals(p.name)) {
					return p.timestampMs;
				}
			}
		}
		// A null old array or an unknown name yields 0, so that entry's delta equals its full
		// value.
		return 0;
	}

	private static long getPlayTimeSeconds(PlayerControl player, boolean isLive, long referenceMs) {
		return isLive ?
			(SystemClock.uptimeMillis() - referenceMs)/ 1000L :
			 player.getCurrentPosition() / 1000L;
	}
	
	private static long clampStartupTime(long startupTime) {
		if (startupTime < 0 || startupTime > MAX_STARTUP_TIME) {
			TrackLog.error("GA_MediaCollector", "getStartupTime [" + startupTime + "ms]");
		}
		// Values outside the range are logged and then clamped: -20 gives 0 and 400000 gives
		// 300000.
		return Math.min(Math.max(startupTime, 0), MAX_STARTUP_TIME);
	}
	
	private static int getStreamLength(PlayerControl player, boolean isLive) {
		// Live streams report -1; otherwise the duration is converted to whole seconds.
		return isLive ? -1 : (int) (player.getDuration() / 1000L);
	}
	
	private static int getBitrateKbps(PlayerControl player, int defaultBitrateKbps) {
		DataType.IdBitrate bitrate = player.getCurrentBitrate();
		// Converts to kbps with integer division, so 2500000 gives 2500.
		return bitrate != null ? bitrate.bitrate / 1000 : defaultBitrateKbps;
	}
	
	private static int getBandwidth(PlayerControl player) {
		if (player != null) {
			MediaConfigurator configurator = player.getConfigurator();
			if (configurator != null) {
				return configurator.getBandwidth() / 1000;
			}
		}
		return 0;
	}
	
	private static String getCodecInfo(PlayerControl player) {
		if (player != null) {
			Map<String, String> map = player.getCodecInformation();
			if (map != null) {
				return map.toString();
			}
		}
		return "UNKNOWN";
	}
	
	public static String newViewId() {
		return UUID.randomUUID().toString();
	}
	
	public static String getWindowMode(boolean isFullScreen) {
		return isFullScreen ? "fullscreen" : "normal";
	}

	public static String getStreamType(boolean isLive) {
		// "0" for live and "1" for VOD.
		return String.valueOf(isLive ? 0 : 1);
	}
	
	public static String getMediaStatus(boolean isLive) {
		return String.valueOf(isLive ? "LIVE" : "VOD");
	}
}
