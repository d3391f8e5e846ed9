/*
 * Wraps a native player behind PlayerControl as a small state machine. startInternal picks a
 * decoder type, creates and configures the player and calls prepareAsync, and PlayerListener
 * callbacks then move state to prepared, playing, completed or error while passing events to
 * listeners and the analytics session. targetState keeps the caller's last wish so that play or
 * pause can be applied later, when preparation finishes, a surface is bound or an ad ends. An
 * optional Playlist inserts ads before opening or after preparing, and adAction says how to
 * resume. An enabled PlayerPlugin routes playback to a remote session through RemotePlayerAdapter.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.garlavo.media.R;
import com.garlavo.media.control.assist.CyclicCounter;
import com.garlavo.media.control.assist.ErrorInfo;
import com.garlavo.media.control.assist.NamedValue;
import com.garlavo.media.control.assist.PeriodicTask;
import com.garlavo.media.control.util.HttpUtils;
import com.garlavo.media.core.AbstractPlayer;
import com.garlavo.media.core.ClosedCaptionRender;
import com.garlavo.media.core.DataType;
import com.garlavo.media.core.LibNeuPlayer;
import com.garlavo.media.core.NeuPlayer;
import com.garlavo.media.core.PListData;
import com.garlavo.media.core.PListUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MediaPlayerManager implements PlayerControl {
    /**
     * Process-wide flags read and written only by the synchronized static methods. Once set they
     * are never cleared. A stage that fails is retried on the next init call, so each stage
     * succeeds at most once per process.
     */
    private static boolean libraryLoaded;
    private static boolean playerInitialized;
    /**
     * Gives each instance its own cookie id. The id is passed to every player it creates through
     * setCookieManager and is released again on a full release.
     */
    private static final CyclicCounter COOKIE_IDS = new CyclicCounter();
    /**
     * Orders bitrate entries in ascending order. A null entry is treated as Integer.MIN_VALUE, so
     * it sorts no later than any real entry.
     */
    private static final Comparator<DataType.IdBitrate> BITRATE_COMPARATOR = new Comparator() {
        @Override
        public int compare(Object o, Object o1) {
            return compareBitrates((DataType.IdBitrate) o, (DataType.IdBitrate) o1);
        }

        public int compareBitrates(DataType.IdBitrate first, DataType.IdBitrate second) {
            int secondValue = Integer.MIN_VALUE;
            int firstValue;
            if (first != null) {
                firstValue = first.bitrate;
            } else {
                firstValue = Integer.MIN_VALUE;
            }
            if (second != null) {
                secondValue = second.bitrate;
            }
            // Compares explicitly rather than subtracting, which would overflow when one side is
            // Integer.MIN_VALUE. For example, entries of 800000 and 1200000 give -1.
            return firstValue < secondValue ? -1 : firstValue == secondValue ? 0 : 1;
        }
    };
    /**
     * The key redirect is kept so that startInternal can reapply it to every newly created player.
     * setKeyRedirect only keeps data together with a non-null url.
     */
    private String keyRedirectUrl;
    private byte[] keyRedirectData;
    /**
     * Only stored and reported to the playback listener on change; nothing here passes it to the
     * player.
     */
    private boolean closedCaptionEnabled;
    private boolean fullScreen;
    private SurfaceHolder surfaceHolder;
    private ClosedCaptionRender captionRender;
    /**
     * Set when a partial release closes an opened request. The next full release then still sends
     * onReleased and stops tracking, even though nothing is open any more.
     */
    private boolean pendingRelease;
    /**
     * Scratch buffer handed out by getLogBuffer. Every call clears it, so text built in it must be
     * used before the next call.
     */
    private StringBuffer logBuffer;
    private PlayerControl.PreparedListener preparedListener;
    private PlayerControl.ID3DataStreamUpdateListener id3Listener;
    private PlayerControl.CuePointEventListener cuePointListener;
    private PlayerControl.CodecInformationReadyListener codecListener;
    private PlayerControl.CompletionListener completionListener;
    private PlayerControl.ErrorListener errorListener;
    private PlayerControl.RequestRestartListener restartListener;
    private PlayerControl.FullScreenChangedListener fullScreenListener;
    private PlayerControl.AdStitcherUpdateListener stitcherListener;
    private PlayerPlugin playerPlugin;
    /**
     * True while the ad playlist reports an ad. It blocks playback through updatePlaybackAllowed.
     */
    private boolean adShowing;
    /**
     * Guards playlist.stop() inside resetPlaylist, so that the reset caused by our own stop does
     * not run the resume logic in onPlaylistReset.
     */
    private boolean resettingAd;
    /**
     * Set when an ad playlist resets by itself. From then on canShowAd refuses ads for non-reset
     * starts, until a full release clears the flag.
     */
    private boolean adPlayed;
    /**
     * Set when the prepared live player is sent to the live edge after an ad. The following
     * onSeekCompleted then finishes preparation instead of reporting a seek.
     */
    private boolean goingLive;
    /**
     * Action deferred by runAfterAd. onAdEnded runs it at most once and always clears it.
     */
    private Runnable afterAdAction;
    private Playlist playlist;
    private boolean tracking;
    /**
     * Analytics session created by startTracking on the first start of a request. isTracking also
     * requires that no plugin is enabled, so nothing is tracked during remote playback.
     */
    private Analytics2.AnalyticsListener trackingListener;
    private Analytics2 analytics;
    /**
     * True from onMediaRequestReady until the next release, which sends onClosed only while this
     * is set.
     */
    private boolean opened;
    /**
     * Marks that the per-request start notifications were sent. Only a full release clears it, so
     * restarts of the same request do not repeat onMediaRequestChanged or start a second session.
     */
    private boolean started;
    /**
     * Tells the first preparation of a request from later ones (after restarts) when onPrepared
     * decides whether a post-prepare ad may show.
     */
    private boolean prepared;
    /**
     * Uses the same codes as state and holds what the caller last asked for. onPlayerPrepared,
     * bindSurface and updatePlaybackAllowed read it to apply play (3) or pause (4) once they can.
     */
    private int targetState;
    // 0 idle, 1 opening, 2 prepared, 3 playing, 4 paused, 5 completed, 6 error
    private int state;
    /**
     * Uptime in milliseconds taken just before prepareAsync. onPrepared subtracts it from the
     * current uptime to get the preparation time.
     */
    private Long prepareStartTime;
    /**
     * Preparation time saved when an ad delays onPlayerPrepared, so the delayed call still reports
     * the real elapsed time instead of -1.
     */
    private Long prepareDuration;
    /**
     * Position to seek to once a player exists or is prepared; null means no seek. seekTo stores
     * it while not prepared, and restarts store the resume position here.
     */
    private Long pendingPosition;
    private PlayerControl.Listener playbackListener;
    private NeuPlayer player;
    private MediaRequest request;
    private boolean closedCaptionDetected;
    /**
     * Sorted, unmodifiable list built in parseBitrates, or null when the player offered none. It
     * is cleared on every release.
     */
    private List<DataType.IdBitrate> bitrates;
    private List<DataType.IdLanguage> audioStreams;
    private MediaConfigurator configurator;
    private Map<String, String> headers;
    /**
     * Reused by getStrategy, which overwrites it from the configurator on each call. Callers
     * therefore all receive this same object, and its contents change with every call.
     */
    private final DecoderConfig strategy = new DecoderConfig();
    /**
     * 0 means not chosen yet. startInternal resolves a type only in that case, so restarts keep
     * the same decoder until applyStrategy or a full release sets it back to 0. Codes 1 to 4 are
     * named in logOpenRequest.
     */
    private int decoderType = 0;
    /**
     * Equals playbackEnabled && !adShowing and is kept up to date by updatePlaybackAllowed. play,
     * pause and the prepared path act on the player only while it is true.
     */
    private boolean playbackAllowed = true;
    private boolean playbackEnabled = true;
    private final PlayerError lastError = new PlayerError();
    /**
     * getLastError returns lastError only while this is false. Only player errors set it to false;
     * a full release or any other error sets it back to true.
     */
    private boolean lastErrorCleared = true;
    private int decoderPreference = 2;
    /**
     * -1 means no bound. setBitrateRange clamps any lower value to -1.
     */
    private int minBitrate = -1;
    private int maxBitrate = -1;
    /**
     * Caption rendition read from the configurator at open time or chosen by the user.
     * getClosedCaptionRendition reports it only after captions have been detected.
     */
    private int closedCaption = 0;
    /**
     * The constructor overrides this default with the video flag, so audio instances start with
     * false.
     */
    private boolean screenOnWhilePlaying = true;
    /**
     * When true, unbindSurface neither releases nor pauses the player.
     */
    private boolean keepAlive = false;
    /**
     * This task reports the current position to every listener, then reschedules itself. A delay
     * of -1 stops it. Before the loop, minDelay is given -1 as its starting value.
     */
    private final PeriodicTask positionTask = new PeriodicTask() {
        @Override
        protected long getNextDelay() {
            long delay;
            // The loop stops once no listener remains or the player is no longer prepared, because
            // the delay becomes -1.
            if (MediaPlayerManager.this.hasPositionListeners()) {
                long currentPosition = MediaPlayerManager.this.getCurrentPosition();
                delay = -1L;
                for (Iterator iterator = MediaPlayerManager.this.positionListeners.iterator(); iterator.hasNext();) {
                    PositionListenerEntry entry = (PositionListenerEntry) iterator.next();
                    // Every listener is called on each tick, whatever its own interval. Only the
                    // combined delay from minDelay over all the intervals sets the pace.
                    delay = minDelay(delay, entry.interval);
                    entry.listener.onPositionUpdate(currentPosition);
                }
            } else {
                delay = -1L;
            }
            return delay;
        }
    };
    /**
     * LinkedHashSet keeps listeners in registration order. Entries compare by listener only, so
     * adding a listener that is already registered, even with a new interval, keeps the first
     * entry.
     */
    private final Set<PositionListenerEntry> positionListeners = new LinkedHashSet<>();
    private final PlayerPlugin.StateListener pluginStateListener = new PlayerPlugin.StateListener() {
        @Override
        public void onStateChanged(PlayerPlugin plugin) {
            // Ignores notifications from a plugin that is no longer the current one.
            if (MediaPlayerManager.this.playerPlugin == plugin) {
                boolean enabled = plugin.isEnabled();
                if (MediaPlayerManager.this.playbackListener != null) {
                    MediaPlayerManager.this.playbackListener.onPluginChanged(plugin, enabled);
                }
                // Restarts at the resume position unless the plugin was disabled after playback
                // had completed. In that case a finished item is not reopened just because the
                // remote session went away.
                if (enabled || MediaPlayerManager.this.state != 5) {
                    MediaPlayerManager.this.restartRequest(true, true);
                }
            }
        }
    };
    /**
     * Bit 1 allows an ad before the request is opened (startInternal). Bit 2 allows one after it
     * is prepared (onPrepared). The default of 2 enables only the second.
     */
    private int adFlags = 2;
    // 0 none, 1 reopen the request after the ad, 2 continue the prepared player after the ad
    private int adAction = 0;
    private final Playlist.PlaylistListener playlistListener = new Playlist.PlaylistListener() {
        @Override
        public void onPlaylistChanged(Playlist playlist) {
            // Marking the ad as showing blocks playback, so updatePlaybackAllowed pauses a main
            // player that is playing.
            MediaPlayerManager.this.setAdShowing(true);
            if (MediaPlayerManager.this.playbackListener != null) {
                MediaPlayerManager.this.playbackListener.onAdStarted(playlist);
            }
        }

        @Override
        public void onPlaylistEnded(Playlist playlist) {
            if (MediaPlayerManager.this.playbackListener != null) {
                MediaPlayerManager.this.playbackListener.onAdCompleted(playlist);
            }
        }

        @Override
        public void onPlaylistReset(Playlist playlist) {
            // Skipped when the reset comes from the stop() call in resetPlaylist, so releasing or
            // swapping a playlist never resumes playback.
            if (!MediaPlayerManager.this.resettingAd) {
                MediaPlayerManager.this.adPlayed = true;
                // adAction must be read before onAdEnded, because setAdShowing(false) resets it to
                // 0.
                int action = MediaPlayerManager.this.adAction;
                MediaPlayerManager.this.onAdEnded(playlist);
                switch (action) {
                    case 1:
                        {
                            // Case 1: opening was held back for a pre-roll ad, so the request is
                            // opened now. No configurator reset is done, so the start position
                            // that was set earlier is kept.
                            MediaRequest next = MediaPlayerManager.this.request;
                            if (next != null) {
                                MediaPlayerManager.this.startInternal(next, false);
                            }
                            break;
                        }
                    case 2:
                        {
                            NeuPlayer player = MediaPlayerManager.this.player;
                            if (player != null) {
                                // Case 2 on a live stream: jump to the live edge first.
                                // onSeekCompleted sees goingLive and then finishes preparation.
                                if (player.isLive()) {
                                    MediaPlayerManager.this.goingLive = true;
                                    player.goLive();
                                    break;
                                }
                                // Case 2 on demand: finish the preparation that onPrepared
                                // deferred, using the saved preparation time or -1.
                                Long duration = MediaPlayerManager.this.prepareDuration;
                                MediaPlayerManager.this.onPlayerPrepared(player, duration != null ? duration.longValue() : -1L);
                            }
                            break;
                        }
                    default:
                        break;
                }
            }
        }
    };
    private final PlayerListener playerListener = new PlayerListener();
    private final int cookieId;
    private final boolean video;
    private final Context appContext;

    static MediaPlayerManager createVideo(Context context) {
        return new MediaPlayerManager(context, true);
    }

    static MediaPlayerManager createAudio(Context context) {
        return new MediaPlayerManager(context, false);
    }

    /**
     * Only the application context is kept. Screen-on-while-playing defaults to true for video and
     * false for audio.
     */
    private MediaPlayerManager(Context context, boolean video) {
        Context applicationContext = context.getApplicationContext();
        this.cookieId = COOKIE_IDS.next();
        this.video = video;
        this.screenOnWhilePlaying = video;
        this.appContext = applicationContext;
    }

    void setPlaybackListener(PlayerControl.Listener listener) {
        this.playbackListener = listener;
    }

    public void setConfigurator(MediaConfigurator conf) {
        this.configurator = conf;
    }

    @Override
    public MediaConfigurator getConfigurator() {
        // On first use, creates a SharedPreferences-backed configurator chosen by the video or
        // audio mode, and caches it. setConfigurator replaces the cached one.
        MediaConfigurator conf = this.configurator;
        if (conf == null) {
            Context context = this.appContext;
            if (this.video) {
                conf = MediaConfigurator.SharedPreferencesConfigurator.forVideo(context);
            } else {
                conf = MediaConfigurator.SharedPreferencesConfigurator.forAudio(context);
            }
            this.configurator = conf;
        }
        return conf;
    }

    /**
     * Resetting decoderType to 0 makes the restart resolve a decoder again under the new strategy.
     * The restart keeps the resume position and goes through the restart listener, which may take
     * it over.
     */
    public void applyStrategy(DecoderConfig decoder) {
        getConfigurator().setStrategy(decoder);
        this.decoderType = 0;
        restartRequest(true, false);
    }

    public DecoderConfig getStrategy() {
        DecoderConfig dst = this.strategy;
        // The copy is taken on every call, so a strategy just stored through the configurator is
        // seen at once.
        dst.copyFrom(getConfigurator().getStrategy());
        return dst;
    }

    public int getDecoderType() {
        return this.decoderType;
    }

    public NeuPlayer getPlayer() {
        return this.player;
    }

    public boolean isPlaybackAllowed() {
        return this.playbackAllowed;
    }

    public void setPlaybackEnabled(boolean enabled) {
        this.playbackEnabled = enabled;
        updatePlaybackAllowed();
    }

    public void setHttpHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * Reaches only the current player. A player created later by startInternal does not receive
     * these values from here.
     */
    public void setHttpTimeout(int connect, int read, int write) {
        if (this.player != null) {
            this.player.setHttpTimeout(connect, read, write);
        }
    }

    public void setKeyRedirect(String url, String data) {
        // String data is turned into bytes with the platform default charset.
        setKeyRedirect(url, data != null ? data.getBytes() : null);
    }

    /**
     * An empty url becomes null, and data is dropped unless there is a url and at least one byte.
     * For example, a null url with two bytes of data stores null for both.
     */
    public void setKeyRedirect(String url, byte[] data) {
        if (url != null && url.length() == 0) {
            url = null;
        }
        if (data != null && (url == null || data.length == 0)) {
            data = null;
        }
        this.keyRedirectUrl = url;
        this.keyRedirectData = data;
        if (this.player != null) {
            this.player.setKeyRedirect(url, data);
        }
    }

    public void start(MediaRequest request) {
        // A fresh start: the configurator is reset, the request's start position is used and
        // playing is the target.
        this.targetState = 3;
        startInternal(request, true);
    }

    public void restart() {
        // Restarts without a resume position, so the new player gets no seek. The restart listener
        // may take over the restart.
        if (this.request != null) {
            restartRequest(false, true);
        }
    }

    public void play() {
        this.targetState = 3;
        // When playback is blocked or no surface is bound, only targetState changes.
        // onPlayerPrepared, bindSurface or updatePlaybackAllowed applies it later.
        if (this.playbackAllowed && isSurfaceReady()) {
            // Opening (1) or playing (3) needs nothing. Prepared (2) or paused (4) starts the
            // existing player. Idle, completed or error reopens the request from its resume
            // position.
            switch (this.state) {
                case 1:
                case 3:
                    return;
                case 2:
                case 4:
                    {
                        NeuPlayer player = this.player;
                        if (player != null) {
                            startPlayer(player, true, true);
                            return;
                        }
                        break;
                    }
                default:
                    break;
            }
            restartRequest(true, true);
        }
    }

    public void pause() {
        this.targetState = 4;
        if (this.playbackAllowed && isSurfaceReady()) {
            NeuPlayer player = this.player;
            if (player != null) {
                // Only a prepared or playing player is paused. In other states the target alone
                // makes onPlayerPrepared pause once the player is prepared.
                switch (this.state) {
                    case 2:
                    case 3:
                        pausePlayer(player, true, true);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void releaseMedia() {
        // targetState goes back to idle only after the full release, since releaseInternal does
        // not touch it.
        releaseInternal(true, false);
        this.targetState = 0;
    }

    public void seekTo(long position) {
        // Before preparation the position is kept and replaces any earlier one. It is applied by
        // startInternal on the next player or by onPlayerPrepared, and no seek event is sent for
        // it.
        if (isPrepared()) {
            this.pendingPosition = null;
            this.player.seekTo(position);
            if (this.playbackListener != null) {
                this.playbackListener.onSeek(position);
            }
            if (isTracking()) {
                this.trackingListener.onSeek(position);
            }
        } else {
            this.pendingPosition = position;
        }
    }

    public void goLive() {
        if (isLive()) {
            if (this.player != null) {
                // A paused player is resumed first, so that it continues from the live edge.
                if (this.state == 4) {
                    play();
                }
                this.player.goLive();
            }
            if (this.playbackListener != null) {
                this.playbackListener.onGoLive();
            }
        }
    }

    public void setMute(boolean mute) {
        if (this.player != null) {
            this.player.mute(mute);
        }
    }

    public boolean isMute() {
        return this.player != null ? this.player.isMute() : false;
    }

    @Override
    public boolean isPlaying() {
        return isPrepared() && this.player.isPlaying();
    }

    public boolean isBuffering() {
        return this.player != null && this.player.isBuffering();
    }

    public boolean isCompleted() {
        return this.state == 5;
    }

    @Override
    public boolean isLive() {
        return isPrepared() && this.player.isLive();
    }

    @Override
    public MediaRequest getMediaRequest() {
        return this.request;
    }

    /**
     * 0 means there is no player, 1 an on-demand stream and 2 a live stream.
     */
    public int getPlayType() {
        return this.player != null ? this.player.isLive() ? 2 : 1 : 0;
    }

    public int getRequestType() {
        return this.request != null ? this.request.getType() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return isPrepared() ? this.player.getCurrentPosition() : 0L;
    }

    @Override
    public int getDuration() {
        return isPrepared() ? this.player.getDuration() : 0;
    }

    public DataType.SeekRange getSeekRange() {
        return this.player != null ? this.player.getSeekRange() : null;
    }

    @Override
    public int getDropFrameCount() {
        return this.player != null ? this.player.getDropFrameCount() : 0;
    }

    public long getBytesLoaded() {
        return this.player != null ? this.player.getBytesLoaded() : 0L;
    }

    public NamedTimestamp[] getMultiCDNBytes() {
        if (this.player != null) {
            DataType.PlayerInfo playerInfo = this.player.getPlayerInfo();
            if (playerInfo != null) {
                return HttpUtils.parseSegments(playerInfo.multiCDNBytes);
            }
        }
        return null;
    }

    @Override
    public String getMultiCDNBytesString() {
        if (this.player != null) {
            DataType.PlayerInfo playerInfo = this.player.getPlayerInfo();
            if (playerInfo != null) {
                return playerInfo.multiCDNBytes;
            }
        }
        return null;
    }

    @Override
    public PlayerError getLastError() {
        // Returns null after a full release, a non-player error or when no error has happened.
        // Otherwise it returns the shared PlayerError filled in by the last player error.
        return !this.lastErrorCleared ? this.lastError : null;
    }

    @Override
    public Map<String, String> getCodecInformation() {
        return this.player != null ? this.player.getInformations() : null;
    }

    @Deprecated
    public void setDecoderPreference(int preference) {
        this.decoderPreference = preference;
    }

    public boolean hasMultipleBitrates() {
        return this.bitrates != null && this.bitrates.size() > 1;
    }

    public List<DataType.IdBitrate> getBitrates() {
        return this.bitrates;
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        // Linear search by the player's current id. It returns null when that id is not in the
        // list, for example after parseBitrates filtered out higher entries for the software
        // decoder.
        List<DataType.IdBitrate> bitrates = this.bitrates;
        if (bitrates != null && this.player != null) {
            int bitrateId = this.player.getBitrateId();
            Iterator<DataType.IdBitrate> iterator = bitrates.iterator();
            DataType.IdBitrate bitrate;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }
                bitrate = iterator.next();
            } while (bitrate.id != bitrateId);
            return bitrate;
        }
        return null;
    }

    public void setPreferredBitrate(int bitrate) {
        storeBitrate(bitrate, false);
    }

    @Override
    public int getBandwidth() {
        if (this.player != null) {
            DataType.PlayerInfo playerInfo = this.player.getPlayerInfo();
            if (playerInfo != null) {
                return playerInfo.downloadSpeed;
            }
        }
        return 0;
    }

    private void storeBitrate(int kbps, boolean selected) {
        // Negative values are clamped to 0. selected writes the bandwidth the user chose,
        // otherwise the limit. onPlayerPrepared treats a stored bandwidth of 0 as no choice.
        int limit = Math.max(kbps, 0);
        if (selected) {
            getConfigurator().setBandwidth(limit);
        } else {
            getConfigurator().setBandwidthLimit(limit);
        }
    }

    public void setBitrateRange(int minimum, int maximum) {
        // Values below -1 clamp to -1, which means no bound. With a player present, the max is
        // also capped for the software decoder; for example, max -1 with softBandwidth 1500 sends
        // 1500.
        int min = Math.max(minimum, -1);
        int max = Math.max(maximum, -1);
        this.minBitrate = min;
        this.maxBitrate = max;
        if (this.player != null) {
            int limit = resolveMaxBandwidth(getStrategy(), this.decoderType, max);
            this.player.setBandwidthRange(min, limit);
        }
    }

    public void selectBitrate(DataType.IdBitrate bitrate) {
        if (bitrate != null) {
            // Entries hold the same unit that parseBitrates compares against softBandwidth * 1000,
            // so dividing by 1000 stores, for example, 1200000 as 1200.
            storeBitrate(bitrate.bitrate / 1000, true);
            if (this.playbackListener != null) {
                this.playbackListener.onBitrateSelected(bitrate);
            }
            if (isTracking()) {
                this.trackingListener.onBitrateSelected(bitrate);
            }
            if (this.player != null) {
                this.player.switchBitrate(bitrate.id);
            }
        }
    }

    public boolean hasMultipleAudioStreams() {
        return this.audioStreams != null && this.audioStreams.size() > 1;
    }

    public List<DataType.IdLanguage> getAudioStreams() {
        return this.audioStreams;
    }

    public DataType.IdLanguage getCurrentAudioStream() {
        List<DataType.IdLanguage> audioStreams = this.audioStreams;
        if (audioStreams != null && this.player != null) {
            int audioStreamId = this.player.getAudioStreamId();
            Iterator<DataType.IdLanguage> iterator = audioStreams.iterator();
            DataType.IdLanguage language;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }
                language = iterator.next();
            } while (language.id != audioStreamId);
            return language;
        }
        return null;
    }

    public void setDefaultAudioStream(String language, String language2) {
        storeDefaultLanguage(language, language2, false);
    }

    public void storeDefaultLanguage(String language, String language2, boolean selected) {
        // Null or empty values become empty strings before they are stored and passed on. selected
        // records a user choice, otherwise an override of the default.
        if (TextUtils.isEmpty(language)) {
            language = "";
        }
        if (TextUtils.isEmpty(language2)) {
            language2 = "";
        }
        if (selected) {
            getConfigurator().setTrack(language, language2);
        } else {
            getConfigurator().setTrackOverride(language, language2);
        }
        if (this.player != null) {
            this.player.setDefaultLanguage(language, language2);
        }
    }

    public void selectAudioStream(DataType.IdLanguage language) {
        // Stores the stream's language and name as the user's choice first, so later players built
        // by startInternal pick the same stream.
        if (language != null) {
            storeDefaultLanguage(language.language, language.name, true);
            if (this.playbackListener != null) {
                this.playbackListener.onAudioStreamSelected(language);
            }
            if (this.player != null) {
                this.player.switchAudioStream(language.id);
            }
        }
    }

    public boolean isClosedCaptionEnabled() {
        return this.closedCaptionEnabled;
    }

    public String getPlayerInfoString() {
        if (this.player != null) {
            DataType.PlayerInfo playerInfo = this.player.getPlayerInfo();
            if (playerInfo != null) {
                return playerInfo.toString();
            }
        }
        return null;
    }

    public void setClosedCaptionEnabled(boolean enabled) {
        // Listeners hear only real changes; setting the same value twice sends nothing.
        if (this.closedCaptionEnabled != enabled) {
            this.closedCaptionEnabled = enabled;
            if (this.playbackListener != null) {
                this.playbackListener.onClosedCaptionEnabledChanged(enabled);
            }
        }
    }

    public boolean hasClosedCaption() {
        return this.closedCaptionDetected;
    }

    public int getClosedCaptionRendition() {
        // Returns 0 while no captions have been detected, whatever rendition is stored.
        return this.closedCaptionDetected ? this.closedCaption : 0;
    }

    public void setPreferredClosedCaption(int rendition) {
        storeClosedCaption(rendition, false);
    }

    public void storeClosedCaption(int rendition, boolean selected) {
        int value = Math.max(rendition, 0);
        if (selected) {
            getConfigurator().setCaptionMode(value);
        } else {
            getConfigurator().setCaptionModeLimit(value);
        }
    }

    public void selectClosedCaptionRendition(int rendition) {
        // Negative renditions clamp to 0. The value is stored as the user's choice, kept for
        // notifyClosedCaptionDetected and applied to the current player.
        int value = Math.max(rendition, 0);
        storeClosedCaption(value, true);
        this.closedCaption = value;
        if (this.playbackListener != null) {
            this.playbackListener.onClosedCaptionSelected(value);
        }
        if (this.player != null) {
            this.player.selectClosedCaption(value);
        }
    }

    @Override
    public boolean isFullScreen() {
        return this.fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        // The full-screen listener hears only real changes.
        if (this.fullScreen != fullScreen) {
            this.fullScreen = fullScreen;
            if (this.fullScreenListener != null) {
                this.fullScreenListener.onFullScreenChanged(fullScreen);
            }
        }
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        this.screenOnWhilePlaying = screenOn;
        if (this.player != null) {
            this.player.setScreenOnWhilePlaying(screenOn);
        }
    }

    public int getVideoWidth() {
        return this.player != null ? this.player.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return this.player != null ? this.player.getVideoHeight() : 0;
    }

    public void setPlaybackSpeed(double speed) {
        if (this.player != null) {
            // The speed is clamped to the range 0.125 to 2.0, so 3.0 is sent as 2.0. Without a
            // player the call does nothing, and getPlaybackSpeed then reports 1.0.
            this.player.setPlaybackSpeed(Math.min(Math.max(speed, 0.125), 2.0));
        }
    }

    public double getPlaybackSpeed() {
        return this.player != null ? this.player.getPlaybackSpeed() : 1.0;
    }

    static synchronized void setNativeLogEnabled(boolean enabled) {
        // Ignored before the library is loaded; init then applies DebugLog's current setting
        // instead.
        if (libraryLoaded) {
            applyLogLevel(enabled);
        }
    }

    void bindSurface(SurfaceHolder holder) {
        if (!this.video) {
            throw new UnsupportedOperationException("Method bindSurface(...) is not supported for audio.");
        }
        this.surfaceHolder = holder;
        NeuPlayer player = this.player;
        if (player != null) {
            player.setDisplay(this.surfaceHolder);
            // Starts only if the caller wanted playing and playback is allowed. A paused target
            // stays paused on the new surface.
            if (this.targetState == 3 && this.playbackAllowed && isPrepared()) {
                startPlayer(player, true, true);
            }
        } else {
            // Without a player the stored request is opened now. startInternal stops before
            // creating a player while no surface is bound, so this is where such a request
            // continues.
            MediaRequest request = this.request;
            if (request != null) {
                startInternal(request, false);
            }
        }
    }

    void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    void unbindSurface(boolean keepPlayer) {
        if (!this.video) {
            throw new UnsupportedOperationException("Method unbindSurface() is not supported for audio.");
        }
        boolean wasReady = isSurfaceReady();
        this.surfaceHolder = null;
        // The player is released only when a surface was actually bound, the caller does not keep
        // the player and keepAlive is off. The resume position is saved first, so the next bind
        // reopens there.
        if (!keepPlayer && wasReady && !this.keepAlive) {
            // Remote playback does not use the local surface, so it is left running.
            if (!isRemote()) {
                this.pendingPosition = getResumePosition();
                releaseInternal(false, false);
            }
        } else {
            // Otherwise local playback is paused and the display is detached, keeping the prepared
            // player for the next bind.
            if (!isRemote() && !this.keepAlive && this.state == 3) {
                pausePlayer(this.player, true, true);
            }
            if (this.player != null) {
                this.player.setDisplay(null);
            }
        }
    }

    void setClosedCaptionRender(ClosedCaptionRender render) {
        this.captionRender = render;
        if (this.player != null) {
            this.player.setClosedCaptionRender(render);
        }
    }

    private static void applyLogLevel(boolean logEnabled) {
        if (logEnabled) {
            NeuPlayer.setLogLevel(255);
        } else {
            NeuPlayer.setLogLevel(6);
        }
    }

    private void startInternal(MediaRequest request, boolean reset) {
        if (request == null) {
            throw new NullPointerException("Media request cannot be null.");
        }
        if (reset) {
            // Only a fresh start resets the configurator. Restarts and post-ad opens pass
            // reset=false and keep its settings.
            getConfigurator().reset();
        }
        ErrorInfo error = null;
        String source = request.getUri();
        // A null uri is not thrown. The error is carried forward, so the request is still marked
        // opened and is then reported through handleError.
        if (source == null) {
            error = new ErrorInfo();
            error.setMessage("Data source cannot be null.");
        }
        // A fresh start does a full release, which ends tracking, forgets the decoder and clears
        // the request. A restart only tears down the player.
        releaseInternal(reset, true);
        HttpUtils.sendPauseBroadcast(this.appContext);
        this.request = request;
        this.state = 1;
        // Only a fresh start takes the request's start position. Restarts keep whatever
        // pendingPosition their caller set.
        if (reset) {
            this.pendingPosition = request.getStartPosition();
        }
        // Pre-roll path (adFlags bit 1): the request is handed to the playlist. If an ad is
        // showing afterwards, opening waits until onPlaylistReset runs case 1.
        if ((this.adFlags & 1) != 0 && canShowAd(reset)) {
            Playlist playlist = this.playlist;
            if (playlist != null) {
                playlist.add(request);
                if (this.adShowing) {
                    this.adAction = 1;
                    return;
                }
            }
        }
        DecoderConfig config = getStrategy();
        int decoderType = this.decoderType;
        // The decoder type is resolved once per request. A malformed URI leaves it at 0 and
        // becomes the error reported below.
        if (decoderType == 0) {
            if (error == null) {
                try {
                    decoderType = resolvePlayerType(config, source, request.getContentType());
                } catch (URISyntaxException exc) {
                    error = new ErrorInfo();
                    error.setMessage("Illegal data source: " + source);
                }
            }
            setDecoderType(decoderType);
        }
        // Per-request notifications are sent once. started survives partial releases, so later
        // restarts skip this block.
        if (!this.started) {
            this.started = true;
            startTracking();
            if (this.playbackListener != null) {
                this.playbackListener.onMediaRequestChanged(request);
            }
            if (isTracking()) {
                this.trackingListener.onStarted();
            }
        }
        // A video request without a surface stops here in state 1; bindSurface calls startInternal
        // again later. Errors are reported even without a surface.
        if (error != null || isSurfaceReady()) {
            logOpenRequest(request, config, decoderType);
            this.opened = true;
            if (this.playbackListener != null) {
                this.playbackListener.onMediaRequestReady(request);
            }
            if (isTracking()) {
                this.trackingListener.onOpened();
            }
            if (error != null) {
                handleError(error.getMessage(), false);
            } else {
                NeuPlayer player;
                try {
                    player = createPlayer(decoderType);
                } catch (Exception exc) {
                    // A failure to load the library or to build the player is reported as a
                    // non-player error, so getLastError stays null.
                    handleError(getLogBuffer().append("Failed to create media player:\n").append(exc.getMessage()), false);
                    return;
                }
                this.player = player;
                // PlayerListener is attached before any configuration, so that callbacks caused by
                // prepareAsync reach it.
                attachListeners(player, this.playerListener);
                MediaConfigurator conf = getConfigurator();
                int minBitrate = this.minBitrate;
                // For the software decoder both the maximum and the default bitrate are capped by
                // the strategy's softBandwidth.
                int maxBitrate = resolveMaxBandwidth(config, decoderType, this.maxBitrate);
                int defaultBitrate = resolveDefaultBitrate(config, conf, decoderType);
                int closedCaption = conf.getCaptionMode();
                String language = conf.getLanguage();
                String languageName = conf.getName();
                boolean adStitcher = conf.isAdStitching();
                String keyRedirectUrl = this.keyRedirectUrl;
                // Kept so the rendition can be reported when captions are detected.
                this.closedCaption = closedCaption;
                player.setScreenOnWhilePlaying(this.screenOnWhilePlaying);
                player.setClosedCaptionRender(this.captionRender);
                player.setEnableOrDisableADStitcher(adStitcher);
                if (this.video && this.surfaceHolder != null) {
                    player.setDisplay(this.surfaceHolder);
                }
                try {
                    player.setDataSource(source, this.headers);
                    player.setCookieManager(this.cookieId);
                    KeyDataHolder holder = request.getKeyHolder();
                    if (holder != null) {
                        player.setKeyData(holder.getKeyData());
                    }
                    // The pending position goes to the player before preparation and is then
                    // cleared, so onPlayerPrepared does not seek a second time.
                    if (this.pendingPosition != null) {
                        player.seekTo(this.pendingPosition);
                        this.pendingPosition = null;
                    }
                    if (keyRedirectUrl != null) {
                        player.setKeyRedirect(keyRedirectUrl, this.keyRedirectData);
                    }
                    // With -1 at both ends no range is sent at all.
                    if (minBitrate > -1 || maxBitrate > -1) {
                        player.setBandwidthRange(minBitrate, maxBitrate);
                    }
                    // A default of zero or less is skipped, as is a caption mode of zero, so the
                    // player keeps its own choice.
                    if (defaultBitrate > 0) {
                        player.setDefaultBitrate(defaultBitrate);
                    }
                    if (closedCaption > 0) {
                        player.selectClosedCaption(closedCaption);
                    }
                    if (language != null || languageName != null) {
                        player.setDefaultLanguage(language, languageName);
                    }
                    this.prepareStartTime = SystemClock.uptimeMillis();
                    player.prepareAsync();
                } catch (Exception exc) {
                    // Any failure while configuring or starting preparation is reported as a
                    // connection error naming the source, not the exception text.
                    handleError(getLogBuffer().append("Unable to connect: ").append(source), false);
                }
            }
        }
    }

    private void logOpenRequest(MediaRequest request, DecoderConfig decoder, int decoderType) {
        // Builds the whole report in the shared log buffer only when debug logging is on. Decoder
        // codes 1 to 4 are named below, and any other value, such as the 0 left by a malformed
        // URI, is logged as an illegal source.
        if (DebugLog.isEnabled()) {
            StringBuffer log = getLogBuffer();
            log.append("Open media request:\n");
            request.appendTo(log, "    ");
            log.append("\n \nPlayer information:\n");
            log.append("    ");
            log.append("id: '");
            log.append(this.cookieId);
            log.append("'\n");
            log.append("    ");
            log.append("headers: {");
            Map<String, String> headers = this.headers;
            if (headers != null && !headers.isEmpty()) {
                String separator = "    " != null ? new StringBuilder().append("\n").append("        ").toString() : "\n";
                // Each header goes on its own indented line inside the braces.
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    log.append(separator);
                    log.append(header.getKey());
                    log.append(": ");
                    log.append(header.getValue());
                }
            }
            log.append("}\n");
            log.append("    ");
            log.append("strategy: '");
            decoder.appendTo(log);
            log.append("'\n");
            log.append("    ");
            log.append("decoder: '");
            switch (decoderType) {
                case 1:
                    log.append("native_hardware");
                    break;
                case 2:
                    log.append("garlavo_hardware");
                    break;
                case 3:
                    log.append("garlavo_software");
                    break;
                case 4:
                    log.append("remote_connection");
                    break;
                default:
                    log.append("unknown (illegal data source)");
                    break;
            }
            DebugLog.logInfo("MediaPlayerManager",
                    log.append("'\n").append("    ").append("version: '").append("7.0223").append("'\n")
                    .append("    ").append("core_version: '").append("17.0718").append("'"));
        }
    }

    private void restartRequest(boolean keepPosition, boolean askListener) {
        Long position;
        // The resume position is computed before anything is torn down. A restart listener that
        // returns true takes over the restart, and nothing happens here. Otherwise the request
        // reopens without a configurator reset and seeks to the position; null means no seek.
        if (keepPosition) {
            position = getResumePosition();
        } else {
            position = null;
        }
        if ((askListener && this.restartListener != null ? !this.restartListener.onRequestRestart(position) : true)
                && this.request != null) {
            this.pendingPosition = position;
            startInternal(this.request, false);
        }
    }

    private void startPlayer(NeuPlayer player, boolean byUser, boolean startPlayer) {
        // Does nothing without a ready surface. With startPlayer false only the state changes and
        // listeners are told, which mirrors a remote session that already started on its own.
        if (isSurfaceReady()) {
            this.state = 3;
            schedulePositionUpdates();
            if (!player.isPlaying() && startPlayer) {
                player.start();
            }
            if (this.playbackListener != null) {
                this.playbackListener.onPlay(byUser);
            }
            if (isTracking()) {
                this.trackingListener.onPlay(byUser);
            }
        }
    }

    private void pausePlayer(NeuPlayer player, boolean byUser, boolean pausePlayer) {
        // Unlike startPlayer it does not check the surface. Position updates keep running while
        // paused, because state 4 still counts as prepared.
        this.state = 4;
        schedulePositionUpdates();
        // With pausePlayer false the player is not told, which mirrors a pause the remote session
        // already made.
        if (player.isPlaying() && pausePlayer) {
            player.pause();
        }
        if (this.playbackListener != null) {
            this.playbackListener.onPause(byUser);
        }
        if (isTracking()) {
            this.trackingListener.onPause(byUser);
        }
    }

    private void releaseInternal(boolean full, boolean notify) {
        // full=true ends the whole request: onReleased, tracking, the cookie manager, the decoder,
        // the position and the request itself. full=false only tears down the player and keeps the
        // request for a restart. notify is passed to onClosed and onReleased.
        boolean wasOpened = this.opened;
        NeuPlayer player = this.player;
        if (wasOpened) {
            this.opened = false;
            if (this.playbackListener != null) {
                this.playbackListener.onClosed(notify);
            }
            if (isTracking()) {
                this.trackingListener.onClosed(notify);
            }
        }
        if (full) {
            // Also covers a request that a partial release had already closed and that is only now
            // fully released.
            if (wasOpened || this.pendingRelease) {
                this.pendingRelease = false;
                if (this.playbackListener != null) {
                    this.playbackListener.onReleased(notify);
                }
                if (isTracking()) {
                    this.trackingListener.onReleased(notify);
                }
                stopTracking();
            }
        } else if (wasOpened) {
            this.pendingRelease = true;
        }
        this.state = 0;
        if (player != null) {
            player.stop();
            player.release();
            // Listeners are detached after release, so late callbacks from the old player do not
            // reach this instance.
            attachListeners(player, null);
            this.player = null;
        }
        this.goingLive = false;
        // Ends any ad in progress. The resettingAd guard keeps the playlist's reset from resuming
        // playback.
        if (this.playlist != null) {
            resetPlaylist(this.playlist);
        }
        this.closedCaptionDetected = false;
        this.prepareStartTime = null;
        this.prepareDuration = null;
        this.bitrates = null;
        this.audioStreams = null;
        if (full) {
            releaseCookieManager(this.cookieId);
            this.started = false;
            this.prepared = false;
            setDecoderType(0);
            this.pendingPosition = null;
            this.request = null;
            this.lastErrorCleared = true;
            this.adPlayed = false;
        }
        System.gc();
    }

    private void handleError(CharSequence error, boolean playerError) {
        // playerError=true keeps lastError readable through getLastError. The player is torn down
        // but the request is kept, and state and targetState end at 6, so play() reopens it from
        // its resume position.
        this.lastErrorCleared = !playerError;
        if (error != null && DebugLog.isEnabled()) {
            DebugLog.logError("MediaPlayerManager", error);
        }
        if (this.errorListener != null) {
            this.errorListener.onError(error);
        }
        if (isTracking()) {
            this.trackingListener.onError(playerError);
        }
        releaseInternal(false, false);
        this.state = 6;
        this.targetState = 6;
    }

    private void logWarning(String warning) {
        // Warnings go to the error log and to tracking, but not to the playback listener.
        if (warning != null && DebugLog.isEnabled()) {
            DebugLog.logError("MediaPlayerManager", warning);
        }
        if (isTracking()) {
            this.trackingListener.onMessage(warning);
        }
    }

    private void onPlayerPrepared(NeuPlayer player, long elapsed) {
        // Runs from onPrepared, or later from the playlist reset (case 2) or the seek that ends
        // goLive. Order: state 2, prepared listener, tracking, pending seek, bitrate, caption and
        // audio stream lists, and finally targetState.
        this.state = 2;
        schedulePositionUpdates();
        if (this.preparedListener != null) {
            this.preparedListener.onPrepared();
        }
        if (isTracking()) {
            this.trackingListener.onPrepared(elapsed);
        }
        if (this.pendingPosition != null) {
            player.seekTo(this.pendingPosition);
            this.pendingPosition = null;
        }
        if (this.bitrates != null && this.playbackListener != null) {
            // When the stored bandwidth is 0 the listener receives -1 instead of the player's
            // current id.
            int bitrateId = getConfigurator().getBandwidth() == 0 ? -1 : player.getBitrateId();
            this.playbackListener.onBitratesLoaded(this.bitrates, bitrateId);
        }
        if (this.closedCaptionDetected) {
            notifyClosedCaptionDetected();
        }
        List<DataType.IdLanguage> audioStreams = this.audioStreams;
        if (audioStreams != null && this.playbackListener != null) {
            int audioStreamId = player.getAudioStreamId();
            this.playbackListener.onAudioStreamsLoaded(audioStreams, audioStreamId);
        }
        // While playback is blocked the target is left for updatePlaybackAllowed to apply later.
        if (this.playbackAllowed) {
            switch (this.targetState) {
                case 3:
                    startPlayer(player, false, true);
                    break;
                case 4:
                    pausePlayer(player, false, true);
                    break;
                default:
                    break;
            }
        }
    }

    private void notifyClosedCaptionDetected() {
        if (this.playbackListener != null) {
            this.playbackListener.onClosedCaptionDetected(this.closedCaption);
        }
    }

    private void updatePlaybackAllowed() {
        boolean allowed;
        // Acts only on a change and only with a prepared player. Blocking pauses a playing player
        // but leaves targetState at 3, so allowing again resumes it.
        if (this.playbackEnabled && !this.adShowing) {
            allowed = true;
        } else {
            allowed = false;
        }
        if (this.playbackAllowed != allowed) {
            this.playbackAllowed = allowed;
            if (isPrepared()) {
                if (allowed) {
                    if (this.targetState == 3) {
                        startPlayer(this.player, true, true);
                    }
                } else if (this.state == 3) {
                    pausePlayer(this.player, true, true);
                }
            }
        }
    }

    private int resolveDefaultBitrate(DecoderConfig config, MediaConfigurator conf, int decoderType) {
        // For the software decoder, a stored bandwidth above softBandwidth is capped: 3000 with
        // softBandwidth 1500 gives 1500. A stored 0, a softBandwidth of -1 or another decoder
        // returns the stored value.
        int bitrate = conf.getBandwidth();
        int limit;
        if (decoderType == 3 && bitrate != 0) {
            limit = config.softBandwidth;
            if (limit > -1 && bitrate > limit) {
                return limit;
            }
        }
        limit = bitrate;
        return limit;
    }

    private int resolveMaxBandwidth(DecoderConfig config, int decoderType, int maximum) {
        // For the software decoder with softBandwidth of 0 or more, no maximum (-1) becomes the
        // soft limit, and otherwise the smaller value wins: 2000 against 1500 gives 1500.
        if (decoderType == 3) {
            int limit = config.softBandwidth;
            if (limit > -1) {
                if (maximum <= -1) {
                    maximum = limit;
                } else {
                    maximum = Math.min(maximum, limit);
                }
            }
        }
        return maximum;
    }

    private boolean isSurfaceReady() {
        // Audio needs no surface, and remote playback does not draw on the local one.
        return !this.video || this.surfaceHolder != null || isRemote();
    }

    private NeuPlayer createPlayer(int decoderType) {
        // Throws when the library cannot be loaded or initialized, and startInternal reports that
        // as an error. An enabled plugin takes precedence over decoderType, and codes other than 1
        // and 2 get the software player type.
        if (!init(this.appContext)) {
            throw new IllegalStateException("Failed to init player library.");
        }
        NeuPlayer player;
        if (!isRemote()) {
            switch (decoderType) {
                case 1:
                    player = new NeuPlayer(DataType.PlayerType.Native);
                    break;
                case 2:
                    player = new NeuPlayer(DataType.PlayerType.GarlaVoAuto);
                    break;
                default:
                    player = new NeuPlayer(DataType.PlayerType.GarlaVoSoftware);
                    break;
            }
        } else {
            // The session comes from the current plugin for the current request and is wrapped so
            // that the NeuPlayer drives it as an AbstractPlayer.
            player = new NeuPlayer(new RemotePlayerAdapter(this.playerPlugin.createSession(this, this.request)));
        }
        return player;
    }

    private int resolvePlayerType(DecoderConfig config, String source, String contentType) throws URISyntaxException {
        // Defaults to 1, and an enabled plugin gives 4. HLS gets 2, or 3 when the strategy decoder
        // is 3, unless the decoder is 1 and the SDK lies within minSdk to maxSdk, which keeps 1. A
        // local MP4 file gets 2 unless the decoder is 1.
        int type = 1;
        if (isRemote()) {
            type = 4;
        } else {
            int decoder = config.decoder;
            URI uri = new URI(source);
            if (isHlsSource(uri, contentType)) {
                int useGarlaVo;
                if (decoder == 1) {
                    int sdk = Build.VERSION.SDK_INT;
                    // For example, decoder 1 with minSdk 21, maxSdk 28 and SDK 30 falls outside
                    // the range, so the type becomes 2.
                    useGarlaVo = sdk <= config.maxSdk && sdk >= config.minSdk ? 0 : 1;
                } else {
                    useGarlaVo = 1;
                }
                if (useGarlaVo != 0) {
                    type = decoder == 3 ? 3 : 2;
                }
            } else if (HttpUtils.isFileUri(uri) && isMp4Source(uri, contentType) && decoder != 1) {
                type = 2;
            }
        }
        return type;
    }

    private static boolean isMp4Source(URI uri, String contentType) {
        // An explicit content type wins over the URI check and is compared without regard to case.
        return contentType != null ? "video/mp4".equalsIgnoreCase(contentType) : HttpUtils.isMp4(uri);
    }

    private static boolean isHlsSource(URI uri, String contentType) {
        return contentType != null ? "application/x-mpegURL".equalsIgnoreCase(contentType) : HttpUtils.isM3u8(uri);
    }

    private void setDecoderType(int decoderType) {
        // The listener hears only real changes, so repeated restarts with the same decoder send
        // nothing.
        if (this.decoderType != decoderType) {
            this.decoderType = decoderType;
            if (this.playbackListener != null) {
                this.playbackListener.onDecoderTypeChanged(decoderType);
            }
        }
    }

    private static synchronized boolean init(Context context) {
        // Two stages, each done once per process: loading the native library and applying its log
        // level, then initializing the player with the license and the raw cacert resource. A
        // failing stage returns false and is retried on the next call, and the class lock keeps
        // instances from racing.
        boolean result = false;
        if (!libraryLoaded) {
            if (!LibNeuPlayer.loadLibrary(context)) {
                return result;
            }
            applyLogLevel(DebugLog.isEnabled());
            libraryLoaded = true;
        }
        if (!playerInitialized) {
            if (!NeuPlayer.init()) {
                return result;
            }
            NeuPlayer.setLicense(readLicense(context));
            NeuPlayer.initHttps(R.raw.cacert);
            playerInitialized = true;
        }
        return true;
    }

    private static String readLicense(Context context) {
        // Reads and trims the raw resource m_license from the host app. When it is absent or
        // blank, packages under the library's own namespace get a fixed value and all others an
        // empty string.
        String packageName = context.getPackageName();
        Resources resources = context.getResources();
        int identifier = resources.getIdentifier("m_license", "raw", packageName);
        String license;
        if (identifier != 0) {
            String text = HttpUtils.readText(resources.openRawResource(identifier));
            if (text != null) {
                license = text.trim();
                if (license.length() != 0) {
                    return license;
                }
            }
        }
        if (packageName.startsWith("com.garlavo.")) {
            license = "LICENSE_KEY_PLACEHOLDER";
        } else {
            license = "";
        }
        return license;
    }

    private static synchronized void releaseCookieManager(int cookieId) {
        // Calls into the native library only after both init stages have succeeded.
        if (libraryLoaded && playerInitialized) {
            NeuPlayer.releaseCookieManager(cookieId);
        }
    }

    private boolean isPrepared() {
        // True with a player in states 2 to 5 (prepared, playing, paused, completed). Idle,
        // opening and error count as not prepared.
        boolean result = false;
        if (this.player != null) {
            switch (this.state) {
                case 0:
                case 1:
                case 6:
                    break;
                default:
                    result = true;
                    break;
            }
        }
        return result;
    }

    private Long getResumePosition() {
        // A pending position wins. Otherwise it is the current position of a prepared on-demand
        // item that has not completed; live or completed items resume with null, meaning no seek.
        return this.pendingPosition != null ? this.pendingPosition
                : isPrepared() && !isLive() && this.state != 5 ? Long.valueOf(this.player.getCurrentPosition()) : null;
    }

    private StringBuffer getLogBuffer() {
        if (this.logBuffer == null) {
            this.logBuffer = new StringBuffer();
        } else {
            this.logBuffer.setLength(0);
        }
        return this.logBuffer;
    }

    private void schedulePositionUpdates() {
        // Called on every state change. The loop stops itself through a -1 delay when preparation
        // ends, and this call starts it again.
        if (hasPositionListeners()) {
            this.positionTask.start();
        }
    }

    private boolean hasPositionListeners() {
        return this.positionListeners.size() > 0 && isPrepared();
    }

    @Override
    public void setOnPreparedListener(PlayerControl.PreparedListener listener) {
        this.preparedListener = listener;
    }

    @Override
    public void setOnID3DataStreamUpdateListener(PlayerControl.ID3DataStreamUpdateListener listener) {
        this.id3Listener = listener;
    }

    @Override
    public void setOnCuePointEventListener(PlayerControl.CuePointEventListener listener) {
        this.cuePointListener = listener;
    }

    @Override
    public void setOnCodecInformationReadyListener(PlayerControl.CodecInformationReadyListener listener) {
        this.codecListener = listener;
    }

    @Override
    public void setOnCompletionListener(PlayerControl.CompletionListener listener) {
        this.completionListener = listener;
    }

    @Override
    public void setOnErrorListener(PlayerControl.ErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void setOnRequestRestartListener(PlayerControl.RequestRestartListener listener) {
        this.restartListener = listener;
    }

    @Override
    public void setOnFullScreenChangedListener(PlayerControl.FullScreenChangedListener listener) {
        this.fullScreenListener = listener;
    }

    @Override
    public void setOnAdStitcherUpdateListener(PlayerControl.AdStitcherUpdateListener listener) {
        this.stitcherListener = listener;
    }

    public void addOnPositionUpdateListener(PlayerControl.PositionUpdateListener listener) {
        // Uses a default interval of 500 ms.
        addOnPositionUpdateListener(listener, 500L);
    }

    @Override
    public void addOnPositionUpdateListener(PlayerControl.PositionUpdateListener listener, long interval) {
        if (listener == null) {
            throw new NullPointerException("Listener must NOT be null.");
        }
        // Rejects zero or negative intervals, since the loop uses the interval as its delay.
        if (interval <= 0L) {
            throw new IllegalArgumentException("Interval must greater than 0.");
        }
        this.positionListeners.add(new PositionListenerEntry(listener, interval));
        // Scheduling starts at once if the player is already prepared; otherwise the next state
        // change starts it.
        schedulePositionUpdates();
    }

    @Override
    public void removeOnPositionUpdateListener(PlayerControl.PositionUpdateListener listener) {
        // Finds the entry whose listener is the same object and removes it. The position loop sees
        // the smaller set on its next tick and stops once it is empty.
        if (listener != null) {
            Set<PositionListenerEntry> listeners = this.positionListeners;
            Iterator<PositionListenerEntry> iterator = listeners.iterator();
            PositionListenerEntry entry;
            do {
                if (!iterator.hasNext()) {
                    entry = null;
                    break;
                }
                entry = iterator.next();
            } while (entry == null || entry.listener != listener);
            if (entry != null) {
                listeners.remove(entry);
            }
            return;
        }
    }

    public void setPlayerPlugin(PlayerPlugin plugin) {
        // Moves the state listener from the old plugin to the new one. A restart follows when the
        // new plugin is enabled or the enabled state changed. For example, replacing an enabled
        // plugin with a disabled one restarts locally, while swapping two disabled ones does
        // nothing.
        if (this.playerPlugin != plugin) {
            boolean wasEnabled = isPluginEnabled(this.playerPlugin);
            boolean enabled = isPluginEnabled(plugin);
            if (this.playerPlugin != null) {
                this.playerPlugin.removeStateListener(this.pluginStateListener);
            }
            if (plugin != null) {
                plugin.addStateListener(this.pluginStateListener);
            }
            this.playerPlugin = plugin;
            if (enabled || wasEnabled != enabled) {
                if (this.playbackListener != null) {
                    this.playbackListener.onPluginChanged(plugin, enabled);
                }
                restartRequest(true, true);
            }
        }
    }

    public boolean isRemote() {
        return isPluginEnabled(this.playerPlugin);
    }

    public PlayerPlugin getPlayerPlugin() {
        return this.playerPlugin;
    }

    private static boolean isPluginEnabled(PlayerPlugin plugin) {
        return plugin != null && plugin.isEnabled();
    }

    public boolean hasExtendFlag(int flag) {
        // Bit test on the player's flags; false without a player.
        return this.player != null && (this.player.getExtendFlags() & flag) != 0;
    }

    public void setAdFlags(int flags) {
        this.adFlags = flags;
    }

    public boolean hasAdPlayed() {
        return this.adPlayed;
    }

    public Playlist getPlaylist() {
        return this.playlist;
    }

    public void setPlaylist(Playlist playlist) {
        Playlist previous = this.playlist;
        // The old playlist is reset, ending any ad without resuming, before the new one receives
        // this instance's listener.
        if (playlist != previous) {
            this.playlist = playlist;
            if (previous != null) {
                resetPlaylist(previous);
                // next() releases the ad playlist
                previous.next();
            }
            if (playlist != null) {
                playlist.setPlaylistListener(this.playlistListener);
            }
        }
    }

    // Runs the action now, or after the ad when one is showing; returns true if deferred.
    public boolean runAfterAd(Runnable action) {
        boolean deferred = false;
        Playlist playlist = this.playlist;
        if (playlist != null) {
            // A null request is added to the playlist, and adShowing is checked only after that
            // add.
            playlist.add((MediaRequest) null);
            if (this.adShowing) {
                deferred = true;
            }
        }
        if (!deferred) {
            // Only one action is held: each call either replaces the deferred action or clears it.
            this.afterAdAction = null;
            if (action != null) {
                action.run();
            }
        } else {
            this.afterAdAction = action;
        }
        return deferred;
    }

    public void pauseAd() {
        if (this.adShowing && this.playlist != null) {
            // the ad playlist pauses on play() and resumes on previous()
            this.playlist.play();
        }
    }

    public void resumeAd() {
        if (this.adShowing && this.playlist != null) {
            this.playlist.previous();
        }
    }

    private boolean canShowAd(boolean reset) {
        // Ads need a request that allows them (or no request yet), local playback, and either a
        // fresh start or no ad played yet. This keeps restarts from showing the ad again.
        return (this.request == null || this.request.isAdAllowed()) && !isRemote() && (reset || !this.adPlayed);
    }

    private boolean setAdShowing(boolean showing) {
        // adAction is cleared on every hide, even when nothing changed. The return value tells
        // whether adShowing flipped, which gates the notifications in onAdEnded.
        boolean changed = false;
        if (!showing) {
            this.adAction = 0;
        }
        if (this.adShowing != showing) {
            changed = true;
        }
        if (changed) {
            this.adShowing = showing;
            updatePlaybackAllowed();
        }
        return changed;
    }

    private void onAdEnded(Playlist playlist) {
        // The deferred action runs only if an ad was actually showing, but it is dropped in every
        // case.
        if (setAdShowing(false)) {
            if (this.playbackListener != null) {
                this.playbackListener.onAdEnded(playlist);
            }
            if (this.afterAdAction != null) {
                this.afterAdAction.run();
            }
        }
        this.afterAdAction = null;
    }

    private void resetPlaylist(Playlist playlist) {
        onAdEnded(playlist);
        this.resettingAd = true;
        try {
            // The finally block clears the guard even when stop() throws.
            playlist.stop();
        } finally {
            this.resettingAd = false;
        }
    }

    public void setAnalytics(Analytics2 analytics) {
        // Ends the current session with the old analytics first. The new analytics is used from
        // the next start of a request.
        stopTracking();
        this.analytics = analytics;
    }

    private void startTracking() {
        if (this.analytics != null) {
            this.tracking = true;
            this.trackingListener = this.analytics.createSession(this);
        }
    }

    private void stopTracking() {
        if (this.analytics != null && this.tracking) {
            this.analytics.setSession(this.trackingListener);
        }
        this.tracking = false;
        this.trackingListener = null;
    }

    private boolean isTracking() {
        return this.trackingListener != null && !isRemote();
    }

    private static void attachListeners(NeuPlayer player, PlayerListener listener) {
        // The same PlayerListener serves all thirteen callback types; passing null detaches them
        // all.
        player.setOnPreparedListener(listener);
        player.setOnBitrateChangedListener(listener);
        player.setOnClosedCaptionDetectedListener(listener);
        player.setOnCodecInformationListener(listener);
        player.setOnID3DataStreamListener(listener);
        player.setOnSeekCompletedListener(listener);
        player.setOnSeekRangeChangedListener(listener);
        player.setOnVideoSizeChangedListener(listener);
        player.setOnBufferingStatusListener(listener);
        player.setOnBufferTimeListener(listener);
        player.setOnCompletionListener(listener);
        player.setOnErrorListener(listener);
        player.setOnADClickListener(listener);
    }

    /**
     * One callback object shared by every player this instance creates. It turns player events
     * into state changes and into listener and tracking calls.
     */
    private class PlayerListener implements NeuPlayer.OnADClickListener, NeuPlayer.OnBitrateChangedListener,
            NeuPlayer.OnBufferTimeListener, NeuPlayer.OnBufferingStatusListener,
            NeuPlayer.OnClosedCaptionDetectedListener, NeuPlayer.OnCodecInformationListener,
            NeuPlayer.OnCompletionListener, NeuPlayer.OnErrorListener, NeuPlayer.OnID3DataStreamListener,
            NeuPlayer.OnPreparedListener, NeuPlayer.OnSeekCompletedListener, NeuPlayer.OnSeekRangeChangedListener,
            NeuPlayer.OnVideoSizeChangedListener {
        @Override
        public void onPrepared(NeuPlayer player) {
            long noDuration = -1L;
            // The first preparation of a request counts as fresh for canShowAd. Later ones, after
            // restarts, get an ad only if none has played yet.
            boolean reset = true;
            Long startTime = MediaPlayerManager.this.prepareStartTime;
            long elapsed;
            if (startTime != null) {
                elapsed = SystemClock.uptimeMillis() - startTime;
            } else {
                elapsed = -1L;
            }
            if (DebugLog.isEnabled()) {
                DebugLog.logInfo("MediaPlayerManager",
                        MediaPlayerManager.this.getLogBuffer().append("Media prepared in ").append(elapsed).append(" milliseconds."));
            }
            boolean wasPrepared = MediaPlayerManager.this.prepared;
            MediaPlayerManager.this.prepared = true;
            // The lists are parsed before the ad check, so they are ready whenever
            // onPlayerPrepared finally runs.
            parseBitrates(player);
            parseAudioStreams(player);
            if ((MediaPlayerManager.this.adFlags & 2) != 0 && MediaPlayerManager.this.canShowAd(wasPrepared ? false : reset)) {
                Playlist playlist = MediaPlayerManager.this.playlist;
                if (playlist != null) {
                    // Live streams pass -1 as the duration to the playlist.
                    long duration = !player.isLive() ? player.getDuration() : noDuration;
                    playlist.addAt(MediaPlayerManager.this.request, duration);
                    if (MediaPlayerManager.this.adShowing) {
                        // The preparation time is saved, and adAction 2 lets the playlist reset
                        // finish preparation later.
                        MediaPlayerManager.this.prepareDuration = elapsed;
                        MediaPlayerManager.this.adAction = 2;
                        return;
                    }
                }
            }
            MediaPlayerManager.this.onPlayerPrepared(player, elapsed);
        }

        private void parseBitrates(NeuPlayer player) {
            // The result is sorted in ascending order and unmodifiable, or null when nothing is
            // left. For the software decoder, entries above softBandwidth * 1000 are dropped: 1500
            // keeps entries up to 1500000, while -1 gives -1000, which skips the filter.
            List<DataType.IdBitrate> list = null;
            List<DataType.IdBitrate> bitrates = player.getBitrates();
            if (bitrates != null && !bitrates.isEmpty()) {
                if (MediaPlayerManager.this.decoderType == 3) {
                    int limit = MediaPlayerManager.this.getStrategy().softBandwidth * 1000;
                    if (limit > -1) {
                        Iterator<DataType.IdBitrate> iterator = bitrates.iterator();
                        bitrates = null;
                        while (iterator.hasNext()) {
                            DataType.IdBitrate bitrate = iterator.next();
                            if (bitrate != null && bitrate.bitrate <= limit) {
                                if (bitrates == null) {
                                    bitrates = new ArrayList<>();
                                }
                                bitrates.add(bitrate);
                            }
                        }
                    }
                }
                if (bitrates != null && !bitrates.isEmpty()) {
                    Collections.sort(bitrates, BITRATE_COMPARATOR);
                    list = Collections.unmodifiableList(bitrates);
                }
            }
            MediaPlayerManager.this.bitrates = list;
        }

        private void parseAudioStreams(NeuPlayer player) {
            // Empty and null lists both become null, so hasMultipleAudioStreams and
            // getCurrentAudioStream have one case to handle.
            List<DataType.IdLanguage> audioStreams = player.getAudioStreams();
            List<DataType.IdLanguage> list = audioStreams != null && !audioStreams.isEmpty()
                    ? Collections.unmodifiableList(audioStreams) : null;
            MediaPlayerManager.this.audioStreams = list;
        }

        @Override
        public void onBitrateChanged(NeuPlayer player, int bitrateId) {
            if (MediaPlayerManager.this.playbackListener != null) {
                MediaPlayerManager.this.playbackListener.onBitrateChanged(bitrateId);
            }
            if (MediaPlayerManager.this.isTracking()) {
                MediaPlayerManager.this.trackingListener.onBitrateChanged(bitrateId);
            }
        }

        @Override
        public void onClosedCaptionDetected(NeuPlayer player, boolean detected) {
            // Only the first detection counts. Before preparation the flag is only set, and
            // onPlayerPrepared reports it.
            if (detected && !MediaPlayerManager.this.closedCaptionDetected) {
                MediaPlayerManager.this.closedCaptionDetected = true;
                if (MediaPlayerManager.this.isPrepared()) {
                    MediaPlayerManager.this.notifyClosedCaptionDetected();
                }
            }
        }

        @Override
        public void onClosedCaptionDetected(NeuPlayer player, int rendition, boolean loaded) {}

        @Override
        public void onID3DataStream(NeuPlayer player, long timestamp, long duration, byte[] data, int size) {
            // The raw ID3 bytes go to their listener first; cue point parsing follows only when a
            // cue point listener is set.
            if (MediaPlayerManager.this.id3Listener != null) {
                MediaPlayerManager.this.id3Listener.onID3DataStreamUpdate(timestamp, duration, data, size);
            }
            parseCuePoints(data, size);
        }

        // Looks for a cue point in the plist carried by the ID3 data and notifies the first one found.
        private void parseCuePoints(byte[] data, int size) {
            if (data != null && data.length != 0 && MediaPlayerManager.this.cuePointListener != null) {
                try {
                    // Only the first size bytes are decoded as UTF-8, then reduced to their plist
                    // part before parsing.
                    String pvs = PListUtil.filterPListData(new String(data, 0, size, "UTF-8"));
                    if (!TextUtils.isEmpty(pvs)) {
                        PListData pl = PListUtil.parse(pvs);
                        if (pl != null && pl.getpList() != null) {
                            Map<String, PListObject> objects = ((Dict) pl.getpList().getRootElement())
                                    .getConfigMap();
                            if (objects != null && !objects.isEmpty() && objects.containsKey("ad-list")) {
                                Array array = (Array) objects.get("ad-list");
                                if (array != null && !array.isEmpty()) {
                                    // Entries are scanned in order. The first PreStart or PostStop
                                    // ends the search, and other cue types are skipped.
                                    for (PListObject object : array) {
                                        PListObject cueObject = (PListObject) ((Dict) object).getConfigMap()
                                                .get("cueType");
                                        if (cueObject != null) {
                                            String cueType = ((com.longevitysoft.android.xml.plist.domain.String) cueObject)
                                                    .getValue();
                                            if (!TextUtils.isEmpty(cueType)) {
                                                if (TextUtils.equals(cueType, "PreStart")) {
                                                    MediaPlayerManager.this.cuePointListener.onCuePointStart();
                                                    return;
                                                }
                                                if (TextUtils.equals(cueType, "PostStop")) {
                                                    MediaPlayerManager.this.cuePointListener.onCuePointEnd();
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                    return;
                                }
                            }
                        }
                    }
                } catch (UnsupportedEncodingException | ClassCastException exception) {
                    exception.printStackTrace();
                }
            }
        }

        @Override
        public void onCodecInformationReady(NeuPlayer player) {
            Map<String, String> informations = player.getInformations();
            if (MediaPlayerManager.this.codecListener != null) {
                MediaPlayerManager.this.codecListener.onCodecInformationReady(informations);
            }
            if (MediaPlayerManager.this.isTracking()) {
                MediaPlayerManager.this.trackingListener.onCodecInfo(informations);
            }
        }

        @Override
        public void onSeekCompleted(NeuPlayer player) {
            // A seek issued by the post-ad goLive finishes preparation instead of being reported
            // as a seek.
            boolean wasGoingLive = MediaPlayerManager.this.goingLive;
            MediaPlayerManager.this.goingLive = false;
            if (wasGoingLive) {
                Long duration = MediaPlayerManager.this.prepareDuration;
                MediaPlayerManager.this.onPlayerPrepared(player, duration != null ? duration.longValue() : -1L);
            } else {
                if (MediaPlayerManager.this.playbackListener != null) {
                    MediaPlayerManager.this.playbackListener.onSeekCompleted();
                }
                if (MediaPlayerManager.this.isTracking()) {
                    MediaPlayerManager.this.trackingListener.onSeekCompleted();
                }
            }
        }

        @Override
        public void onSeekRangeChanged(NeuPlayer player, DataType.SeekRange range) {
            if (MediaPlayerManager.this.playbackListener != null) {
                MediaPlayerManager.this.playbackListener.onSeekRangeChanged(range);
            }
        }

        @Override
        public void onVideoSizeChanged(NeuPlayer player, int width, int height) {
            if (DebugLog.isEnabled()) {
                DebugLog.logDebug("MediaPlayerManager",
                        MediaPlayerManager.this.getLogBuffer().append("Video size changed: ").append(width).append(" * ").append(height));
            }
            // Zero sizes are logged but not passed on.
            if (width != 0 && height != 0 && MediaPlayerManager.this.playbackListener != null) {
                MediaPlayerManager.this.playbackListener.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onBufferingStatus(NeuPlayer player, boolean buffering) {
            if (DebugLog.isEnabled()) {
                if (buffering) {
                    DebugLog.logInfo("MediaPlayerManager", "Start buffering....");
                } else {
                    DebugLog.logInfo("MediaPlayerManager", "Stop buffering....");
                }
            }
            if (MediaPlayerManager.this.playbackListener != null) {
                MediaPlayerManager.this.playbackListener.onBufferingChanged(buffering);
            }
        }

        @Override
        public void onBufferTime(NeuPlayer player, long bufferTime) {
            if (DebugLog.isEnabled()) {
                DebugLog.logInfo("MediaPlayerManager", "BufferTime:" + bufferTime);
            }
            if (MediaPlayerManager.this.isTracking()) {
                MediaPlayerManager.this.trackingListener.onBufferTime(bufferTime);
            }
            if (MediaPlayerManager.this.playbackListener != null) {
                MediaPlayerManager.this.playbackListener.onBufferTime(bufferTime);
            }
        }

        @Override
        public void onCompletion(NeuPlayer player) {
            // Both states become 5, so a later play() reopens the request. getResumePosition then
            // returns null, so it starts without a seek.
            MediaPlayerManager.this.state = 5;
            MediaPlayerManager.this.targetState = 5;
            MediaPlayerManager.this.schedulePositionUpdates();
            if (MediaPlayerManager.this.isTracking()) {
                MediaPlayerManager.this.trackingListener.onCompletion();
            }
            if (MediaPlayerManager.this.completionListener != null) {
                MediaPlayerManager.this.completionListener.onCompletion();
            }
        }

        @Override
        public void onError(NeuPlayer player, int errorType, int errorCode, String error) {
            // The same PlayerError is reused for every error, so each new error overwrites the one
            // before.
            PlayerError entry = MediaPlayerManager.this.lastError;
            entry.what = errorType;
            entry.extra = errorCode;
            entry.message = error;
            // handleError marks this as a player error, so getLastError returns this entry until
            // the next full release or non-player error.
            MediaPlayerManager.this.handleError(entry.appendTo(MediaPlayerManager.this.getLogBuffer()), true);
        }

        @Override
        public boolean onWarning(NeuPlayer player, String warning) {
            MediaPlayerManager.this.logWarning(warning);
            return true;
        }

        @Override
        public boolean onDownloadError(NeuPlayer player, DataType.DownloadError error) {
            if (error != null && DebugLog.isEnabled()) {
                DebugLog.logError("MediaPlayerManager",
                        MediaPlayerManager.this.getLogBuffer().append("Download Error:").append("\n    ").append("m3u8 count: ")
                        .append(error.m3u8Count).append("\n    ").append("ts count: ").append(error.tsCount).append("\n    ")
                        .append("key count: ").append(error.keyCount).append("\n    ").append("description: ")
                        .append(error.description));
            }
            return false;
        }

        @Override
        public void onADClickStart(String clickUrl, String trackerUrl) {
            if (MediaPlayerManager.this.stitcherListener != null) {
                // The click and tracker URLs are paired into one NamedValue for the stitcher
                // listener.
                MediaPlayerManager.this.stitcherListener.onAdStitcherUpdate(NamedValue.NamedValueFactory.create(clickUrl, trackerUrl));
            }
        }

        @Override
        public void onADClickEnd() {
            if (MediaPlayerManager.this.stitcherListener != null) {
                MediaPlayerManager.this.stitcherListener.onAdStitcherReset();
            }
        }
    }

    /**
     * Adapts a plugin PlaybackSession to AbstractPlayer so that a NeuPlayer can drive it. Control
     * calls go straight to the session, session events go to whichever player listeners were set,
     * and setDisplay is ignored.
     */
    private class RemotePlayerAdapter implements AbstractPlayer {
        private AbstractPlayer.OnPreparedListener pListener;
        private AbstractPlayer.OnVideoSizeChangedListener vListener;
        private AbstractPlayer.OnCompletionListener ocListener;
        private AbstractPlayer.OnBufferingUpdateListener oListener;
        private AbstractPlayer.OnBufferingStatusListener bListener;
        private AbstractPlayer.OnClosedCaptionDetectedListener ccListener;
        private AbstractPlayer.OnSeekCompletedListener aListener;
        private AbstractPlayer.OnErrorListener eListener;
        private final PlayerPlugin.PlaybackSession.SessionListener sessionListener = new PlayerPlugin.PlaybackSession.SessionListener() {
            @Override
            public void onPrepared(PlayerPlugin.PlaybackSession session) {
                if (RemotePlayerAdapter.this.pListener != null) {
                    RemotePlayerAdapter.this.pListener.onPrepared(RemotePlayerAdapter.this);
                }
            }

            @Override
            public void onVideoSizeChanged(PlayerPlugin.PlaybackSession session, int width, int height) {
                if (RemotePlayerAdapter.this.vListener != null) {
                    RemotePlayerAdapter.this.vListener.onVideoSizeChanged(RemotePlayerAdapter.this, width, height);
                }
            }

            @Override
            public void onCompleted(PlayerPlugin.PlaybackSession session) {
                if (RemotePlayerAdapter.this.ocListener != null) {
                    RemotePlayerAdapter.this.ocListener.onCompletion(RemotePlayerAdapter.this);
                }
            }

            @Override
            public void onBufferingChanged(PlayerPlugin.PlaybackSession session, boolean status) {
                if (RemotePlayerAdapter.this.bListener != null) {
                    RemotePlayerAdapter.this.bListener.onBufferingStatus(RemotePlayerAdapter.this, status);
                }
            }

            @Override
            public void onSeekCompleted(PlayerPlugin.PlaybackSession session) {
                if (RemotePlayerAdapter.this.aListener != null) {
                    RemotePlayerAdapter.this.aListener.onSeekCompleted(RemotePlayerAdapter.this);
                }
            }

            @Override
            public void onError(PlayerPlugin.PlaybackSession session, int type, int error, String reason) {
                if (RemotePlayerAdapter.this.eListener != null) {
                    RemotePlayerAdapter.this.eListener.onError(RemotePlayerAdapter.this, type, error, reason);
                }
            }

            // Mirrors a play or pause done on the remote side. State and targetState follow the
            // session, and pausePlayer or startPlayer run with their player flag false, so the
            // command is not sent back. The remote state listener is called only when nothing was
            // mirrored.
            @Override
            public void onPlayStateChanged(PlayerPlugin.PlaybackSession session) {
                NeuPlayer player = MediaPlayerManager.this.player;
                if (player != null && !player.isStopped()) {
                    switch (MediaPlayerManager.this.state) {
                        case 3:
                            if (session.isPaused()) {
                                MediaPlayerManager.this.targetState = 4;
                                if (MediaPlayerManager.this.playbackAllowed) {
                                    MediaPlayerManager.this.pausePlayer(player, true, false);
                                    return;
                                }
                            }
                            break;
                        case 4:
                            if (session.isPlaying()) {
                                MediaPlayerManager.this.targetState = 3;
                                if (MediaPlayerManager.this.playbackAllowed) {
                                    MediaPlayerManager.this.startPlayer(player, true, false);
                                    return;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (MediaPlayerManager.this.playbackListener != null) {
                    MediaPlayerManager.this.playbackListener.onRemoteStateChanged();
                }
            }
        };
        private final PlayerPlugin.PlaybackSession session;

        /**
         * Registers its listener with the session at construction, before the player calls
         * prepareAsync.
         */
        RemotePlayerAdapter(PlayerPlugin.PlaybackSession session) {
            this.session = session;
            session.setListener(this.sessionListener);
        }

        @Override
        public void prepareAsync() {
            this.session.prepare();
        }

        @Override
        public void start() {
            this.session.start();
        }

        @Override
        public void pause() {
            this.session.pause();
        }

        @Override
        public void stop() {
            this.session.stop();
        }

        @Override
        public void release() {
            this.session.release();
        }

        @Override
        public void seekTo(long position) {
            this.session.seekTo(position);
        }

        @Override
        public void setVolume(float left, float right) {
            this.session.setVolume(left, right);
        }

        @Override
        public int getVideoWidth() {
            return this.session.getVideoWidth();
        }

        @Override
        public int getVideoHeight() {
            return this.session.getVideoHeight();
        }

        @Override
        public boolean isLive() {
            return this.session.isLive();
        }

        @Override
        public boolean isPlaying() {
            return this.session.isPlaying();
        }

        @Override
        public boolean isPaused() {
            return this.session.isPaused();
        }

        @Override
        public boolean isStopped() {
            return this.session.isStopped();
        }

        @Override
        public boolean isBuffering() {
            return this.session.isBuffering();
        }

        @Override
        public boolean canSeek() {
            return this.session.canSeek();
        }

        @Override
        public boolean canPreSeek() {
            return this.session.canPreSeek();
        }

        @Override
        public int getExtendFlags() {
            return this.session.getExtendFlags();
        }

        @Override
        public long getDuration() {
            return this.session.getDuration();
        }

        @Override
        public long getCurrentPosition() {
            return this.session.getCurrentPosition();
        }

        @Override
        public void setDisplay(SurfaceHolder holder) {}

        @Override
        public void setOnPreparedListener(AbstractPlayer.OnPreparedListener listener) {
            this.pListener = listener;
        }

        @Override
        public void setOnVideoSizeChangedListener(AbstractPlayer.OnVideoSizeChangedListener listener) {
            this.vListener = listener;
        }

        @Override
        public void setOnCompletionListener(AbstractPlayer.OnCompletionListener listener) {
            this.ocListener = listener;
        }

        @Override
        public void setOnBufferingUpdateListener(AbstractPlayer.OnBufferingUpdateListener listener) {
            this.oListener = listener;
        }

        @Override
        public void setOnBufferingStatusListener(AbstractPlayer.OnBufferingStatusListener listener) {
            this.bListener = listener;
        }

        @Override
        public void setOnClosedCaptionDetectedListener(AbstractPlayer.OnClosedCaptionDetectedListener listener) {
            this.ccListener = listener;
        }

        @Override
        public void setOnSeekCompletedListener(AbstractPlayer.OnSeekCompletedListener listener) {
            this.aListener = listener;
        }

        @Override
        public void setOnErrorListener(AbstractPlayer.OnErrorListener listener) {
            this.eListener = listener;
        }
    }

    /**
     * Equality and hash use only the listener, and equals also accepts a bare listener. A set
     * lookup therefore matches whatever the interval.
     */
    private static final class PositionListenerEntry {
        final long interval;
        final PlayerControl.PositionUpdateListener listener;

        PositionListenerEntry(PlayerControl.PositionUpdateListener listener, long interval) {
            this.interval = interval;
            this.listener = listener;
        }

        @Override
        public int hashCode() {
            return this.listener.hashCode();
        }

        @Override
        public boolean equals(Object object) {
            PlayerControl.PositionUpdateListener other;
            if (object instanceof PositionListenerEntry) {
                other = ((PositionListenerEntry) object).listener;
            } else if (object instanceof PlayerControl.PositionUpdateListener) {
                other = (PlayerControl.PositionUpdateListener) object;
            } else {
                other = null;
            }
            return other != null && this.listener.equals(other);
        }
    }
}
