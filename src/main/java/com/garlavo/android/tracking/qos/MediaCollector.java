/*
 * Gathers playback quality statistics for one PlayerControl and turns them into report maps. The
 * lifecycle methods move a single status field and record timing. getEventMap refreshes the stats
 * and builds a heartbeat map tagged with a _mediaAction that matches the status. getCdnMap reports
 * bytes loaded per CDN since the previous call. reset() snapshots both maps, so the next call to
 * each returns that snapshot once. Until open() runs, the status stays NONE and getEventMap
 * returns only an EVENTUNDEFINED error map.
 */
package com.garlavo.android.tracking.qos;

import android.os.SystemClock;
import android.text.TextUtils;

import com.garlavo.android.tracking.core.base.TrackLog;
import com.garlavo.media.control.MediaConfigurator;
import com.garlavo.media.control.NamedTimestamp;
import com.garlavo.media.control.PlayerControl;
import com.garlavo.media.control.PlayerError;
import com.garlavo.media.control.util.HttpUtils;
import com.garlavo.media.core.DataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 媒体数据收集器
 */
class MediaCollector {

    /**
     * 播放状态：未定义
     */
    private static final int STATUS_NONE = 0x00;

    /**
     * 播放状态：打开
     */
    private static final int STATUS_OPEN = 0x01;

    /**
     * 播放状态：准备和开始
     */
    private static final int STATUS_START = 0x02;

    /**
     * 播放状态：退出
     */
    private static final int STATUS_QUIT = 0x03;

    /**
     * 播放状态：完成
     */
    private static final int STATUS_COMPLETE = 0x04;

    /**
     * 播放状态：错误
     */
    private static final int STATUS_ERROR = 0x05;

    /**
     * 播放状态：重置
     */
    private static final int STATUS_RESET = 0x06;

    /**
     * 播放状态：暂停
     */
    private static final int STATUS_PAUSE = 0x07;

    /**
     * 上报给Server的Player版本号
     */
    private static final String PLAYER_VER = "6.0225-1";

    /**
     * 播放器实例
     */
    private PlayerControl player;

    /**
     * 播放状态
     */
    private int status;

    /**
     * 播放启动耗时：毫秒
     */
    private long startupTime;

    /**
     * 播放准备时间
     */
    private long prepareTime;

    /**
     * 媒体数据播放总时长：秒
     */
    private long playTime;

    /**
     * 媒体数据总长度（总时长）：秒
     */
    private int streamLength;

    /**
     * 实际码率：kbps
     */
    private int bitrate;

    /**
     * 配置码率是否启用
     */
    private boolean hasBitrate;

    /**
     * 播放器屏幕模式：{@code true}：全屏；{@code false}：小窗口
     */
    private boolean isFullScreen;

    /**
     * 媒体直播类型：{@code true}：直播；{@code false}：点播
     */
    private boolean isLive;

    /**
     * 媒体数据掉帧数量
     */
    private int droppedFrames;

    /**
     * 数据播放过程中，缓冲时长
     */
    private List<Long> bufferTimes;

    /**
     * 数据上报次数
     */
    private int messageId;

    /**
     * 播放视图ID
     */
    private String viewId;

    /**
     * 播放器名称
     */
    private String playerName;

    /**
     * 通过配置文件设置的初始播放码率：kbps
     */
    private int configuredBitrate;

    /**
     * Total milliseconds spent paused since open(). It is subtracted from elapsed time to get
     * _watchedTime.
     */
    private long pausedTime;

    /**
     * Uptime in ms when the current pause began, or 0 when no pause is in progress.
     */
    private long pauseStart;

    /**
     * Cumulative dropped-frame count from the player at the last refresh, used to turn the running
     * total into a per-heartbeat delta.
     */
    private int lastDroppedCount;

    /**
     * Event map captured by reset(). getEventMap returns a copy of it once and then clears it.
     */
    private HashMap<String, Object> cachedEvent;

    /**
     * CDN map captured by reset(). getCdnMap returns a copy of it once and then clears it.
     */
    private HashMap<String, String> cachedCdn;

    /**
     * Raw CDN byte string from the previous getCdnMap call, used as the baseline for
     * bytesLoadedDelta.
     */
    private String lastCdnBytes;

    public MediaCollector(PlayerControl player) {
        this.player = player;
        this.status = STATUS_NONE;
        // The configured bandwidth is divided by 1000, so it is in kbps, and it is 0 when there is
        // no player or configurator. hasBitrate starts true only for a positive value.
        configuredBitrate = getConfiguredBitrate(this.player);
        hasBitrate = configuredBitrate > 0;
        bufferTimes = new ArrayList<>();
    }

    public synchronized void open() {
        // Clears the timing counters and assigns a fresh view ID, so every heartbeat of this
        // playback shares one _viewID.
        resetState();
        this.status = STATUS_OPEN;
        viewId = UUID.randomUUID().toString();
        TrackLog.info("QoS_MediaCollector", "mediaOpen [" + SystemClock.uptimeMillis() + "]");
    }

    public synchronized void start(long startup) {
        // After a reset, an earlier prepareTime is kept, together with its stream length and codec
        // name. Watched time then keeps counting from the first prepare instead of restarting.
        boolean needReprepare = status == STATUS_RESET;
        status = STATUS_START;
        isLive = player.isLive();
        if (!needReprepare || prepareTime == 0) {
            prepareTime = SystemClock.uptimeMillis();
            streamLength = computeStreamLength(player, isLive);
            playerName = getCodecInfo(player);
            TrackLog.info("QoS_MediaCollector", "mediaPrepared [" + prepareTime + "]");
        }
        // startupTime is overwritten on every start, including restarts after a reset.
        this.startupTime = startup;
        TrackLog.info("QoS_MediaCollector", "mediaStartupTime [" + startup + "ms]");
        TrackLog.info("QoS_MediaCollector", "mediaType [" + (isLive ? "LIVE" : "VOD") + "]");
    }

    public synchronized void complete() {
        status = STATUS_COMPLETE;
        TrackLog.info("QoS_MediaCollector", "mediaComplete");
    }

    public synchronized void release() {
        status = STATUS_QUIT;
        TrackLog.info("QoS_MediaCollector", "mediaRelease");
    }

    public synchronized void error() {
        status = STATUS_ERROR;
        TrackLog.info("QoS_MediaCollector", "mediaError");
    }

    public synchronized void reset() {
        status = STATUS_RESET;
        TrackLog.info("QoS_MediaCollector", "mediaReset");
        // Snapshots the maps while status is already RESET, so the fresh map gets no _mediaAction.
        // The next getEventMap returns this snapshot, tagged with whatever the status is by then.
        cachedEvent = getEventMap();
        cachedCdn = getCdnMap();
        // Cleared after the CDN snapshot so the next live CDN reading measures its deltas from
        // zero.
        lastCdnBytes = null;
    }

    public synchronized void pause() {
        // Only a started playback becomes PAUSE, but pauseStart is recorded in every state.
        if (status == STATUS_START) {
            status = STATUS_PAUSE;
        }
        pauseStart = SystemClock.uptimeMillis();
        TrackLog.info("QoS_MediaCollector", "mediaPaused [" + pauseStart + "]");
    }

    public synchronized void resume() {
        if (status == STATUS_PAUSE) {
            status = STATUS_START;
            if (pauseStart == 0) {
                pauseStart = SystemClock.uptimeMillis();
            }
            // Adds the length of this pause. For example, a pause at uptime 10000 resumed at 13000
            // adds 3000 ms. The pauseStart fallback above makes a missing start add 0.
            pausedTime += SystemClock.uptimeMillis() - pauseStart;
            pauseStart = 0;
            TrackLog.info("QoS_MediaCollector", "mediaResume [" + SystemClock.uptimeMillis() + "] [" + (pausedTime / 1000) + "s]");
        }
    }

    public synchronized void switchBitrate(DataType.IdBitrate bitrate) {
        // Only whether a positive bitrate is selected is kept, and it feeds _switchMethod. The
        // incoming bitrate is in bps, as the /1000 in the kbps log shows.
        hasBitrate = bitrate != null && bitrate.bitrate > 0;
        TrackLog.info("QoS_MediaCollector", "switchBitrate [" + (bitrate != null ? bitrate.bitrate / 1000 : 0) + "kbps]");
    }

    public synchronized void onBuffering(long time) {
        // Buffer durations in ms pile up here until the next heartbeat joins them into _bufferTime
        // and clears the list.
        bufferTimes.add(time);
        TrackLog.info("QoS_MediaCollector", "buffering [" + time + "ms]");
    }

    /**
     * Not synchronized itself; getEventMap calls it while holding the object lock.
     */
    public void refreshStats() {
        if (player != null) {
            boolean live = player.isLive();
            if (isLive != live) {
                TrackLog.error("QoS_MediaCollector", "MediaPlayer isLive [" + live + "]");
                isLive = live;
            }

            isFullScreen = player.isFullScreen();
            bitrate = getCurrentBitrate(player, configuredBitrate);

            int dropped = player.getDropFrameCount();
            // Turns the cumulative counter into a delta. For example, totals of 10 and then 14
            // give 4. If the total falls, say from 14 to 3, the delta is forced to 0 and the
            // baseline to 0, so a following total of 5 reports 5.
            droppedFrames = dropped - lastDroppedCount;
            lastDroppedCount = dropped;
            if (droppedFrames < 0) {
                droppedFrames = 0;
                lastDroppedCount = 0;
            }

            // Before any prepare, the current time stands in, so live play time comes out as 0.
            long prepared = prepareTime;
            if (prepared == 0) {
                prepared = SystemClock.uptimeMillis();
            }
            playTime = computePlayTime(player, isLive, prepared);
        }
    }

    public synchronized HashMap<String, Object> getEventMap() {
        HashMap<String, Object> map;
        if (status == STATUS_NONE || player == null) {
            map = new HashMap<>();
            map.put("errorCode", "EVENTUNDEFINED");
            map.put("errorMsg", "playerStatus:" + status);
        } else {
            // A snapshot from reset() is returned once instead of fresh stats, and building it
            // does not advance messageId.
            if (cachedEvent != null) {
                map = new HashMap<>(cachedEvent);
                cachedEvent = null;
            } else {
                refreshStats();
                map = buildHeartbeatMap();
            }

            switch (status) {
                case STATUS_START:
                case STATUS_PAUSE:
                    map.put("_mediaAction", "HEARTBEAT");
                    break;
                case STATUS_COMPLETE:
                    map.put("_mediaAction", "COMPLETE");
                    break;
                case STATUS_ERROR:
                    map.put("_mediaAction", "ERROR");
                    if (player != null) {
                        PlayerError error = player.getLastError();
                        map.put("errorCode", error != null ? error.extra : "-1");
                        map.put("errorMsg", error != null ? error.message : "UNKNOWN");
                    }
                    break;
                case STATUS_QUIT:
                    map.put("_mediaAction", "QUIT");
                    break;
                // RESET deliberately adds no _mediaAction.
                case STATUS_RESET:
                    break;
                default:
                    TrackLog.error("QoS_MediaCollector", "MediaPlay status is error!");
                    break;
            }
        }
        return map;
    }

    /**
     * Not synchronized; reset() calls it while holding the lock. An empty player string yields an
     * empty map but still becomes the new baseline.
     */
    public HashMap<String, String> getCdnMap() {
        HashMap<String, String> map;
        if (cachedCdn != null) {
            map = new HashMap<>(cachedCdn);
            cachedCdn = null;
        } else {
            map = new HashMap<>();
            String cdnBytes = player.getMultiCDNBytesString();
            if (!TextUtils.isEmpty(cdnBytes)) {
                appendCdnInfo(map, cdnBytes, lastCdnBytes);
            }
            lastCdnBytes = cdnBytes;
        }
        return map;
    }

    private HashMap<String, Object> buildHeartbeatMap() {
        HashMap<String, Object> params = new HashMap<>();

        params.put("_viewID", viewId);
        // Post-increment, so the first heartbeat after construction carries _msgID "0".
        params.put("_msgID", String.valueOf(messageId++));
        params.put("_startupTime", String.valueOf(clampStartupTime(startupTime)));
        params.put("_playTime", String.valueOf(playTime));
        params.put("_streamLength", String.valueOf(streamLength));
        params.put("_bitrate", String.valueOf(bitrate));
        params.put("_dropFrameCount", String.valueOf(droppedFrames));

        params.put("streamType", getStreamTypeCode(isLive));
        params.put("_mediaStatus", getMediaTypeName(isLive));
        params.put("_windowMode", getWindowMode(isFullScreen));
        params.put("_switchMethod", getSwitchMethod(hasBitrate));

        params.put("player", playerName);
        params.put("playerVersion", PLAYER_VER);
        params.put("_bandwidth", String.valueOf(player.getBandwidth()));

        String bufferStr = joinBufferTimes(bufferTimes);
        if (!TextUtils.isEmpty(bufferStr)) {
            params.put("_bufferTime", bufferStr);
            // The list is cleared only after a non-empty join, so each buffer time is reported in
            // exactly one heartbeat.
            bufferTimes.clear();
        }

        // Watched time is wall time since prepare minus all pauses, including one still in
        // progress. For example, prepared at 1000, now 61000 and 10000 ms paused gives
        // (61000-1000-10000)/1000 = 50 s. The value is stored as a Long, unlike the String fields
        // above.
        long prepared = prepareTime != 0 ? prepareTime : SystemClock.uptimeMillis();
        if (status == STATUS_PAUSE) {
            long paused = 0;
            if (pauseStart > 0) {
                paused = SystemClock.uptimeMillis() - pauseStart;
            }
            long watched = SystemClock.uptimeMillis() - prepared - pausedTime - paused;
            params.put("_watchedTime", watched / 1000);
        } else {
            long watched = SystemClock.uptimeMillis() - prepared - pausedTime;
            params.put("_watchedTime", watched / 1000);
        }

        return params;
    }

    /**
     * 重置播放计时与统计数据
     */
    private void resetState() {
        // Status, viewId, messageId and bufferTimes are not touched here; open() sets the status
        // and viewId itself.
        bitrate = 0;
        startupTime = 0;
        prepareTime = 0;
        droppedFrames = 0;
        lastDroppedCount = 0;
        pausedTime = 0;
        pauseStart = 0;
        lastCdnBytes = null;
    }

    /**
     * Produces parallel lists joined with "|" in the order of the current segments. For example, a
     * previous A=100 and a current A=250, B=40 give cdnName "A|B", bytesLoaded "250|40" and
     * bytesLoadedDelta "150|40". The timestampMs field carries the byte count here.
     */
    private static void appendCdnInfo(HashMap<String, String> map, String cdnBytes, String oldBytes) {
        NamedTimestamp[] cdnBytesArr = HttpUtils.parseSegments(cdnBytes);
        NamedTimestamp[] oldArr = HttpUtils.parseSegments(oldBytes);

        StringBuilder sbName = new StringBuilder();
        StringBuilder sbLoaded = new StringBuilder();
        StringBuilder sbLoadedDelta = new StringBuilder();
        for (int i = 0; i < cdnBytesArr.length; i++) {
            NamedTimestamp item = cdnBytesArr[i];
            long bytesCur = item.timestampMs;
            long bytesOld = lookupCdnBytes(oldArr, item.name);

            sbName.append(item.name);
            sbLoaded.append(String.valueOf(item.timestampMs));
            sbLoadedDelta.append(String.valueOf((bytesCur - bytesOld)));
            if (i < cdnBytesArr.length - 1) {
                sbName.append("|");
                sbLoaded.append("|");
                sbLoadedDelta.append("|");
            }
        }

        map.put("cdnName", sbName.toString());
        map.put("bytesLoaded", sbLoaded.toString());
        map.put("bytesLoadedDelta", sbLoadedDelta.toString());
    }

    private static long lookupCdnBytes(NamedTimestamp[] oldCdns, String cdn) {
        // Returns the first entry with a matching name, or 0 when the CDN is new or there is no
        // previous array, so a new CDN's delta equals its full count.
        long bytesOld = 0;
        if (oldCdns != null) {
            for (NamedTimestamp old : oldCdns) {
                if (cdn.equals(old.name)) {
                    bytesOld = old.timestampMs;
                    break;
                }
            }
        }
        return bytesOld;
    }

    private static String joinBufferTimes(List<Long> bufferTimes) {
        // Returns null for an empty list so the caller leaves _bufferTime out. For example, [120,
        // 340] becomes "120|340".
        if (bufferTimes == null || bufferTimes.size() == 0) {
            return null;
        }

        int count = bufferTimes.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(bufferTimes.get(i));
            if (i < count - 1) {
                sb.append("|");
            }
        }
        return sb.toString();
    }

    /**
     * 获取播放当前时间，点播为{@link PlayerControl#getCurrentPosition()}，直播为系统当前时间与准备时间之差
     *
     * @param player 播放器
     * @param live   是否是直播
     * @param prepareTime 准备时间
     * @return 播放总时长
     */
    private static long computePlayTime(PlayerControl player, boolean live, long prepareTime) {
        return live ? (SystemClock.uptimeMillis() - prepareTime) / 1000 : player.getCurrentPosition() / 1000;
    }

    private static long clampStartupTime(long startupTime) {
        if (startupTime < 0 || startupTime > 300000) {
            TrackLog.error("QoS_MediaCollector", "getStartupTime [" + startupTime + "ms]");
        }

        // Clamps to the range 0 to 300000 ms. For example, 400000 becomes 300000 and -5 becomes 0,
        // after the error log above.
        return Math.min(Math.max(startupTime, 0), 300000);
    }

    /**
     * 获取播放数据总时长
     *
     * @param player 播放器
     * @param live   是否直播
     * @return 总时长
     */
    private static int computeStreamLength(PlayerControl player, boolean live) {
        // Live streams report -1. For VOD, the duration is divided by 1000 and cast to int
        // seconds.
        return live ? -1 : (int) (player.getDuration() / 1000);
    }

    /**
     * 获取当前播放码率
     *
     * @param player 播放器
     * @return 当前码率
     */
    private static int getCurrentBitrate(PlayerControl player, int configured) {
        DataType.IdBitrate current = player.getCurrentBitrate();
        // Converts the player's bps to kbps and falls back to the configured kbps when the player
        // reports no current bitrate.
        return current != null ? current.bitrate / 1000 : configured;
    }

    /**
     * 获取配置码率
     *
     * @param player 播放器
     * @return 配置码率
     */
    private static int getConfiguredBitrate(PlayerControl player) {
        int bitrate = 0;
        if (player != null) {
            MediaConfigurator configurator = player.getConfigurator();
            if (configurator != null) {
                bitrate = configurator.getBandwidth() / 1000;
            }
        }
        return bitrate;
    }

    private static String getCodecInfo(PlayerControl player) {
        String name = "UNKNOWN";
        if (player != null) {
            Map<String, String> codecInfo = player.getCodecInformation();
            if (codecInfo != null) {
                // Reports the whole codec map as its toString text, in the form {key=value, ...}.
                name = String.valueOf(codecInfo.toString());
            }
        }
        return name;
    }

    public static String getWindowMode(boolean isFullScreen) {
        return isFullScreen ? "fullscreen" : "normal";
    }

    public static String getStreamTypeCode(boolean isLive) {
        // Live maps to "0" and VOD maps to "1".
        return String.valueOf(isLive ? 0 : 1);
    }

    public static String getMediaTypeName(boolean isLive) {
        return String.valueOf(isLive ? "LIVE" : "VOD");
    }

    static String getSwitchMethod(boolean hasBitrate) {
        // 1：启用了码率配置；0：未启用
        return hasBitrate ? "1" : "0";
    }
}
