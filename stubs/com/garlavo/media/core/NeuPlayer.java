/*
 * Stand-in for the NeuPlayer engine (a native JNI player, not rebuilt): a plain player on
 * android.media.MediaPlayer, or on an AbstractPlayer handed in (a remote session), whose
 * events drive the engine's listeners. It takes the licence string as given and checks nothing.
 * Stream renditions come from MediaPlayer's track list; statistics it does not offer are absent.
 */
package com.garlavo.media.core;

import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.TimedText;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Playback calls go to a MediaPlayer or, when built with an AbstractPlayer, to that player
 * (mPlayer is then null), whose callbacks are forwarded to this class's listeners. Seek, language,
 * caption and mute choices made before prepare are stored; onMediaPrepared applies them, then
 * reports captions, seek range, codec information, prepared and video size in that order. An HLS
 * master URL is first read on a worker thread, its result posted to a main-looper Handler and
 * dropped once stopped or the source changed; switchBitrate resets the MediaPlayer onto a variant
 * and seeks back to the saved position. Subtitle cues go to the ClosedCaptionRender, whose
 * position a 100 ms ticker updates.
 */
public class NeuPlayer {

    public interface OnPreparedListener {
        void onPrepared(NeuPlayer player);
    }

    public interface OnCompletionListener {
        void onCompletion(NeuPlayer player);
    }

    public interface OnErrorListener {
        void onError(NeuPlayer player, int errorType, int errorCode, String error);

        boolean onWarning(NeuPlayer player, String warning);

        boolean onDownloadError(NeuPlayer player, DataType.DownloadError error);
    }

    public interface OnSeekCompletedListener {
        void onSeekCompleted(NeuPlayer player);
    }

    public interface OnSeekRangeChangedListener {
        void onSeekRangeChanged(NeuPlayer player, DataType.SeekRange range);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(NeuPlayer player, int width, int height);
    }

    public interface OnBufferingStatusListener {
        void onBufferingStatus(NeuPlayer player, boolean buffering);
    }

    public interface OnBufferTimeListener {
        void onBufferTime(NeuPlayer player, long bufferTime);
    }

    public interface OnBitrateChangedListener {
        void onBitrateChanged(NeuPlayer player, int bitrateId);
    }

    public interface OnClosedCaptionDetectedListener {
        void onClosedCaptionDetected(NeuPlayer player, boolean detected);

        void onClosedCaptionDetected(NeuPlayer player, int rendition, boolean loaded);
    }

    public interface OnCodecInformationListener {
        void onCodecInformationReady(NeuPlayer player);
    }

    public interface OnID3DataStreamListener {
        void onID3DataStream(NeuPlayer player, long timestamp, long duration, byte[] data, int size);
    }

    public interface OnADClickListener {
        void onADClickStart(String clickUrl, String trackerUrl);

        void onADClickEnd();
    }

    /** Receives decoded frames (ARGB) and audio (PCM) of what the player plays. */
    public interface OnRenderListener {
        void onVideoRender(NeuPlayer player, long timestamp, int width, int height, int stride, int[] rgba);

        void onAudioRender(NeuPlayer player, long timestamp, int sampleRate, int channelCount, byte[] pcmData);
    }

    private static String sLicense;
    private static int sCertificate;
    private static int sLogLevel;
    private static final Set<String> sOmxBlacklist = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> sModelBlacklist = Collections.synchronizedSet(new HashSet<String>());

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final DataType.PlayerType mType;
    private final MediaPlayer mPlayer;
    private final AbstractPlayer mRemote;

    private OnPreparedListener mPreparedListener;
    private OnCompletionListener mCompletionListener;
    private OnErrorListener mErrorListener;
    private OnSeekCompletedListener mSeekCompletedListener;
    private OnSeekRangeChangedListener mSeekRangeChangedListener;
    private OnVideoSizeChangedListener mVideoSizeChangedListener;
    private OnBufferingStatusListener mBufferingStatusListener;
    private OnBufferTimeListener mBufferTimeListener;
    private OnBitrateChangedListener mBitrateChangedListener;
    private OnClosedCaptionDetectedListener mClosedCaptionDetectedListener;
    private OnCodecInformationListener mCodecInformationListener;
    private OnID3DataStreamListener mID3DataStreamListener;
    private OnADClickListener mADClickListener;
    private OnRenderListener mRenderListener;
    private RenderFeed mRenderFeed;
    private String mSourceUrl;
    private Map<String, String> mSourceHeaders;
    /** What the source's HLS master playlist offers (read before preparing), or null. */
    private HlsMaster mMaster;
    /** Playing one variant in place of the master: the position and state to resume at once prepared. */
    private long mSwitchPosition = -1;
    /** The URL MediaPlayer plays: the source's, or a variant's. */
    private String mPlayingUrl;
    private boolean mSwitchPlaying;
    private List<HlsMaster.Cue> mCues;
    private final Runnable mCaptionTicker = new Runnable() {
        @Override
        public void run() {
            ClosedCaptionRender render = mCaptionRender;
            if (render != null && mCues != null && mPrepared) {
                render.updatePosition(getCurrentPosition());
                mHandler.postDelayed(this, 100);
            }
        }
    };
    private ClosedCaptionRender mCaptionRender;

    private boolean mPrepared;
    private boolean mPlaying;
    private boolean mStopped;
    private boolean mBuffering;
    private boolean mMute;
    private Long mStartPosition;
    private boolean mSkipNextSeekComplete;
    private double mSpeed = 1.0;
    private int mBitrateId = -1;
    private int mAudioStreamId = -1;
    private int mDefaultBitrate;
    private int mMinBandwidth = -1;
    private int mMaxBandwidth = -1;
    private int mClosedCaption;
    private String mDefaultLanguage;
    private String mDefaultLanguageName;
    private boolean mAdStitcher;
    private int mCookieId;
    private DataType.KeyData mKeyData;
    private String mKeyRedirectUrl;
    private byte[] mKeyRedirectData;
    private int mConnectTimeout;
    private int mReadTimeout;
    private int mWriteTimeout;
    private int mBufferPercent;
    private DataType.SeekRange mSeekRange;

    public NeuPlayer(DataType.PlayerType type) {
        mType = type;
        mRemote = null;
        mPlayer = new MediaPlayer();
        attachMediaPlayer();
    }

    public NeuPlayer(AbstractPlayer remote) {
        mType = null;
        mRemote = remote;
        mPlayer = null;
        attachRemote();
    }

    // ---- library set-up ----

    public static boolean init() {
        return true;
    }

    public static void setLicense(String license) {
        sLicense = license;
    }

    public static void initHttps(int certificateResource) {
        sCertificate = certificateResource;
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void releaseCookieManager(int cookieId) {
        // cookies are kept by the platform's HTTP stack, nothing is held per id
    }

    public static void addOMXBlacklist(String codecName) {
        sOmxBlacklist.add(codecName);
    }

    public static void addModelBlacklist(String model, String manufacturer) {
        sModelBlacklist.add(manufacturer + "/" + model);
    }

    // ---- events ----

    private void attachMediaPlayer() {
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onMediaPrepared();
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlaying = false;
                if (mCompletionListener != null) {
                    mCompletionListener.onCompletion(NeuPlayer.this);
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mPlaying = false;
                notifyError(what, extra, "MediaPlayer error " + what + ", " + extra);
                return true;
            }
        });
        mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                postCues();
                if (mSkipNextSeekComplete) {
                    mSkipNextSeekComplete = false;
                    return;
                }
                if (mSeekCompletedListener != null) {
                    mSeekCompletedListener.onSeekCompleted(NeuPlayer.this);
                }
            }
        });
        mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (mVideoSizeChangedListener != null) {
                    mVideoSizeChangedListener.onVideoSizeChanged(NeuPlayer.this, width, height);
                }
            }
        });
        mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                mBufferPercent = percent;
                if (mBufferTimeListener != null && mPrepared) {
                    long duration = Math.max(mp.getDuration(), 0);
                    long buffered = duration * percent / 100 - mp.getCurrentPosition();
                    mBufferTimeListener.onBufferTime(NeuPlayer.this, Math.max(buffered, 0));
                }
            }
        });
        mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setBuffering(true);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setBuffering(false);
                } else if (mErrorListener != null && what != MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    mErrorListener.onWarning(NeuPlayer.this, "MediaPlayer info " + what + ", " + extra);
                }
                return true;
            }
        });
        mPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(MediaPlayer mp, TimedText text) {
                ClosedCaptionRender render = mCaptionRender;
                if (render != null) {
                    long position = mp.getCurrentPosition();
                    render.postSample(position, text != null ? text.getText() : null);
                    render.updatePosition(position);
                }
            }
        });
    }

    private void attachRemote() {
        mRemote.setOnPreparedListener(new AbstractPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(AbstractPlayer player) {
                onMediaPrepared();
            }
        });
        mRemote.setOnCompletionListener(new AbstractPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(AbstractPlayer player) {
                mPlaying = false;
                if (mCompletionListener != null) {
                    mCompletionListener.onCompletion(NeuPlayer.this);
                }
            }
        });
        mRemote.setOnErrorListener(new AbstractPlayer.OnErrorListener() {
            @Override
            public void onError(AbstractPlayer player, int type, int error, String reason) {
                mPlaying = false;
                notifyError(type, error, reason);
            }
        });
        mRemote.setOnSeekCompletedListener(new AbstractPlayer.OnSeekCompletedListener() {
            @Override
            public void onSeekCompleted(AbstractPlayer player) {
                if (mSeekCompletedListener != null) {
                    mSeekCompletedListener.onSeekCompleted(NeuPlayer.this);
                }
            }
        });
        mRemote.setOnVideoSizeChangedListener(new AbstractPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(AbstractPlayer player, int width, int height) {
                if (mVideoSizeChangedListener != null) {
                    mVideoSizeChangedListener.onVideoSizeChanged(NeuPlayer.this, width, height);
                }
            }
        });
        mRemote.setOnBufferingStatusListener(new AbstractPlayer.OnBufferingStatusListener() {
            @Override
            public void onBufferingStatus(AbstractPlayer player, boolean buffering) {
                setBuffering(buffering);
            }
        });
        mRemote.setOnBufferingUpdateListener(new AbstractPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(AbstractPlayer player, int percent) {
                mBufferPercent = percent;
            }
        });
        mRemote.setOnClosedCaptionDetectedListener(new AbstractPlayer.OnClosedCaptionDetectedListener() {
            @Override
            public void onClosedCaptionDetected(AbstractPlayer player, boolean detected) {
                if (mClosedCaptionDetectedListener != null) {
                    mClosedCaptionDetectedListener.onClosedCaptionDetected(NeuPlayer.this, detected);
                }
            }
        });
    }

    private void setBuffering(boolean buffering) {
        if (mBuffering != buffering) {
            mBuffering = buffering;
            if (mBufferingStatusListener != null) {
                mBufferingStatusListener.onBufferingStatus(this, buffering);
            }
        }
    }

    private void notifyError(int type, int code, String message) {
        if (mErrorListener != null) {
            mErrorListener.onError(this, type, code, message);
        }
    }

    /**
     * Applies the settings made before prepare (start position, audio language, captions), then
     * reports the stream's tracks, size and codec information, and last the prepare itself.
     */
    private void onMediaPrepared() {
        mPrepared = true;
        if (mSwitchPosition >= 0) {
            mSkipNextSeekComplete = true;
            mPlayer.seekTo((int) mSwitchPosition);
            mSwitchPosition = -1;
            if (mSwitchPlaying) {
                mPlayer.start();
            }
            postCues();
            if (mBitrateChangedListener != null) {
                mBitrateChangedListener.onBitrateChanged(this, mBitrateId);
            }
            return;
        }
        mStopped = false;
        if (mPlayer != null) {
            if (mStartPosition != null) {
                long position = mStartPosition;
                mStartPosition = null;
                mSkipNextSeekComplete = true;
                mPlayer.seekTo((int) position);
            }
            applyDefaultLanguage();
            if (mClosedCaption > 0) {
                selectClosedCaption(mClosedCaption);
            }
            if (mMute) {
                mPlayer.setVolume(0f, 0f);
            }
        }
        if (mClosedCaptionDetectedListener != null && (hasTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT)
                || mMaster != null && !mMaster.subtitleUrls.isEmpty())) {
            mClosedCaptionDetectedListener.onClosedCaptionDetected(this, true);
        }
        DataType.SeekRange range = getSeekRange();
        if (range != null && mSeekRangeChangedListener != null) {
            mSeekRange = range;
            mSeekRangeChangedListener.onSeekRangeChanged(this, range);
        }
        if (mCodecInformationListener != null) {
            mCodecInformationListener.onCodecInformationReady(this);
        }
        if (mPreparedListener != null) {
            mPreparedListener.onPrepared(this);
        }
        int width = getVideoWidth();
        int height = getVideoHeight();
        if (width > 0 && height > 0 && mVideoSizeChangedListener != null) {
            mVideoSizeChangedListener.onVideoSizeChanged(this, width, height);
        }
    }

    // ---- source and settings ----

    public void setDataSource(String url, Map<String, String> headers) throws java.io.IOException {
        if (mPlayer == null) {
            return;
        }
        mSourceUrl = url;
        mPlayingUrl = url;
        mMaster = null;
        mSourceHeaders = headers;
        if (headers != null && !headers.isEmpty()) {
            mPlayer.setDataSource(url, headers);
        } else {
            mPlayer.setDataSource(url);
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        } else {
            mRemote.setDisplay(holder);
        }
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mPlayer != null) {
            mPlayer.setScreenOnWhilePlaying(screenOn);
        }
    }

    public void setClosedCaptionRender(ClosedCaptionRender render) {
        mCaptionRender = render;
    }

    public void setEnableOrDisableADStitcher(boolean enable) {
        mAdStitcher = enable;
    }

    public void setCookieManager(int cookieId) {
        mCookieId = cookieId;
    }

    public void setKeyData(DataType.KeyData keyData) {
        mKeyData = keyData;
    }

    public void setKeyRedirect(String url, byte[] data) {
        mKeyRedirectUrl = url;
        mKeyRedirectData = data;
    }

    public void setHttpTimeout(int connect, int read, int write) {
        mConnectTimeout = connect;
        mReadTimeout = read;
        mWriteTimeout = write;
    }

    public void setBandwidthRange(int min, int max) {
        mMinBandwidth = min;
        mMaxBandwidth = max;
    }

    public void setDefaultBitrate(int bitrate) {
        mDefaultBitrate = bitrate;
    }

    public void setDefaultLanguage(String language, String name) {
        mDefaultLanguage = language;
        mDefaultLanguageName = name;
        if (mPrepared) {
            applyDefaultLanguage();
        }
    }

    public void setOnRenderListener(OnRenderListener listener) {
        mRenderListener = listener;
        updateRenderFeed();
    }

    /** While the player plays its own source, the render listener gets its frames and audio. */
    private void updateRenderFeed() {
        if (mRenderFeed != null) {
            mRenderFeed.stop();
            mRenderFeed = null;
        }
        if (mRenderListener != null && mPlaying && mPlayer != null && mPlayingUrl != null) {
            mRenderFeed = new RenderFeed(this, mPlayingUrl, mSourceHeaders, mRenderListener);
            mRenderFeed.start();
        }
    }

    // ---- playback ----

    public void prepareAsync() {
        mStopped = false;
        if (mPlayer != null && mMaster == null && HlsMaster.isPlaylist(mSourceUrl)) {
            readMaster(mSourceUrl, mSourceHeaders);
        } else if (mPlayer != null) {
            mPlayer.prepareAsync();
        } else {
            mRemote.prepareAsync();
        }
    }

    public void start() {
        if (mPlayer != null) {
            mPlayer.start();
        } else {
            mRemote.start();
        }
        mPlaying = true;
        updateRenderFeed();
    }

    public void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        } else {
            mRemote.pause();
        }
        mPlaying = false;
        updateRenderFeed();
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        } else {
            mRemote.stop();
        }
        mPlaying = false;
        mStopped = true;
        updateRenderFeed();
    }

    /**
     * Reads the master playlist on a worker thread, then prepares; a playlist that can't be read is an I/O error,
     * as MediaPlayer reports one.
     */
    private void readMaster(final String url, final Map<String, String> headers) {
        final int timeout = mConnectTimeout > 0 ? mConnectTimeout : 10000;
        new Thread("NeuPlayer-playlist") {
            @Override
            public void run() {
                HlsMaster master = null;
                String failure = null;
                try {
                    master = HlsMaster.read(url, headers, timeout);
                } catch (IOException | RuntimeException e) {
                    failure = String.valueOf(e.getMessage());
                }
                final HlsMaster read = master;
                final String error = failure;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mStopped || !url.equals(mSourceUrl)) {
                            return;
                        }
                        if (read == null) {
                            mPlaying = false;
                            notifyError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO, error);
                        } else {
                            mMaster = read;
                            mPlayer.prepareAsync();
                        }
                    }
                });
            }
        }.start();
    }

    public void release() {
        mHandler.removeCallbacks(mCaptionTicker);
        mPlaying = false;
        updateRenderFeed();
        if (mPlayer != null) {
            mPlayer.release();
        } else {
            mRemote.release();
        }
        mPlaying = false;
        mStopped = true;
        mPrepared = false;
    }

    /** Before prepare the position is where playback starts; afterwards it is a seek. */
    public void seekTo(long position) {
        if (!mPrepared && mPlayer != null) {
            mStartPosition = position;
            return;
        }
        if (mPlayer != null) {
            mPlayer.seekTo((int) position);
        } else {
            mRemote.seekTo(position);
        }
    }

    /** Moves to the live edge: the end of the seek range. */
    public void goLive() {
        DataType.SeekRange range = getSeekRange();
        if (range != null && range.endTime > 0) {
            seekTo(range.endTime);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSeekCompletedListener != null) {
                        mSeekCompletedListener.onSeekCompleted(NeuPlayer.this);
                    }
                }
            });
        }
    }

    public void mute(boolean mute) {
        mMute = mute;
        float volume = mute ? 0f : 1f;
        if (mPlayer != null) {
            mPlayer.setVolume(volume, volume);
        } else {
            mRemote.setVolume(volume, volume);
        }
    }

    public boolean isMute() {
        return mMute;
    }

    public void setPlaybackSpeed(double speed) {
        mSpeed = speed;
        if (mPlayer != null && Build.VERSION.SDK_INT >= 23 && mPlayer.isPlaying()) {
            mPlayer.setPlaybackParams(new PlaybackParams().setSpeed((float) speed));
        }
    }

    public double getPlaybackSpeed() {
        return mSpeed;
    }

    // ---- state ----

    public boolean isPlaying() {
        if (mRemote != null) {
            return mRemote.isPlaying();
        }
        return mPlaying && !mStopped;
    }

    public boolean isStopped() {
        return mRemote != null ? mRemote.isStopped() : mStopped;
    }

    public boolean isBuffering() {
        return mRemote != null ? mRemote.isBuffering() : mBuffering;
    }

    /** A stream without a known duration is live. */
    public boolean isLive() {
        if (mRemote != null) {
            return mRemote.isLive();
        }
        return mPrepared && mPlayer.getDuration() <= 0;
    }

    public long getCurrentPosition() {
        if (mRemote != null) {
            return mRemote.getCurrentPosition();
        }
        return mPrepared ? mPlayer.getCurrentPosition() : 0L;
    }

    public int getDuration() {
        if (mRemote != null) {
            return (int) mRemote.getDuration();
        }
        return mPrepared ? Math.max(mPlayer.getDuration(), 0) : 0;
    }

    /** The whole stream for on-demand media; none for live streams, whose window MediaPlayer does not give. */
    public DataType.SeekRange getSeekRange() {
        if (!mPrepared || isLive()) {
            return null;
        }
        return new DataType.SeekRange(0L, getDuration());
    }

    public int getVideoWidth() {
        if (mRemote != null) {
            return mRemote.getVideoWidth();
        }
        return mPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        if (mRemote != null) {
            return mRemote.getVideoHeight();
        }
        return mPlayer.getVideoHeight();
    }

    public int getExtendFlags() {
        return mRemote != null ? mRemote.getExtendFlags() : 0;
    }

    public int getDropFrameCount() {
        return 0;
    }

    /** Bytes received are not reported by MediaPlayer. */
    public long getBytesLoaded() {
        return 0L;
    }

    /** Download statistics are not reported by MediaPlayer. */
    public DataType.PlayerInfo getPlayerInfo() {
        return null;
    }

    /** The formats of the stream's tracks, as "track.N.key" entries. */
    public Map<String, String> getInformations() {
        Map<String, String> map = new LinkedHashMap<>();
        MediaPlayer.TrackInfo[] tracks = getTracks();
        for (int i = 0; i < tracks.length; i++) {
            MediaPlayer.TrackInfo track = tracks[i];
            map.put("track." + i + ".type", String.valueOf(track.getTrackType()));
            map.put("track." + i + ".language", track.getLanguage());
            MediaFormat format = track.getFormat();
            if (format != null && format.containsKey(MediaFormat.KEY_MIME)) {
                map.put("track." + i + ".mime", format.getString(MediaFormat.KEY_MIME));
            }
        }
        return map;
    }

    // ---- renditions ----

    /** MediaPlayer switches HLS variants itself and lists none; no bitrate list is given. */
    public List<DataType.IdBitrate> getBitrates() {
        return mMaster != null && !mMaster.bitrates.isEmpty() ? new ArrayList<>(mMaster.bitrates) : null;
    }

    public int getBitrateId() {
        return mBitrateId;
    }

    public void switchBitrate(int bitrateId) {
        mBitrateId = bitrateId;
        // MediaPlayer adapts between a master's variants itself: a chosen one is played in its place, auto (-1)
        // goes back to the master
        String target = mMaster == null ? null : bitrateId >= 0 && bitrateId < mMaster.variantUrls.size()
                ? mMaster.variantUrls.get(bitrateId) : bitrateId < 0 ? mSourceUrl : null;
        if (mPlayer != null && mPrepared && target != null && !target.equals(mPlayingUrl)) {
            mPlayingUrl = target;
            mSwitchPosition = mPlayer.getCurrentPosition();
            mSwitchPlaying = mPlaying;
            mPrepared = false;
            mPlayer.reset();
            try {
                mPlayer.setDataSource(target);
                mPlayer.prepareAsync();
            } catch (IOException e) {
                mSwitchPosition = -1;
                notifyError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO, e.getMessage());
            }
            return;
        }
        if (mBitrateChangedListener != null) {
            mBitrateChangedListener.onBitrateChanged(this, bitrateId);
        }
    }

    /** The audio tracks of the stream; the id is the track index. */
    public List<DataType.IdLanguage> getAudioStreams() {
        if (mMaster != null && !mMaster.audioStreams.isEmpty()) {
            return new ArrayList<>(mMaster.audioStreams);
        }
        List<DataType.IdLanguage> list = new ArrayList<>();
        MediaPlayer.TrackInfo[] tracks = getTracks();
        for (int i = 0; i < tracks.length; i++) {
            if (tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                String language = tracks[i].getLanguage();
                list.add(new DataType.IdLanguage(i, language, language));
            }
        }
        return list;
    }

    public int getAudioStreamId() {
        if (mAudioStreamId < 0 && mMaster != null && !mMaster.audioStreams.isEmpty()) {
            return mMaster.defaultAudio;
        }
        if (mAudioStreamId < 0 && mPlayer != null && mPrepared && Build.VERSION.SDK_INT >= 21) {
            try {
                return mPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
            } catch (RuntimeException e) {
                return -1;
            }
        }
        return mAudioStreamId;
    }

    public void switchAudioStream(int id) {
        // a master playlist's audio renditions are the variants' audio group: the choice is kept, not a track
        if (mPlayer != null && mPrepared && (mMaster == null || mMaster.audioStreams.isEmpty())) {
            mPlayer.selectTrack(id);
        }
        mAudioStreamId = id;
    }

    /** Selects the n-th (from 1) timed text track; 0 turns captions off. */
    public void selectClosedCaption(int index) {
        mClosedCaption = index;
        if (mPlayer == null || !mPrepared) {
            return;
        }
        if (mMaster != null && !mMaster.subtitleUrls.isEmpty()) {
            selectSubtitles(index);
            return;
        }
        MediaPlayer.TrackInfo[] tracks = getTracks();
        int count = 0;
        for (int i = 0; i < tracks.length; i++) {
            if (tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                count++;
                if (count == index) {
                    mPlayer.selectTrack(i);
                } else if (index == 0) {
                    mPlayer.deselectTrack(i);
                }
            }
        }
    }

    /** Reads the n-th subtitle rendition's cues on a worker thread and hands them to the caption render. */
    private void selectSubtitles(int index) {
        mCues = null;
        mHandler.removeCallbacks(mCaptionTicker);
        if (mCaptionRender != null) {
            mCaptionRender.reset();
        }
        if (index < 1 || index > mMaster.subtitleUrls.size()) {
            return;
        }
        final String url = mMaster.subtitleUrls.get(index - 1);
        final Map<String, String> headers = mSourceHeaders;
        final int timeout = mConnectTimeout > 0 ? mConnectTimeout : 10000;
        new Thread("NeuPlayer-subtitles") {
            @Override
            public void run() {
                try {
                    final List<HlsMaster.Cue> cues = HlsMaster.readCues(url, headers, timeout);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mPrepared && mMaster != null && mClosedCaption > 0
                                    && url.equals(mMaster.subtitleUrls.get(mClosedCaption - 1))) {
                                mCues = cues;
                                postCues();
                            }
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    if (mErrorListener != null) {
                        mErrorListener.onWarning(NeuPlayer.this, "subtitles: " + e.getMessage());
                    }
                }
            }
        }.start();
    }

    /** Queues the cues from the current position on in the caption render, which shows each at its time. */
    private void postCues() {
        ClosedCaptionRender render = mCaptionRender;
        if (render == null || mCues == null) {
            return;
        }
        render.reset();
        long position = getCurrentPosition();
        for (int i = 0; i < mCues.size(); i++) {
            HlsMaster.Cue cue = mCues.get(i);
            if (cue.end > position) {
                render.postSample(cue.start, captionFrame(i, cue.text));
                render.postSample(cue.end, "");
            }
        }
        mHandler.removeCallbacks(mCaptionTicker);
        mHandler.post(mCaptionTicker);
    }

    /**
     * A caption sample as the engine gives it: one ".,frame,-1,row,column|text" line a row, the cue's lines on the
     * bottom rows of the 15-row caption grid.
     */
    private static String captionFrame(int frameId, String text) {
        String[] lines = text.split("\n");
        StringBuilder frame = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            frame.append(".,").append(frameId).append(",-1,").append(15 - lines.length + i).append(",0|")
                    .append(lines[i]).append('\n');
        }
        return frame.toString();
    }

    private void applyDefaultLanguage() {
        if (mDefaultLanguage == null && mDefaultLanguageName == null) {
            return;
        }
        for (DataType.IdLanguage language : getAudioStreams()) {
            if ((mDefaultLanguage != null && mDefaultLanguage.equalsIgnoreCase(language.language))
                    || (mDefaultLanguageName != null && mDefaultLanguageName.equalsIgnoreCase(language.name))) {
                switchAudioStream(language.id);
                return;
            }
        }
    }

    private boolean hasTrack(int type) {
        for (MediaPlayer.TrackInfo track : getTracks()) {
            if (track.getTrackType() == type) {
                return true;
            }
        }
        return false;
    }

    private MediaPlayer.TrackInfo[] getTracks() {
        if (mPlayer == null || !mPrepared) {
            return new MediaPlayer.TrackInfo[0];
        }
        try {
            MediaPlayer.TrackInfo[] tracks = mPlayer.getTrackInfo();
            return tracks != null ? tracks : new MediaPlayer.TrackInfo[0];
        } catch (RuntimeException e) {
            return new MediaPlayer.TrackInfo[0];
        }
    }

    // ---- listeners ----

    public void setOnPreparedListener(OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setOnSeekCompletedListener(OnSeekCompletedListener listener) {
        mSeekCompletedListener = listener;
    }

    public void setOnSeekRangeChangedListener(OnSeekRangeChangedListener listener) {
        mSeekRangeChangedListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mVideoSizeChangedListener = listener;
    }

    public void setOnBufferingStatusListener(OnBufferingStatusListener listener) {
        mBufferingStatusListener = listener;
    }

    public void setOnBufferTimeListener(OnBufferTimeListener listener) {
        mBufferTimeListener = listener;
    }

    public void setOnBitrateChangedListener(OnBitrateChangedListener listener) {
        mBitrateChangedListener = listener;
    }

    public void setOnClosedCaptionDetectedListener(OnClosedCaptionDetectedListener listener) {
        mClosedCaptionDetectedListener = listener;
    }

    public void setOnCodecInformationListener(OnCodecInformationListener listener) {
        mCodecInformationListener = listener;
    }

    public void setOnID3DataStreamListener(OnID3DataStreamListener listener) {
        mID3DataStreamListener = listener;
    }

    public void setOnADClickListener(OnADClickListener listener) {
        mADClickListener = listener;
    }
}
