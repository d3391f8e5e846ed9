/*
 * Wraps a bound VideoView in a FrameLayout and passes most playback, track, caption, full-screen,
 * position and advertisement calls on to it, returning null, 0 or false while no view is bound.
 * onBindVideoView registers four receivers with the view: the ListenerProxy callback, a
 * MediaEventsListener, full-screen system UI callbacks and a position listener. onUnbindVideoView
 * removes them. These receivers turn player events into protected hooks for subclasses, keep a
 * controller state with a saved target state that is restored after ads, drive a watched-time
 * stopwatch, and pass listener events on to one external listener per type. The nested interfaces,
 * SeekState, static view helpers and BaseVisibilityController support indicator views built on
 * this controller.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.media.control.assist.NamedValue;
import com.garlavo.media.control.assist.StopWatch;
import com.garlavo.media.core.DataType.IdBitrate;
import com.garlavo.media.core.DataType.IdLanguage;
import com.garlavo.media.core.DataType.SeekRange;
import com.garlavo.media.core.NeuPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoController extends FrameLayout implements PlayerControl {

    /**
     * Each state is a separate bit value, but mCurrentControllerState holds exactly one of them at
     * a time, and the isIn*State checks compare it with ==, not with a bit mask.
     */
    public static final int     CONTROLLER_STATE_IDLE               = 0x0001;
    public static final int     CONTROLLER_STATE_LOADING            = 0x0002;
    public static final int     CONTROLLER_STATE_ERROR              = 0x0004;
    public static final int     CONTROLLER_STATE_PLAYBACK           = 0x0008;

    /**
     * One instance serves all nine listener types registered on the bound view by bindListener.
     * Each of its methods runs the subclass hook first and then the external listener.
     */
    private final MediaEventsListener mMediaEventsListener = new MediaEventsListener();
    /**
     * Drives getWatchedTime. It is started on play, accumulated on pause and on a non-live close,
     * paused on completion and reset when media is prepared.
     */
    private final StopWatch mWatchedTimeHelper = new StopWatch();

    /**
     * External listeners, at most one per type. Each setter replaces the previous listener, and
     * null stops forwarding for that type.
     */
    private PreparedListener        mOnPreparedListener;
    private ID3DataStreamUpdateListener mOnID3DataStreamUpdateListener;
    private CuePointEventListener   mOnCuePointEventListener;
    private CodecInformationReadyListener mOnCodecInformationReadyListener;
    private CompletionListener      mOnCompletionListener;
    private ErrorListener           mOnErrorListener;
    private RequestRestartListener  mOnRequestRestartListener;
    private FullScreenChangedListener mOnFullScreenChangedListener;
    private AdStitcherUpdateListener  mOnAdStitcherUpdateListener;

    /**
     * Null until onBindVideoView and again after onUnbindVideoView. The delegating methods below
     * check it and fall back to a default value or do nothing.
     */
    protected VideoView mVideoView;

    /**
     * Holds a Configuration.ORIENTATION_* value. It starts at 0, so the first setScreenOrientation
     * call from initialize always records the real orientation.
     */
    private int mScreenOrientation;
    /**
     * The state subclasses see through onControllerStateChanged and the isIn*State checks.
     */
    private int mCurrentControllerState;
    /**
     * Usually equal to the current state. onAdvertisementStart sets it to the state held before
     * the ad, so that onAdvertisementPrepared and onAdvertisementStop can return to that state.
     */
    private int mTargetControllerState;

    /**
     * Set by onAdStitchingStart and cleared by onAdStitchingEnd. onUnbindVideoView, seek
     * completion, error, reset, release and plugin changes all clear it.
     */
    protected NamedValue mAdStitching;

    /**
     * All three constructors call initialize after the FrameLayout constructor, so the state and
     * orientation fields are set before any subclass constructor body runs.
     */
    protected VideoController(final Context context) {
        super(context);
        initialize(context);
    }

    protected VideoController(final Context context,
                              final AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    protected VideoController(final Context context,
                              final AttributeSet attrs,
                              final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Both states start idle. The orientation is recorded with initial set to true, so
     * onScreenOrientationChanged is not called while the view is still being constructed.
     */
    private void initialize(final Context context) {
        mTargetControllerState = CONTROLLER_STATE_IDLE;
        mCurrentControllerState = CONTROLLER_STATE_IDLE;
        setScreenOrientation(getResources().getConfiguration().orientation, true);
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The configuration may change without the orientation changing. setScreenOrientation
        // filters out those cases, so subclasses are told only about real orientation changes.
        setScreenOrientation(newConfig.orientation, false);
    }

    /**
     * Calls the hook only when the orientation value differs from the stored one and this is not
     * the initial call. For example, a change from portrait to landscape calls
     * onScreenOrientationChanged(true), and a later change with the same landscape orientation
     * calls nothing.
     */
    private void setScreenOrientation(final int orientation, final boolean initial) {
        if (mScreenOrientation != orientation) {
            mScreenOrientation = orientation;
            if (!initial) {
                onScreenOrientationChanged(orientation == Configuration.ORIENTATION_LANDSCAPE);
            }
        }
    }

    /**
     * Does nothing while no view is bound, so set the configurator after onBindVideoView.
     */
    public void setConfigurator(final MediaConfigurator configurator) {
        if (mVideoView != null) {
            mVideoView.setConfigurator(configurator);
        }
    }

    @Override
    public MediaConfigurator getConfigurator() {
        return mVideoView != null ? mVideoView.getConfigurator() : null;
    }

    public void setMediaStrategy(final DecoderConfig strategy) {
        if (mVideoView != null) {
            mVideoView.setMediaStrategy(strategy);
        }
    }

    public DecoderConfig getMediaStrategy() {
        return mVideoView != null ? mVideoView.getMediaStrategy() : null;
    }

    /**
     * Returns 0 when no view is bound, the same fallback used by the other int getters below.
     */
    public int getCurrentDecoder() {
        return mVideoView != null ? mVideoView.getCurrentDecoder() : 0;
    }

    public NeuPlayer getRawPlayer() {
        return mVideoView != null ? mVideoView.getRawPlayer() : null;
    }

    public boolean isMediaEnabled() {
        return mVideoView != null && mVideoView.isMediaEnabled();
    }

    public void setMediaEnabled(final boolean enable) {
        if (mVideoView != null) {
            mVideoView.setMediaEnabled(enable);
        }
    }

    /**
     * The headers are given to the bound view as they are. Without a bound view they are dropped,
     * not kept for later.
     */
    public void setRequestHeaders(final Map<String, String> headers) {
        if (mVideoView != null) {
            mVideoView.setRequestHeaders(headers);
        }
    }

    public void setRequestTimeout(final int timeoutConnect, final int timeoutRead, final int timeoutWrite) {
        if (mVideoView != null) {
            mVideoView.setRequestTimeout(timeoutConnect, timeoutRead, timeoutWrite);
        }
    }

    /**
     * Two overloads: the redirect target is either a String or raw bytes. Both pass straight to
     * the bound view.
     */
    public void setKeyRedirect(final String from, final String to) {
        if (mVideoView != null) {
            mVideoView.setKeyRedirect(from, to);
        }
    }

    public void setKeyRedirect(final String from, final byte[] to) {
        if (mVideoView != null) {
            mVideoView.setKeyRedirect(from, to);
        }
    }

    /**
     * Only starts the request on the view. The controller state changes later, when the view's
     * callback reports onMediaRequestChanged and onMediaRequestReady.
     */
    public void openMedia(final MediaRequest mediaRequest) {
        if (mVideoView != null) {
            mVideoView.openMedia(mediaRequest);
        }
    }

    public void restartMedia() {
        if (mVideoView != null) {
            mVideoView.restartMedia();
        }
    }

    public void resumeMedia() {
        if (mVideoView != null) {
            mVideoView.resumeMedia();
        }
    }

    public void pauseMedia() {
        if (mVideoView != null) {
            mVideoView.pauseMedia();
        }
    }

    @Override
    public void releaseMedia() {
        if (mVideoView != null) {
            mVideoView.releaseMedia();
        }
    }

    /**
     * The position is in milliseconds and is passed to the bound view as is.
     */
    public void seekTo(final long msec) {
        if (mVideoView != null) {
            mVideoView.seekTo(msec);
        }
    }

    public void toLive() {
        if (mVideoView != null) {
            mVideoView.toLive();
        }
    }

    public void mute(final boolean mute) {
        if (mVideoView != null) {
            mVideoView.mute(mute);
        }
    }

    /**
     * Reports not muted when no view is bound.
     */
    public boolean isMute(){
        if (mVideoView != null){
            return mVideoView.isMute();
        }
        return false;
    }
    @Override
    public boolean isPlaying() {
        return mVideoView != null && mVideoView.isPlaying();
    }

    public boolean isBuffering() {
        return mVideoView != null && mVideoView.isBuffering();
    }

    public boolean isCompleted() {
        return mVideoView != null && mVideoView.isCompleted();
    }

    @Override
    public boolean isLive() {
        return mVideoView != null && mVideoView.isLive();
    }

    @Override
    public MediaRequest getMediaRequest() {
        return mVideoView != null ? mVideoView.getMediaRequest() : null;
    }

    public int getDataSourceType() {
        return mVideoView != null ? mVideoView.getDataSourceType() : 0;
    }

    public int getSuggestedDataSourceType() {
        return mVideoView != null ? mVideoView.getSuggestedDataSourceType() : 0;
    }

    /**
     * Both position and duration fall back to 0, so an unbound controller looks like empty media
     * rather than failing.
     */
    @Override
    public long getCurrentPosition() {
        return mVideoView != null ? mVideoView.getCurrentPosition() : 0;
    }

    @Override
    public int  getDuration() {
        return mVideoView != null ? mVideoView.getDuration() : 0;
    }

    /**
     * Returns null when no view is bound, so callers must check before reading the range.
     */
    public SeekRange getSeekRange() {
        return mVideoView != null ? mVideoView.getSeekRange() : null;
    }

    @Override
    public int getDropFrameCount() {
        return mVideoView != null ? mVideoView.getDropFrameCount() : 0;
    }

    public long getBytesLoaded() {
        return mVideoView != null ? mVideoView.getBytesLoaded() : 0;
    }

    public NamedTimestamp[] getMultiCDNBytes() {
        return mVideoView != null ? mVideoView.getMultiCDNBytes() : null;
    }

    @Override
    public String getMultiCDNBytesString() {
        return mVideoView != null ? mVideoView.getMultiCDNBytesString() : null;
    }

    @Override
    public PlayerError getLastError() {
        return mVideoView != null ? mVideoView.getLastError() : null;
    }

    @Override
    public Map<String, String> getCodecInformation() {
        return mVideoView != null ? mVideoView.getCodecInformation() : null;
    }

    /**
     * Kept only to pass the conditions through to the bound view.
     */
    @Deprecated
    public void setRestartConditions(final int conditions) {
        if (mVideoView != null) {
            mVideoView.setRestartConditions(conditions);
        }
    }

    public boolean isMbr() {
        return mVideoView != null && mVideoView.isMbr();
    }

    /**
     * Returns null, not an empty list, when no view is bound.
     */
    public List<IdBitrate> getBitrates() {
        return mVideoView != null ? mVideoView.getBitrates() : null;
    }

    @Override
    public IdBitrate getCurrentBitrate() {
        return mVideoView != null ? mVideoView.getCurrentBitrate() : null;
    }

    /**
     * Alias that passes the same kbps value to setDefaultBitrate.
     */
    public void setDefaultBandwidth(final int kbpsBandwidth) {
        setDefaultBitrate(kbpsBandwidth);
    }

    public void setDefaultBitrate(final int kbpsBandwidth) {
        if (mVideoView != null) {
            mVideoView.setDefaultBitrate(kbpsBandwidth);
        }
    }

    @Override
    public int getBandwidth() {
        return mVideoView != null ? mVideoView.getBandwidth() : 0;
    }

    /**
     * Passes min and max through unchanged. Any checking of the range is left to the bound view.
     */
    public void setBandwidthRange(final int min, final int max) {
        if (mVideoView != null) {
            mVideoView.setBandwidthRange(min, max);
        }
    }

    public void switchBitrate(final IdBitrate bitrate) {
        if (mVideoView != null) {
            mVideoView.switchBitrate(bitrate);
        }
    }

    public boolean isMultiAudioStreams() {
        return mVideoView != null && mVideoView.isMultiAudioStreams();
    }

    public List<IdLanguage> getAudioStreams() {
        return mVideoView != null ? mVideoView.getAudioStreams() : null;
    }

    public IdLanguage getCurrentAudioStream() {
        return mVideoView != null ? mVideoView.getCurrentAudioStream() : null;
    }

    /**
     * Same as the two-argument form with a null codec.
     */
    public void setDefaultLanguage(final String language) {
        setDefaultLanguage(language, null);
    }

    public void setDefaultLanguage(final String language, final String codec) {
        if (mVideoView != null) {
            mVideoView.setDefaultLanguage(language, codec);
        }
    }

    public void switchAudioStream(IdLanguage language) {
        if (mVideoView != null) {
            mVideoView.switchAudioStream(language);
        }
    }

    public boolean isInDebugMode() {
        return mVideoView != null && mVideoView.isInDebugMode();
    }

    public String getDebugInformation() {
        return mVideoView != null ? mVideoView.getDebugInformation() : null;
    }

    public void switchDebugMode(final boolean enable) {
        if (mVideoView != null) {
            mVideoView.switchDebugMode(enable);
        }
    }

    public boolean hasClosedCaption() {
        return mVideoView != null && mVideoView.hasClosedCaption();
    }

    public int getCurrentClosedCaption() {
        return mVideoView != null ? mVideoView.getCurrentClosedCaption() : 0;
    }

    /**
     * Caption tracks are chosen by int index here, unlike bitrates and audio streams, which are
     * chosen by object.
     */
    public void setDefaultClosedCaption(int index) {
        if (mVideoView != null) {
            mVideoView.setDefaultClosedCaption(index);
        }
    }

    public void switchClosedCaption(int index) {
        if (mVideoView != null) {
            mVideoView.switchClosedCaption(index);
        }
    }

    @Override
    public boolean isFullScreen() {
        return mVideoView != null && mVideoView.isFullScreen();
    }

    /**
     * The view reports the resulting change back through onFullScreenChanged on
     * MediaEventsListener.
     */
    public void setFullScreen(boolean enable) {
        if (mVideoView != null) {
            mVideoView.setFullScreen(enable);
        }
    }

    public void setScreenOnWhilePlaying(boolean enable) {
        if (mVideoView != null) {
            mVideoView.setScreenOnWhilePlaying(enable);
        }
    }

    public int getVideoWidth() {
        return mVideoView.getVideoWidth();
    }

    public int getVideoHeight() {
        return mVideoView.getVideoHeight();
    }

    public void setPlaybackSpeed(double rate) {
        if (mVideoView != null) {
            mVideoView.setPlaybackSpeed(rate);
        }
    }

    /**
     * Falls back to 1.0, normal speed, when no view is bound.
     */
    public double getPlaybackSpeed() {
        return mVideoView != null ? mVideoView.getPlaybackSpeed() : 1.0f;
    }

    /**
     * All three must hold: a configurator exists, it reports ad stitching, and a stitching value
     * has arrived through onAdStitcherUpdate. A stitching value without the configurator flag
     * still gives false.
     */
    public boolean isAdStitchingPlaying() {
        final MediaConfigurator configurator = getConfigurator();
        if (configurator != null && configurator.isAdStitching()) {
            return mAdStitching != null;
        }
        return false;
    }

    /**
     * Registers the proxy callback, all listener types, the full-screen callbacks and the position
     * listener at the current interval, and only then stores the view. It does not detach a
     * previously bound view, so call onUnbindVideoView before binding another one.
     */
    protected void onBindVideoView(final VideoView videoView) {
        videoView.setCallback(mCallback);
        bindListener(videoView, mMediaEventsListener);
        videoView.addFullScreenSystemUiCallbacks(mFullScreenSystemUiCallbacks);
        videoView.addOnPositionUpdateListener(mOnPositionUpdateListener, getUpdatePositionInterval());
        mVideoView = videoView;
    }

    /**
     * Reverses every registration made in onBindVideoView, with bindListener passing null to each
     * listener setter. It then drops the view and clears any ad stitching state, and does this
     * even when no view was bound.
     */
    protected void onUnbindVideoView() {
        final VideoView videoView = this.mVideoView;
        if (videoView != null) {
            videoView.setCallback(null);
            bindListener(videoView, null);
            videoView.removeFullScreenSystemUiCallbacks(mFullScreenSystemUiCallbacks);
            videoView.removeOnPositionUpdateListener(mOnPositionUpdateListener);
        }
        mVideoView = null;
        onAdStitchingEnd();
    }

    /**
     * A new media request resets the state to idle, readiness moves it to loading, and prepared
     * moves it to playback. Overrides must call super to keep that sequence.
     */
    protected void onOpen(final MediaRequest request) {
        setControllerState(CONTROLLER_STATE_IDLE);
    }

    protected void onPreparing(final MediaRequest request) {
        setControllerState(CONTROLLER_STATE_LOADING);
    }

    protected void onPrepared() {
        setControllerState(CONTROLLER_STATE_PLAYBACK);
    }

    /**
     * The empty hooks below are for subclasses. The proxy and the listener call them after their
     * own bookkeeping.
     */
    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onSeek(long pos) {
    }

    protected void onSeekLive() {
    }

    /**
     * A finished seek clears the ad stitching value, so isAdStitchingPlaying returns false until
     * the next stitcher update.
     */
    protected void onSeekCompleted() {
        onAdStitchingEnd();
    }

    protected void onCompletion() {
    }

    /**
     * Clears ad stitching before entering the error state, so
     * onControllerStateChanged(CONTROLLER_STATE_ERROR) already sees mAdStitching as null.
     */
    protected void onError(final CharSequence error) {
        onAdStitchingEnd();
        setControllerState(CONTROLLER_STATE_ERROR);
    }

    /**
     * Called from onClosed, which passes its isLive flag as keepResources.
     */
    protected void onReset(final boolean keepResources) {
        onAdStitchingEnd();
    }

    /**
     * Release leaves the controller idle whether or not the media is cleared.
     */
    protected void onRelease(final boolean clearMedia) {
        onAdStitchingEnd();
        setControllerState(CONTROLLER_STATE_IDLE);
    }

    protected void onID3DataStreamUpdate(long playheadMillis, long presentationTimeMillis, byte[] data, int size) {
    }

    protected void onCodecInformationReady(Map<String, String> data) {
    }

    protected void onBitrateLoaded(List<IdBitrate> bitrates, int current) {
    }

    protected void onBitrateSwitched(IdBitrate target) {
    }

    protected void onAudioStreamLoaded(List<IdLanguage> streams, int current) {
    }

    protected void onAudioStreamSwitched(IdLanguage target) {
    }

    protected void onClosedCaptionDetected(int current) {
    }

    protected void onClosedCaptionSwitched(int target) {
    }

    protected void onDebugModeChanged(boolean isDebugMode) {
    }

    protected void onBufferStateChanged(boolean isBuffering) {
    }

    protected void onConnectionStatusUpdated() {
    }

    protected void onPositionUpdate(long position) {
    }

    /**
     * Called from onPluginChanged, which passes its isConnected flag as error. Any plugin change
     * clears ad stitching.
     */
    protected void onConnectionChanged(final PlayerPlugin plugin, boolean error) {
        onAdStitchingEnd();
    }

    /**
     * Saves the state held before the ad, shows loading, and then sets the target back to the
     * saved state. setControllerState has just set the target to loading, so the finally block is
     * what preserves the saved state, even if onControllerStateChanged throws. Example: in
     * playback, current becomes loading, target stays playback, and onAdvertisementStop later
     * returns to playback.
     */
    protected void onAdvertisementStart() {
        int state = mCurrentControllerState;
        try {
            setControllerState(CONTROLLER_STATE_LOADING);
        } finally {
            mTargetControllerState = state;
        }
    }

    /**
     * Returns to the target saved by onAdvertisementStart. If no ad start came first, the target
     * equals the current state and nothing changes.
     */
    protected void onAdvertisementPrepared() {
        setControllerState(mTargetControllerState);
    }

    protected void onAdvertisementStop() {
        setControllerState(mTargetControllerState);
    }

    protected void onFullScreenChanged(boolean isFullScreen) {
    }

    protected void onFullScreenSystemUiEnabled() {
    }

    protected void onFullScreenSystemUiDisabled() {
    }

    protected void onFullScreenSystemUiShown() {
    }

    protected void onFullScreenSystemUiHidden() {
    }

    /**
     * Runs only when the state value actually changes, not on every setControllerState call.
     */
    protected void onControllerStateChanged(int state) {
    }

    protected void onScreenOrientationChanged(boolean isLandscape) {
    }

    /**
     * Subclasses that override this should call super, or isAdStitchingPlaying will not see the
     * value.
     */
    protected void onAdStitchingStart(final NamedValue adStitching) {
        mAdStitching = adStitching;
    }

    protected void onAdStitchingEnd() {
        mAdStitching = null;
    }

    /**
     * Convenience overloads that build a MediaRequest from a URI, optionally with a data source
     * type.
     */
    public void openMedia(final String uri) {
        openMedia(new MediaRequest(uri));
    }

    public void openMedia(final String uri, final int dataSourceType) {
        openMedia(new MediaRequest(uri, dataSourceType));
    }

    public VideoClosedCaptionDrawer.CaptionStyle getClosedCaptionConfigurator() {
        return mVideoView != null ? mVideoView.getClosedCaptionConfigurator() : null;
    }

    public void setSupportScrolling(boolean support) {
        if (mVideoView != null) {
            mVideoView.setSupportScrolling(support);
        }
    }

    public void setFullScreenOrientation(int requestedOrientation) {
        if (mVideoView != null) {
            mVideoView.setFullScreenOrientation(requestedOrientation);
        }
    }

    public void setFullScreenOnLandscape(boolean onLandscape) {
        if (mVideoView != null) {
            mVideoView.setFullScreenOnLandscape(onLandscape);
        }
    }

    public void setFullScreenSystemUiSupported(boolean supported) {
        if (mVideoView != null) {
            mVideoView.setFullScreenSystemUiSupported(supported);
        }
    }

    public boolean isFullScreenSystemUiEnabled() {
        return mVideoView != null && mVideoView.isFullScreenSystemUiEnabled();
    }

    /**
     * Final, like the other methods below, so subclasses cannot change these view and state
     * queries.
     */
    public final void setFullScreenSystemUiShown(boolean shown) {
        if (mVideoView != null) {
            mVideoView.setFullScreenSystemUiShown(shown);
        }
    }

    public final boolean isVideoViewAvailable() {
        return mVideoView != null;
    }

    public final VideoView getVideoView() {
        return mVideoView;
    }

    /**
     * Returns the current state, not the target state that an ad may be holding.
     */
    public final int getControllerState() {
        return mCurrentControllerState;
    }

    public final boolean isInPlaybackState() {
        return mCurrentControllerState == CONTROLLER_STATE_PLAYBACK;
    }

    public final boolean isInLoadingState() {
        return mCurrentControllerState == CONTROLLER_STATE_LOADING;
    }

    public final boolean isInErrorState() {
        return mCurrentControllerState == CONTROLLER_STATE_ERROR;
    }

    public final boolean isInIdleState() {
        return mCurrentControllerState == CONTROLLER_STATE_IDLE;
    }

    public final boolean isLandscape() {
        return mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Always records the target, but calls the hook only on a real change. Example: current idle,
     * then setControllerState(IDLE) only sets the target, while setControllerState(LOADING)
     * updates current and calls onControllerStateChanged(LOADING).
     */
    protected final void setControllerState(int state) {
        mTargetControllerState = state;
        if (mCurrentControllerState != state) {
            mCurrentControllerState = state;
            onControllerStateChanged(state);
        }
    }

    /**
     * Asks the bound view to show this controller. Without a bound view the request is ignored.
     */
    protected final void showFromVideoView() {
        if (mVideoView != null) {
            mVideoView.showVideoController();
        }
    }

    protected final void hideFromVideoView() {
        if (mVideoView != null) {
            mVideoView.hideVideoController();
        }
    }

    /**
     * The external listener setters only store the reference. MediaEventsListener reads these
     * fields when each event arrives.
     */
    @Override
    public void setOnPreparedListener(final PreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnID3DataStreamUpdateListener(final ID3DataStreamUpdateListener listener) {
        mOnID3DataStreamUpdateListener = listener;
    }

    @Override
    public void setOnCuePointEventListener(final CuePointEventListener listener) {
        mOnCuePointEventListener = listener;
    }

    @Override
    public void setOnCodecInformationReadyListener(final CodecInformationReadyListener listener) {
        mOnCodecInformationReadyListener = listener;
    }

    @Override
    public void setOnCompletionListener(final CompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(final ErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnRequestRestartListener(final RequestRestartListener listener) {
        mOnRequestRestartListener = listener;
    }

    @Override
    public void setOnFullScreenChangedListener(final FullScreenChangedListener listener) {
        mOnFullScreenChangedListener = listener;
    }

    @Override
    public void setOnAdStitcherUpdateListener(final AdStitcherUpdateListener listener) {
        mOnAdStitcherUpdateListener = listener;
    }

    /**
     * Installs the caller's listener as the delegate of the proxy. The overrides below call super
     * before running the local hooks.
     */
    public void setCallback(Listener callback) {
        mCallback.setDelegate(callback);
    }

    /**
     * Set on the bound view as its callback. Each override calls the proxy's own method first and
     * then maps the event to a controller hook.
     */
    private final ListenerProxy mCallback = new ListenerProxy() {
        @Override
        public void onDecoderTypeChanged(int percent) {
            super.onDecoderTypeChanged(percent);
        }

        @Override
        public void onMediaRequestChanged(MediaRequest request) {
            super.onMediaRequestChanged(request);
            // A changed request moves the controller to idle through onOpen.
            onOpen(request);
        }

        @Override
        public void onMediaRequestReady(MediaRequest request) {
            super.onMediaRequestReady(request);

            // A ready request moves the controller to loading through onPreparing.
            onPreparing(request);
        }

        // Each play-state change restarts the watched-time stopwatch. onLoadingChanged accumulates
        // it, and onPrepared resets it.
        @Override
        public void onPlay(boolean isPlaying) {
            super.onPlay(isPlaying);
            onResume();
            mWatchedTimeHelper.start();
        }

        @Override
        public void onPause(boolean isLoading) {
            super.onPause(isLoading);
            // Needs the qualifier because an unqualified onPause() would resolve against this
            // anonymous class's onPause(boolean) and fail to compile.
            VideoController.this.onPause();
            // Adds the time since the last start to the watched total.
            mWatchedTimeHelper.accumulate();
        }

        @Override
        public void onSeek(long time) {
            super.onSeek(time);
            // Without the qualifier, the call would resolve to this same override and recurse
            // forever.
            VideoController.this.onSeek(time);
        }

        @Override
        public void onGoLive() {
            super.onGoLive();
            // Going to the live edge is reported to subclasses as onSeekLive.
            onSeekLive();
        }

        @Override
        public void onSeekCompleted() {
            super.onSeekCompleted();
            // Qualified for the same reason as onSeek: an unqualified call would recurse into this
            // override.
            VideoController.this.onSeekCompleted();
        }

        @Override
        @Deprecated
        public void onSeekRangeChanged(SeekRange seekRange) {
            super.onSeekRangeChanged(seekRange);
        }

        @Override
        public void onBitratesLoaded(List<IdBitrate> bitrates, int bitrateId) {
            super.onBitratesLoaded(bitrates, bitrateId);
            // Passes the list and the selected bitrate id to onBitrateLoaded.
            onBitrateLoaded(bitrates, bitrateId);
        }

        @Override
        @Deprecated
        public void onBitrateChanged(int tryTime) {
            super.onBitrateChanged(tryTime);
        }

        @Override
        public void onBitrateSelected(IdBitrate bitrate) {
            super.onBitrateSelected(bitrate);
            // A selected bitrate becomes onBitrateSwitched, and a selected audio stream below
            // becomes onAudioStreamSwitched.
            onBitrateSwitched(bitrate);
        }

        @Override
        public void onAudioStreamsLoaded(List<IdLanguage> languages, int index) {
            super.onAudioStreamsLoaded(languages, index);
            onAudioStreamLoaded(languages, index);
        }

        @Override
        public void onAudioStreamSelected(IdLanguage language) {
            super.onAudioStreamSelected(language);
            onAudioStreamSwitched(language);
        }

        @Override
        public void onClosedCaptionDetected(int progress) {
            super.onClosedCaptionDetected(progress);
            // Qualified so that it reaches the controller hook of the same name and not this
            // override.
            VideoController.this.onClosedCaptionDetected(progress);
        }

        @Override
        public void onClosedCaptionSelected(int rendition) {
            super.onClosedCaptionSelected(rendition);
            onClosedCaptionSwitched(rendition);
        }

        @Override
        public void onClosedCaptionEnabledChanged(boolean debugMode) {
            super.onClosedCaptionEnabledChanged(debugMode);
            // The enabled flag passed here reaches subclasses through onDebugModeChanged.
            onDebugModeChanged(debugMode);
        }

        @Override
        public void onBufferingChanged(boolean buffering) {
            super.onBufferingChanged(buffering);
            onBufferStateChanged(buffering);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            super.onVideoSizeChanged(width, height);
        }

        @Override
        public void onPluginChanged(PlayerPlugin connection, boolean isConnected) {
            super.onPluginChanged(connection, isConnected);
            // Reaches subclasses through onConnectionChanged, which also clears ad stitching.
            onConnectionChanged(connection, isConnected);
        }

        @Override
        public void onRemoteStateChanged() {
            super.onRemoteStateChanged();
            onConnectionStatusUpdated();
        }

        @Override
        public void onAdStarted(Playlist advertisement) {
            super.onAdStarted(advertisement);
            // Ad start, completion and end drive the controller state save and restore in
            // onAdvertisementStart, onAdvertisementPrepared and onAdvertisementStop.
            onAdvertisementStart();
        }

        @Override
        public void onAdCompleted(Playlist advertisement) {
            super.onAdCompleted(advertisement);
            onAdvertisementPrepared();
        }

        @Override
        public void onAdEnded(Playlist advertisement) {
            super.onAdEnded(advertisement);
            onAdvertisementStop();
        }

        @Override
        public void onClosed(boolean isLive) {
            // Watched time is accumulated only when closing non-live media, and before the proxy's
            // own handling runs. The isLive flag then becomes onReset's keepResources.
            if (!isLive) {
                mWatchedTimeHelper.accumulate();
            }
            super.onClosed(isLive);
            onReset(isLive);
        }

        @Override
        public void onReleased(boolean fullscreen) {
            super.onReleased(fullscreen);
            // The flag becomes clearMedia for onRelease, which clears ad stitching and returns to
            // idle.
            onRelease(fullscreen);
        }
    };

    /**
     * Reads the stopwatch that the callbacks drive. The stopwatch is reset every time media is
     * prepared.
     */
    public long getWatchedTime() {
        return mWatchedTimeHelper.getElapsed();
    }

    /**
     * Registered for all nine listener types by bindListener. Where a subclass hook exists it runs
     * before the external listener, so the listener sees the controller state already updated.
     */
    private class MediaEventsListener implements PreparedListener, CompletionListener, ErrorListener, RequestRestartListener,
                                                 ID3DataStreamUpdateListener, CuePointEventListener, FullScreenChangedListener,
                                                 CodecInformationReadyListener, AdStitcherUpdateListener {

        @Override
        public void onPrepared() {
            // The hook sets the playback state before the stopwatch is reset and the external
            // listener is told.
            VideoController.this.onPrepared();
            mWatchedTimeHelper.reset();
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared();
            }
        }

        @Override
        public void onID3DataStreamUpdate(long playheadMillis, long presentationTimeMillis, byte[] data, int size) {
            VideoController.this.onID3DataStreamUpdate(playheadMillis, presentationTimeMillis, data, size);
            if (mOnID3DataStreamUpdateListener != null) {
                mOnID3DataStreamUpdateListener.onID3DataStreamUpdate(playheadMillis, presentationTimeMillis, data, size);
            }
        }

        @Override
        public void onCodecInformationReady(Map<String, String> result) {
            VideoController.this.onCodecInformationReady(result);
            if (mOnCodecInformationReadyListener != null) {
                mOnCodecInformationReadyListener.onCodecInformationReady(result);
            }
        }

        @Override
        public void onCompletion() {
            VideoController.this.onCompletion();
            // Pauses the stopwatch rather than accumulating it.
            mWatchedTimeHelper.pause();
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion();
            }
        }

        @Override
        public void onError(final CharSequence message) {
            VideoController.this.onError(message);
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(message);
            }
        }

        @Override
        public boolean onRequestRestart(Long reason) {
            // Returns false when no external listener is set, and otherwise returns that
            // listener's answer to the view.
            return (mOnRequestRestartListener != null) && mOnRequestRestartListener.onRequestRestart(reason);
        }

        @Override
        public void onFullScreenChanged(boolean fullScreen) {
            VideoController.this.onFullScreenChanged(fullScreen);
            if (mOnFullScreenChangedListener != null) {
                mOnFullScreenChangedListener.onFullScreenChanged(fullScreen);
            }
        }

        /**
         * Cue point events have no subclass hook and are only forwarded.
         */
        @Override
        public void onCuePointStart() {
            if (mOnCuePointEventListener != null) {
                mOnCuePointEventListener.onCuePointStart();
            }
        }

        @Override
        public void onCuePointEnd() {
            if (mOnCuePointEventListener != null) {
                mOnCuePointEventListener.onCuePointEnd();
            }
        }

        @Override
        public void onAdStitcherUpdate(NamedValue adStitching) {
            // Stores the stitching value first, so an external listener that calls
            // isAdStitchingPlaying already sees it.
            onAdStitchingStart(adStitching);
            if (mOnAdStitcherUpdateListener != null) {
                mOnAdStitcherUpdateListener.onAdStitcherUpdate(adStitching);
            }
        }

        @Override
        public void onAdStitcherReset() {
            onAdStitchingEnd();
            if (mOnAdStitcherUpdateListener != null) {
                mOnAdStitcherUpdateListener.onAdStitcherReset();
            }
        }
    }

    /**
     * Maps the view's system UI events onto hooks: visible goes to enabled, hidden to disabled,
     * entering full screen to shown, and exiting to hidden.
     */
    private final VideoView.FullScreenSystemUiCallback mFullScreenSystemUiCallbacks = new VideoView.FullScreenSystemUiCallback() {
        @Override
        public void onSystemUiVisible() {
            onFullScreenSystemUiEnabled();
        }

        @Override
        public void onSystemUiHidden() {
            onFullScreenSystemUiDisabled();
        }

        @Override
        public void onFullScreenEntered() {
            onFullScreenSystemUiShown();
        }

        @Override
        public void onFullScreenExited() {
            onFullScreenSystemUiHidden();
        }
    };

    /**
     * Sets the same object for every listener type. Passing null clears them all, which is how
     * onUnbindVideoView detaches.
     */
    private static void bindListener(final PlayerControl control, final MediaEventsListener listener) {
        control.setOnPreparedListener(listener);
        control.setOnID3DataStreamUpdateListener(listener);
        control.setOnCodecInformationReadyListener(listener);
        control.setOnCompletionListener(listener);
        control.setOnErrorListener(listener);
        control.setOnRequestRestartListener(listener);
        control.setOnFullScreenChangedListener(listener);
        control.setOnCuePointEventListener(listener);
        control.setOnAdStitcherUpdateListener(listener);
    }

    /// ---------------- Indicators ------------

    public interface RequestedVisibility {
        /**
         * setVisible sends the boolean here for views that implement this interface, instead of
         * calling View.setVisibility.
         */
        void setRequestedVisible(final boolean visible);
    }

    public interface ToggleableVisibility extends RequestedVisibility {
        /**
         * request for showing the view.
         *
         * @param visible value passed on when shown
         */
        void show(final boolean visible);

        /**
         * determine base request state is visible or not.
         *
         * @return true to determine visible
         */
        boolean isEffectivelyVisible();

        /**
         * request for hiding the view.
         *
         * @param visibility value passed on when hidden
         */
        void hide(final boolean visibility);

        /**
         * mark state as supported.
         *
         * @param supported true to enable controller
         */
        void setSupported(final boolean supported);
    }

    /**
     * Checked first by setChecked, before Checkable and the drawable level fallback.
     */
    public interface CheckableView {
        void setCheckedState(final boolean checked);
    }

    public interface EnabledView {
        /**
         * Checked first by setEnabled, before View.setEnabled.
         */
        void setEnabledState(final boolean enabled);
    }

    public interface TextSettable {
        /**
         * Checked first by setText, before TextView.
         */
        void setTextValue(final CharSequence value);
    }

    public interface SelectorHolder {

        /**
         * Receives the mutable SeekState bundle defined below.
         */
        void updateState(final SeekState state);

    }

    public interface TimeFormatter {

        /**
         * Used when there is no time to show.
         */
        CharSequence formatEmpty();

        /**
         * A time or duration; live content may show a live label instead.
         */
        CharSequence formatTime(final long time, final boolean live);

        /**
         * An offset; for live content, the distance behind the live edge.
         */
        CharSequence formatTimeRemaining(final long offset, final boolean live);

    }
    
    public interface DebugInformationReceiver {
        /**
         * update debug information string.
         *
         * @param info debug information string
         */
        void setDebugInformation(String info);
    }

    public interface SelectorController {

        /**
         * The listener is told when a selector is shown or dismissed.
         */
        void setOnSelectorChangeListener(SelectorChangeListener listener);

        void reset();


        public interface SelectorChangeListener {
            void onSelectorShown(final SelectorController selector);

            void onSelectorDismissed(final SelectorController selector);
        }
    }

    public interface BitrateSelector extends SelectorController {

        /**
         * Alias of PlayerControl.NO_BITRATE for selector implementations.
         */
        IdBitrate NO_BITRATE = PlayerControl.NO_BITRATE;

        void setOnBitrateChangeListener(BitrateSelector.BitrateChangeListener listener);
        void setBitrateFilter(BitrateFilter bitrateFilter);
        void setBitrates(List<IdBitrate> bitrates, int selectedId);

        public interface BitrateChangeListener {
            void onBitrateChanged(IdBitrate selected);
        }

        public interface BitrateFilter {
            /**
             * Decides, one bitrate at a time, which entries a selector accepts.
             */
            boolean accept(IdBitrate input);
        }
    }

    public interface ClosedCaptionSelector extends SelectorController {

        void setOnClosedCaptionChangeListener(ClosedCaptionSelector.ClosedCaptionListener listener);
        /**
         * Captions were detected; closedCaptionId is the selected one. reset() turns them off.
         */
        void enable(int closedCaptionId);
        void select(int closedCaptionId);

        public interface ClosedCaptionListener {
            void onCaptionSelected(int closedCaptionId);
        }
    }

    public interface AudioStreamSelector extends SelectorController {

        void setOnAudioStreamChangeListener(AudioStreamSelector.AudioStreamChangeListener listener);
        void setAudioStreams(List<IdLanguage> languages, int selectedId);

        public interface AudioStreamChangeListener {
            void onAudioStreamChanged(IdLanguage selected);
        }
    }

    public interface SeekStateSource {

        /**
         * The current seek position as a fraction.
         */
        float getPercent();

        void setOnSeekStateChangeListener(SeekStateChangeListener listener);

        public interface SeekStateChangeListener {
            /**
             * The state is an int whose values are defined by the source.
             */
            void onSeekStateChanged(SeekStateSource source, int state);
        }

    }


    /**
     * A plain mutable holder with public fields and no logic, passed to
     * SelectorHolder.updateState.
     */
    public static class SeekState {
        public CharSequence title;
        public CharSequence subtitle;
        public CharSequence description;
        public boolean buffering;
        public long position;
        public long bufferedPosition;
        public long startTime;
        public long minPosition;
        public long duration;
        public long maxPosition;
        public float rate;
        public boolean seekable;
        public float percent;
        public boolean live;
        public SeekStateSource source;
        public long lastUpdate;
        public boolean completed;
        public boolean seeking;
        public boolean inPlayback;
        public CharSequence leftText;
        public CharSequence centerText;
        public CharSequence rightText;
        public long beginTime;
        public long endTime;
        public long currentPosition;
        public long currentOffset;
        public long targetPosition;
        public long targetOffset;
        public float maxPercent;
    }

    /**
     * Returns null, not an empty list, both for a null view and when nothing matches the id.
     */
    public static final List<View> findViews(final View view, final int viewId) {
        return view != null ? findViews(view, viewId, null) : null;
    }

    /**
     * Walks depth first, checking the view before its children, and creates the list only at the
     * first match. Example: a root with id 5 and a child with id 5 gives [root, child].
     */
    private static List<View> findViews(final View view, final int viewId, final List<View> catches) {
        List<View> lists = catches;
        if (view.getId() == viewId) {
            if (lists == null) {
                lists = new ArrayList<>();
            }
            lists.add(view);
        }
        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;
            final int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                lists = findViews(viewGroup.getChildAt(i), viewId, lists);
            }
        }
        return lists;
    }

    /**
     * Views that are not RequestedVisibility become VISIBLE or GONE, never INVISIBLE. A null view
     * fails the instanceof test and reaches setVisibility, which ignores null.
     */
    public static final void setVisible(final View view, final boolean visible) {
        if (view instanceof RequestedVisibility) {
            ((RequestedVisibility) view).setRequestedVisible(visible);
        } else {
            setVisibility(view, visible ? View.VISIBLE : View.GONE);
        }
    }

    public static final void setVisibility(final View view, final int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
    
    /**
     * Views that are neither CheckableView nor Checkable show the checked state through their
     * drawable level: 1 for checked, 0 for unchecked.
     */
    public static final void setChecked(final View view, final boolean checked) {
        if (view != null) {
            if (view instanceof CheckableView) {
                ((CheckableView) view).setCheckedState(checked);
            } else if (view instanceof Checkable) {
                ((Checkable) view).setChecked(checked);
            } else {
                setDrawableLevel(view, checked);
            }
        }
    }

    /**
     * Null views are ignored. Otherwise EnabledView takes precedence over the plain
     * View.setEnabled call.
     */
    public static void setEnabled(final View view, final boolean enabled) {
        if (view != null) {
            if (view instanceof EnabledView) {
                ((EnabledView) view).setEnabledState(enabled);
            } else {
                view.setEnabled(enabled);
            }
        }
    }

    public static void setDrawableLevel(final View view, final boolean value) {
        setDrawableLevel(view, value ? 1 : 0);
    }

    /**
     * Uses the image drawable for an ImageView and the background for other views. A view with
     * neither is left unchanged. With a level-list drawable, level 1 against 0 switches between
     * items.
     */
    public static void setDrawableLevel(final View view, final int level) {
        if (view != null) {
            final Drawable drawable;
            if (view instanceof ImageView) {
                drawable = ((ImageView) view).getDrawable();
            } else {
                drawable = view.getBackground();
            }
            if (drawable != null) {
                drawable.setLevel(level);
            }
        }
    }

    /**
     * Views that are neither TextSettable nor TextView are left unchanged.
     */
    public static final void setText(final View view, final CharSequence text) {
        if (view != null) {
            if (view instanceof TextSettable) {
                ((TextSettable) view).setTextValue(text);
            } else if (view instanceof TextView) {
                ((TextView) view).setText(text);
            }
        }
    }

    /**
     * Ignores the argument of both callbacks and simply shows or hides the controller's
     * full-screen system UI.
     */
    public static class FullScreenSystemUiController extends BaseVisibilityController {

        private final VideoController controller;

        public FullScreenSystemUiController(VideoController controller) {
            this.controller = controller;
        }

        @Override
        public void onVisibilityShown(final boolean applied) {
            controller.setFullScreenSystemUiShown(true);
        }

        @Override
        public void onVisibilityHidden(final boolean shown) {
            controller.setFullScreenSystemUiShown(false);
        }
    }

    /**
     * The effective visibility is requestedVisible AND visibleRequest, and both start true after
     * construction. The supported flag is true from show until hide. initialized stays true until
     * the first show or hide, and until then no refresh callbacks fire.
     */
    public static abstract class BaseVisibilityController implements ToggleableVisibility {

        private boolean supported;
        private boolean lastRequestedState;
        private boolean requestedVisible;
        private boolean visibleRequest;
        private boolean initialized = true;

        public BaseVisibilityController() {
            // Both flags start true, so the first show can call onVisibilityShown. This call makes
            // no callback because initialized is still true.
            updateVisibility(true, true);
        }

        @Override
        public boolean isEffectivelyVisible() {
            return requestedVisible && visibleRequest;
        }

        @Override
        public void setSupported(boolean flag) {
            // Despite its name, this sets requestedVisible, one half of the effective visibility.
            if (requestedVisible != flag) {
                updateVisibility(flag, visibleRequest);
            }
        }

        @Override
        public void setRequestedVisible(final boolean visible) {
            // Sets visibleRequest, the other half. A change that flips the effective visibility
            // after the first show or hide calls onVisibilityRefresh.
            if (visibleRequest != visible) {
                updateVisibility(requestedVisible, visible);
            }
        }

        @Override
        public void show(boolean visible) {
            // The value is stored even when nothing happens, so that a later refresh can replay
            // it.
            lastRequestedState = visible;
            // Acts only on the first call or after a hide, so repeated show calls do nothing.
            if (initialized || !supported) {
                initialized = false;
                supported = true;
                // show only when effectively visible
                if (isEffectivelyVisible()) {
                    onVisibilityShown(visible);
                }
            }
        }

        @Override
        public void hide(boolean visibilityHidden) {
            final boolean wasInitialized = initialized;
            // Acts only on the first call or after a show. The first hide after construction
            // always passes false to onVisibilityHidden.
            if (wasInitialized || supported) {
                initialized = false;
                supported = false;
                onVisibilityHidden(visibilityHidden && !wasInitialized);
            }
        }

        /**
         * Replays the last show argument when visibility returns while shown. Losing visibility
         * calls onVisibilityHidden(false) whether or not the controller was shown.
         */
        protected void onVisibilityRefresh(boolean visible) {
            if (visible) {
                if (supported) {
                    onVisibilityShown(lastRequestedState);
                }
            } else {
                onVisibilityHidden(false);
            }
        }

        protected void onVisibilityShown(boolean applied) {
        }

        protected void onVisibilityHidden(boolean shown) {
        }

        /**
         * Compares the effective visibility before and after the update. Example: after
         * show(true), setRequestedVisible(false) changes it from true to false and calls
         * onVisibilityRefresh(false), and setRequestedVisible(true) then calls
         * onVisibilityShown(true).
         */
        private void updateVisibility(final boolean requestedVisible, final boolean visibilityRequest) {
            final boolean origin = isEffectivelyVisible();
            this.requestedVisible = requestedVisible;
            this.visibleRequest = visibilityRequest;
            final boolean effectivelyVisible = isEffectivelyVisible();
            if (effectivelyVisible != origin && !initialized) {
                onVisibilityRefresh(effectivelyVisible);
            }
        }

    }

    /**
     * The position update interval in milliseconds, 500 by default. It is used when a view is
     * bound.
     */
    private long mUpdatePositionInterval = 500l;
    private final PositionUpdateListener mOnPositionUpdateListener = new PositionUpdateListener() {
        @Override
        public void onPositionUpdate(long currentPosMs) {
            VideoController.this.onPositionUpdate(currentPosMs);
        }
    };

    public long getUpdatePositionInterval() {
        return mUpdatePositionInterval;
    }

    /**
     * Stores the interval and registers the position listener with the bound view again at that
     * interval. Without a view the interval is only stored and takes effect at the next bind.
     */
    public void setUpdatePositionInterval(int interval) {
        this.mUpdatePositionInterval = interval;
        addOnPositionUpdateListener(mOnPositionUpdateListener, interval);
    }

    /**
     * Registers without an interval, unlike the two-argument form that onBindVideoView uses.
     */
    public void addOnPositionUpdateListener(PositionUpdateListener listener) {
        if (mVideoView != null) {
            mVideoView.addOnPositionUpdateListener(listener);
        }
    }

    @Override
    public void addOnPositionUpdateListener(PositionUpdateListener listener, long intervalMs) {
        if (mVideoView != null) {
            mVideoView.addOnPositionUpdateListener(listener, intervalMs);
        }
    }

    @Override
    public void removeOnPositionUpdateListener(PositionUpdateListener listener) {
        if (mVideoView != null) {
            mVideoView.removeOnPositionUpdateListener(listener);
        }
    }

    public void setMediaConnection(final PlayerPlugin connection) {
        if (mVideoView != null) {
            mVideoView.setMediaConnection(connection);
        }
    }

    public boolean isMediaConnectionEnabled() {
        return mVideoView != null && mVideoView.isMediaConnectionEnabled();
    }

    public PlayerPlugin getMediaConnection() {
        return mVideoView != null ? mVideoView.getMediaConnection() : null;
    }

    /**
     * Reports the feature as unavailable when no view is bound.
     */
    public boolean checkExtraFeatures(int feature) {
        return mVideoView != null && mVideoView.checkExtraFeatures(feature);
    }

    public void setAdvertisementMode(final int advertisementMode) {
        if (mVideoView != null) {
            mVideoView.setAdvertisementMode(advertisementMode);
        }
    }

    /**
     * Reports false when no view is bound.
     */
    public boolean isAdvertisementCompleted() {
        if (mVideoView != null) {
            return mVideoView.isAdvertisementCompleted();
        }
        return false;
    }

    /**
     * Returns null when no view is bound.
     */
    public Playlist getAdvertisement() {
        return mVideoView != null ? mVideoView.getAdvertisement() : null;
    }

    public void setAdvertisement(final Playlist advertisement) {
        if (mVideoView != null) {
            mVideoView.setAdvertisement(advertisement);
        }
    }

    public boolean openAdvertisement(final Runnable onIdleAds) {
        if (mVideoView != null) {
            mVideoView.openAdvertisement(onIdleAds);
        }
        return false;
    }

    public void resumeAdvertisement() {
        if (mVideoView != null) {
            mVideoView.resumeAdvertisement();
        }
    }

    public void pauseAdvertisement() {
        if (mVideoView != null) {
            mVideoView.pauseAdvertisement();
        }
    }

    public void setMediaAnalytics(final Analytics2 analytics) {
        if (mVideoView != null) {
            mVideoView.setMediaAnalytics(analytics);
        }
    }
}
