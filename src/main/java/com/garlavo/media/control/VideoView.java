/*
 * Hosts video playback inside a FrameLayout: a MediaPlayerManager created at construction does the
 * playing, and most public methods forward to it. The manager reports events to mMediaCallback.
 * That callback rebuilds the surface view when the decoder type changes, feeds video sizes into
 * the shared VideoMeasure that sizes the surface and caption children, and shows, shrinks or hides
 * the ad views as an ad starts, completes and ends. Playback is allowed only when the caller
 * requested it and the screen is on or a remote plugin is active; this is recomputed on
 * screen-state, plugin and attach events. Full-screen changes from the player reach
 * onFullScreenChanged through FullScreenChangeForwarder, while a rotation observer, active only
 * when attached, shown and landscape mode is on, turns device rotations into setFullScreen calls.
 */
package com.garlavo.media.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garlavo.media.control.assist.FullscreenController;
import com.garlavo.media.control.assist.ScreenRotationManager;
import com.garlavo.media.control.assist.ScreenStateManager;
import com.garlavo.media.control.compat.SurfaceHolderCompat;
import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuPlayer;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements PlayerControl mostly by delegation to mMediaPlayerManager, which is non-null from
 * construction onward. Children inflated from layout are routed by type through addView to the
 * matching setter.
 */
public class VideoView extends FrameLayout implements PlayerControl {

    /**
     * Log tag used by the surface callback's debug messages.
     */
    public static final String TAG = "VideoView";

    /**
     * Marks a decoder type that gets no surface view; setupSurfaceView then leaves
     * mVideoSurfaceView null.
     */
    private static final int SURFACE_TYPE_NONE = -1;

    /**
     * Marks "keep the holder's default format"; createSurfaceView skips holder.setFormat when it
     * sees this value.
     */
    private static final int SURFACE_FORMAT_NONE = -3;

    /**
     * No pending orientation, so each rotation event from the observer is turned directly into a
     * setFullScreen call.
     */
    private static final int WAITING_SCREEN_ROTATION_NONE = 0;

    /**
     * Full screen was entered while rotation was unknown (-1) or 1; rotation events of 1 are
     * ignored until one other than 1 arrives and clears this state.
     */
    private static final int WAITING_SCREEN_ROTATION_LANDSCAPE = 1;

    /**
     * Full screen was left while rotation was not 1; rotation events other than 1 are ignored
     * until a rotation of 1 arrives and clears this state.
     */
    private static final int WAITING_SCREEN_ROTATION_PORTRAIT = 2;

    /**
     * Ad display states consumed by refreshAdvertisement: STARTED shrinks the playlist view to a
     * transparent 1x1 corner, PREPARED fills it with black, STOPPED hides it.
     */
    private static final int AD_STATE_STARTED = 0;
    private static final int AD_STATE_PREPARED = 1;
    private static final int AD_STATE_STOPPED = 2;

    /**
     * Registered with ScreenStateManager while attached; each screen on/off change records the new
     * state and recomputes whether playback is enabled.
     */
    private final ScreenStateManager.ScreenStateReceiver mScreenStateReceiver =
            new ScreenStateManager.ScreenStateReceiver() {

                @Override
                public void onScreenStateChanged(boolean on) {
                    mScreenOn = on;
                    innerSetMediaEnabled();
                }

            };

    /**
     * Created once in initialize and never replaced; the callback, surface callback and nearly
     * every public method depend on it being set.
     */
    private MediaPlayerManager mMediaPlayerManager;

    /**
     * Shared by the surface view (as its size listener), the caption drawer and the callback, so
     * both children are sized from the same video dimensions and hidden flag.
     */
    private VideoMeasure mVideoMeasure;

    /**
     * At most one controller is installed; addView throws if a second one is inflated, while
     * setVideoController swaps the current one.
     */
    private VideoController mVideoController;

    /**
     * Added hidden. It is shown only from onAdCompleted until onAdStarted or onAdEnded hides it
     * again.
     */
    private AdvertisementController mAdvertisementController;

    /**
     * Null until the player reports a decoder type of 1 to 4, and replaced each time
     * setupSurfaceView runs, so holders of an old reference may point at a removed view.
     */
    private VideoSurfaceView mVideoSurfaceView;

    /**
     * Created in initialize, so it is never null afterwards; onReleased and
     * onClosedCaptionDetected toggle its visibility.
     */
    private VideoClosedCaptionDrawer mVideoClosedCaptionDrawer;

    /**
     * LinkedHashSet keeps callbacks in registration order and ignores a callback added twice.
     */
    private final Set<FullScreenSystemUiCallback> mFullScreenSystemUiCallbacks =
            new LinkedHashSet<FullScreenSystemUiCallback>();

    /**
     * The FullscreenController's four hooks fan out to every registered callback: onShown and
     * onHidden report system UI visibility, while onUiShown and onUiHidden report entering and
     * leaving full screen.
     */
    private final FullscreenController mFullScreenManager = new FullscreenController(this) {

        @Override
        protected void onShown() {
            for (final FullScreenSystemUiCallback callback : mFullScreenSystemUiCallbacks) {
                callback.onSystemUiVisible();
            }
        }

        @Override
        protected void onHidden() {
            for (final FullScreenSystemUiCallback callback : mFullScreenSystemUiCallbacks) {
                callback.onSystemUiHidden();
            }
        }

        @Override
        protected void onUiShown() {
            for (final FullScreenSystemUiCallback callback : mFullScreenSystemUiCallbacks) {
                callback.onFullScreenEntered();
            }
        }

        @Override
        protected void onUiHidden() {
            for (final FullScreenSystemUiCallback callback : mFullScreenSystemUiCallbacks) {
                callback.onFullScreenExited();
            }
        }
    };

    /**
     * Created lazily by updateRotationObserver and then kept; later calls only enable or disable
     * it.
     */
    private ScreenRotationObserver mScreenRotationObserver;

    /**
     * Last rotation reported by the observer; -1 means unknown and is restored each time the
     * observer is re-evaluated, and onFullScreenChanged treats -1 the same as rotation 1.
     */
    private int mScreenRotation = -1;

    /**
     * One of the WAITING_SCREEN_ROTATION_* states; it stops the rotation observer from undoing a
     * full-screen change the player just made.
     */
    private int mWaitingScreenRotation = WAITING_SCREEN_ROTATION_NONE;

    /**
     * Player event listener installed in initialize. Each override does its view work, then calls
     * the ListenerProxy implementation through super; setCallback installs that proxy's delegate.
     */
    private final ListenerProxy mMediaCallback = new ListenerProxy() {

        @Override
        public void onDecoderTypeChanged(int decoder) {
            // The surface is rebuilt for the new decoder with the overlay flag as currently
            // stored, so setZOrderMediaOverlay only takes effect here or in rebuildSurfaceView.
            setupSurfaceView(decoder, mZorderMediaOverlay);
            super.onDecoderTypeChanged(decoder);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            // On API 10 and older, decoder types 2 and 3 also pin the holder's buffer to the
            // video's pixel size; newer platforms and other decoders only relayout.
            boolean forcePlanar = false;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                final int decoder = mMediaPlayerManager.getDecoderType();
                forcePlanar = decoder == 2 || decoder == 3;
            }

            applyVideoSize(width, height, forcePlanar);
            super.onVideoSizeChanged(width, height);
        }

        @Override
        public void onPluginChanged(PlayerPlugin plugin, boolean error) {
            // Switching plugins can change isMediaConnectionEnabled, which is part of the
            // playback-enabled formula.
            innerSetMediaEnabled();
            super.onPluginChanged(plugin, error);
        }

        @Override
        public void onAdStarted(Playlist controller) {
            // Hiding the measure makes the surface and captions 1x1 at the bottom-right corner,
            // and the playlist view gets the same corner size with a transparent background, so
            // the video area is effectively blank during the ad.
            updateFullScreenMeasure(true);
            refreshAdvertisement(controller, AD_STATE_STARTED);
            final AdvertisementController adController = mAdvertisementController;
            if (adController != null) {
                adController.setVisibility(View.GONE);
            }

            super.onAdStarted(controller);
        }

        @Override
        public void onAdCompleted(Playlist controller) {
            // The playlist view now fills the frame on black, and the ad controller is bound to
            // the finished playlist and made visible over it.
            refreshAdvertisement(controller, AD_STATE_PREPARED);
            final AdvertisementController adController = mAdvertisementController;
            if (adController != null) {
                adController.setPlaylist(controller);
                adController.setVisibility(View.VISIBLE);
            }

            super.onAdCompleted(controller);
        }

        @Override
        public void onAdEnded(Playlist controller) {
            // Un-hiding restores MATCH_PARENT params on the surface and captions. The playlist
            // view is hidden, and the ad controller is cleared and hidden.
            updateFullScreenMeasure(false);
            refreshAdvertisement(controller, AD_STATE_STOPPED);
            final AdvertisementController adController = mAdvertisementController;
            if (adController != null) {
                adController.clearAdvertisement();
                adController.setVisibility(View.GONE);
            }

            super.onAdEnded(controller);
        }

        // Resetting the stored size to 0x0 forces a relayout at the full view size. Captions stay
        // hidden until captions are detected again.
        @Override
        public void onReleased(boolean notify) {
            applyVideoSize(0, 0, false);
            mVideoClosedCaptionDrawer.setVisibility(View.GONE);
            super.onReleased(notify);
        }

        @Override
        public void onClosedCaptionDetected(int closedCaption) {
            mVideoClosedCaptionDrawer.setVisibility(View.VISIBLE);
            super.onClosedCaptionDetected(closedCaption);
        }

        // Acts only when VideoMeasure reports a real size change, so a repeated size does no
        // layout work; params are not touched, only a new measure pass is requested.
        private void applyVideoSize(final int width, final int height, final boolean forcePlanar) {
            if (mVideoMeasure.setVideoSize(width, height)) {
                if (forcePlanar) {
                    final VideoSurfaceView surfaceView = mVideoSurfaceView;
                    if (surfaceView != null) {
                        final SurfaceHolder holder = surfaceView.getHolder();
                        if (holder != null) {
                            holder.setFixedSize(width, height);
                        }
                    }
                }

                relayout(false, true);
            }
        }

        // Only a change in the hidden flag triggers work; the params are rewritten to 1x1 at the
        // corner when hiding and to MATCH_PARENT centered when showing.
        private void updateFullScreenMeasure(final boolean hidden) {
            if (mVideoMeasure.setHidden(hidden)) {
                relayout(true, !hidden);
            }
        }

        // Applies to both the surface view and the caption drawer, skipping any that do not exist
        // yet; the fullScreen argument is used only when updateParams is true.
        private void relayout(final boolean updateParams, final boolean fullScreen) {
            final VideoSurfaceView surfaceView = mVideoSurfaceView;
            if (surfaceView != null) {
                if (updateParams) {
                    hackLayoutParams(surfaceView, fullScreen);
                }
                surfaceView.requestLayout();
                surfaceView.invalidate();
            }

            final VideoClosedCaptionDrawer closedCaption = mVideoClosedCaptionDrawer;
            if (closedCaption != null) {
                if (updateParams) {
                    hackLayoutParams(closedCaption, fullScreen);
                }
                closedCaption.requestLayout();
                closedCaption.invalidate();
            }
        }

    };

    /**
     * Gives the manager the forwarder as its full-screen listener. VideoView's own
     * setOnFullScreenChangedListener only stores the caller's listener, which the forwarder calls
     * after VideoView reacts.
     */
    private static void bindListener(final PlayerControl player,
            final FullScreenChangeForwarder callback) {
        player.setOnFullScreenChangedListener(callback);
    }

    /**
     * Connects the current surface view's holder to the player: a created surface is bound, and a
     * destroyed one is unbound with false. rebuildSurfaceView instead unbinds with true before
     * replacing the view.
     */
    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (DebugLog.isSinkReady()) {
                DebugLog.logDebug(TAG, "Surface created.");
            }

            mMediaPlayerManager.bindSurface(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (DebugLog.isSinkReady()) {
                // The shared buffer is cleared on each call, so the text is built and logged
                // immediately.
                DebugLog.logDebug(TAG, getStringBuffer().append("Surface fixed size changed: ")
                        .append(width).append(" * ").append(height).append("."));
            }

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (DebugLog.isSinkReady()) {
                DebugLog.logDebug(TAG, "Surface destroyed.");
            }

            mMediaPlayerManager.unbindSurface(false);
        }

    };

    public VideoView(final Context context) {
        super(context);
        initialize(context);
    }

    public VideoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public VideoView(final Context context, final AttributeSet attrs, final int defAttr) {
        super(context, attrs, defAttr);
        initialize(context);
    }

    /**
     * Order matters: ScreenStateManager is initialised before onAttachedToWindow calls
     * getInstance, and VideoMeasure exists before createClosedCaption hands it to the drawer.
     */
    private void initialize(final Context context) {
        ScreenStateManager.init(context);

        mVideoMeasure = new VideoMeasure();

        final MediaPlayerManager player = mMediaPlayerManager =
                MediaPlayerManager.createVideo(context);
        bindListener(player, new FullScreenChangeForwarder());
        player.setPlaybackListener(mMediaCallback);

        // Black backs the letterbox bars left around the fitted video; a background that is
        // already opaque is kept.
        if (getBackground() == null || !isOpaque()) {
            setBackgroundColor(Color.BLACK);
        }

        final VideoClosedCaptionDrawer closedCaption =
                mVideoClosedCaptionDrawer = createClosedCaption(context, 0);
        player.setClosedCaptionRender(closedCaption.getRender());
    }

    /**
     * Controllers and Views that implement Playlist are not added with the given index and params.
     * Their setters attach them with their own layout params and use super.addView, so they do not
     * re-enter this routing. A second instance of the same kind throws IllegalStateException.
     */
    @Override
    public void addView(final View child, final int index, final ViewGroup.LayoutParams params) {
        if (child instanceof VideoController) {
            if (mVideoController != null) {
                throw new IllegalStateException("Controller is already set.");
            }
            setVideoController((VideoController) child);

        } else if (child instanceof Playlist) {
            if (getAdvertisement() != null) {
                throw new IllegalStateException("Advertisement is already set.");
            }
            setAdvertisement((Playlist) child);

        } else if (child instanceof AdvertisementController) {
            if (mAdvertisementController != null) {
                throw new IllegalStateException("AD Controller is already set.");
            }
            setAdvertisementController((AdvertisementController) child);

        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(final MotionEvent event) {
        // Touches are always consumed, so the parent never gets the rest of a gesture that starts
        // here; super still runs for click and press handling.
        super.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Must be set before updateRotationObserver at the end of this method, which only enables
        // the observer while attached.
        mAttached = true;
        if (getParent() != null) {
        }

        final ScreenStateManager screenStateManager = ScreenStateManager.getInstance();
        // The screen state is read fresh here because the receiver is not registered while
        // detached and may have missed changes.
        mScreenOn = screenStateManager.isInteractive(true);
        innerSetMediaEnabled();

        // The flag prevents a second registration of the same receiver if attach runs again
        // without a detach in between.
        if (!mScreenStateReceiverRegistered) {
            screenStateManager.register(mScreenStateReceiver);
            mScreenStateReceiverRegistered = true;
        }

        updateRotationObserver();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared first so the updateRotationObserver call below disables the observer.
        mAttached = false;

        super.onDetachedFromWindow();

        if (mScreenStateReceiverRegistered) {
            ScreenStateManager.getInstance().unregister(mScreenStateReceiver);
            mScreenStateReceiverRegistered = false;
        }

        updateRotationObserver();
    }

    @Override
    protected void onVisibilityChanged(final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown depends on ancestor visibility, so any visibility change can enable or disable
        // the rotation observer.
        updateRotationObserver();
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The full-screen UI state is refreshed whenever window focus changes, with the new focus
        // flag.
        mFullScreenManager.refresh(hasFocus);
    }

    // region Proxy Method of MediaPlayerManager

    public void setConfigurator(final MediaConfigurator configurator) {
        mMediaPlayerManager.setConfigurator(configurator);
    }

    @Override
    public MediaConfigurator getConfigurator() {
        return mMediaPlayerManager.getConfigurator();
    }

    public void setMediaStrategy(final DecoderConfig strategy) {
        mMediaPlayerManager.applyStrategy(strategy);
    }

    public DecoderConfig getMediaStrategy() {
        return mMediaPlayerManager.getStrategy();
    }

    /**
     * get current decoder type.
     *
     * @return decoder type.
     */
    public int getCurrentDecoder() {
        return mMediaPlayerManager.getDecoderType();
    }

    public NeuPlayer getRawPlayer() {
        return mMediaPlayerManager.getPlayer();
    }

    /**
     * Reports what the manager actually allows, which can be false even after
     * setMediaEnabled(true), for example while the screen is off.
     */
    public boolean isMediaEnabled() {
        return mMediaPlayerManager.isPlaybackAllowed();
    }

    /**
     * Only records the request; the effective value also depends on screen state and the remote
     * plugin.
     */
    public void setMediaEnabled(final boolean enabled) {
        mRequestedMediaEnabled = enabled;
        innerSetMediaEnabled();
    }

    public void setRequestHeaders(final Map<String, String> headers) {
        mMediaPlayerManager.setHttpHeaders(headers);
    }

    public void setRequestTimeout(final int connect, final int read, final int write) {
        mMediaPlayerManager.setHttpTimeout(connect, read, write);
    }

    public void setKeyRedirect(final String uri, final String query) {
        mMediaPlayerManager.setKeyRedirect(uri, query);
    }

    public void setKeyRedirect(final String uri, final byte[] drmIds) {
        mMediaPlayerManager.setKeyRedirect(uri, drmIds);
    }

    public void openMedia(final MediaRequest request) {
        mMediaPlayerManager.start(request);
    }

    public void restartMedia() {
        mMediaPlayerManager.restart();
    }

    public void resumeMedia() {
        mMediaPlayerManager.play();
    }

    public void pauseMedia() {
        mMediaPlayerManager.pause();
    }

    @Override
    public void releaseMedia() {
        mMediaPlayerManager.releaseMedia();
    }

    public void seekTo(final long valueInSeconds) {
        mMediaPlayerManager.seekTo(valueInSeconds);
    }

    public void toLive() {
        mMediaPlayerManager.goLive();
    }

    public void mute(final boolean mute) {
        mMediaPlayerManager.setMute(mute);
    }

    public boolean isMute() {
        return mMediaPlayerManager.isMute();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayerManager.isPlaying();
    }

    public boolean isBuffering() {
        return mMediaPlayerManager.isBuffering();
    }

    public boolean isCompleted() {
        return mMediaPlayerManager.isCompleted();
    }

    @Override
    public boolean isLive() {
        return mMediaPlayerManager.isLive();
    }

    @Override
    public MediaRequest getMediaRequest() {
        return mMediaPlayerManager.getMediaRequest();
    }

    public int getDataSourceType() {
        return mMediaPlayerManager.getRequestType();
    }

    public int getSuggestedDataSourceType() {
        return mMediaPlayerManager.getRequestType();
    }

    @Override
    public long getCurrentPosition() {
        return mMediaPlayerManager.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mMediaPlayerManager.getDuration();
    }

    public DataType.SeekRange getSeekRange() {
        return mMediaPlayerManager.getSeekRange();
    }

    @Override
    public int getDropFrameCount() {
        return mMediaPlayerManager.getDropFrameCount();
    }

    /**
     * get bytes loaded of current platform/system.
     *
     * @return bytes of loaded.
     */
    public long getBytesLoaded() {
        return mMediaPlayerManager.getBytesLoaded();
    }

    public NamedTimestamp[] getMultiCDNBytes() {
        return mMediaPlayerManager.getMultiCDNBytes();
    }

    @Override
    public String getMultiCDNBytesString() {
        return mMediaPlayerManager.getMultiCDNBytesString();
    }

    @Override
    public PlayerError getLastError() {
        return mMediaPlayerManager.getLastError();
    }

    @Override
    public Map<String, String> getCodecInformation() {
        return mMediaPlayerManager.getCodecInformation();
    }

    @Deprecated
    public void setRestartConditions(final int value) {
        mMediaPlayerManager.setDecoderPreference(value);
    }

    public boolean isMbr() {
        return mMediaPlayerManager.hasMultipleBitrates();
    }

    public List<DataType.IdBitrate> getBitrates() {
        return mMediaPlayerManager.getBitrates();
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        return mMediaPlayerManager.getCurrentBitrate();
    }

    /**
     * Same effect as setDefaultBitrate; the value goes to the manager as the preferred bitrate.
     */
    public void setDefaultBandwidth(final int bitrate) {
        setDefaultBitrate(bitrate);
    }

    public void setDefaultBitrate(final int bitrate) {
        mMediaPlayerManager.setPreferredBitrate(bitrate);
    }

    /**
     * get current download bandwidth(bitrate).
     */
    @Override
    public int getBandwidth() {
        return mMediaPlayerManager.getBandwidth();
    }

    public void setBandwidthRange(final int min, final int max) {
        mMediaPlayerManager.setBitrateRange(min, max);
    }

    public void switchBitrate(final DataType.IdBitrate bitrate) {
        mMediaPlayerManager.selectBitrate(bitrate);
    }

    public boolean isMultiAudioStreams() {
        return mMediaPlayerManager.hasMultipleAudioStreams();
    }

    public List<DataType.IdLanguage> getAudioStreams() {
        return mMediaPlayerManager.getAudioStreams();
    }

    public DataType.IdLanguage getCurrentAudioStream() {
        return mMediaPlayerManager.getCurrentAudioStream();
    }

    /**
     * Passes null extended data.
     */
    public void setDefaultLanguage(final String language) {
        setDefaultLanguage(language, null);
    }

    public void setDefaultLanguage(final String language, final String extendDataJson) {
        mMediaPlayerManager.setDefaultAudioStream(language, extendDataJson);
    }

    public void switchAudioStream(final DataType.IdLanguage stream) {
        mMediaPlayerManager.selectAudioStream(stream);
    }

    public boolean isInDebugMode() {
        return mMediaPlayerManager.isClosedCaptionEnabled();
    }

    public String getDebugInformation() {
        return mMediaPlayerManager.getPlayerInfoString();
    }

    public void switchDebugMode(final boolean debug) {
        mMediaPlayerManager.setClosedCaptionEnabled(debug);
    }

    public boolean hasClosedCaption() {
        return mMediaPlayerManager.hasClosedCaption();
    }

    public int getCurrentClosedCaption() {
        return mMediaPlayerManager.getClosedCaptionRendition();
    }

    public void setDefaultClosedCaption(final int index) {
        mMediaPlayerManager.setPreferredClosedCaption(index);
    }

    public void switchClosedCaption(final int index) {
        mMediaPlayerManager.selectClosedCaptionRendition(index);
    }

    @Override
    public boolean isFullScreen() {
        return mMediaPlayerManager.isFullScreen();
    }

    public void setFullScreen(final boolean fullScreen) {
        mMediaPlayerManager.setFullScreen(fullScreen);
    }

    /**
     * Keeps the screen on while the player starts playing/buffering, and releases the screen where
     * playing or buffering is over. You can allow the screen go to sleep by call this method and
     * pass <code>false</code> in. </p>
     *
     * @param screenOn true : keep screen on; false : not responsible about screen timeout.
     */
    public void setScreenOnWhilePlaying(final boolean screenOn) {
        mMediaPlayerManager.setScreenOnWhilePlaying(screenOn);
    }

    public int getVideoWidth() {
        return mMediaPlayerManager.getVideoWidth();
    }

    public int getVideoHeight() {
        return mMediaPlayerManager.getVideoHeight();
    }

    public void setPlaybackSpeed(final double speed) {
        mMediaPlayerManager.setPlaybackSpeed(speed);
    }

    public double getPlaybackSpeed() {
        return mMediaPlayerManager.getPlaybackSpeed();
    }

    /**
     * Called through the forwarder whenever the player changes full screen. Example with landscape
     * mode on: entering full screen while rotation is 1 sets LANDSCAPE waiting, so further
     * rotation-1 events do not switch back to normal until a rotation other than 1 arrives.
     * Leaving full screen at rotation 0 sets PORTRAIT waiting, so rotation-0 events are ignored
     * until rotation 1 arrives. Entering full screen at any rotation other than -1 or 1 sets no
     * waiting state.
     */
    protected void onFullScreenChanged(final boolean fullScreen) {
        if (mFullScreenOnLandscape) {
            if (fullScreen) {
                switch (mScreenRotation) {
                    case -1:
                    case 1:
                        mWaitingScreenRotation = WAITING_SCREEN_ROTATION_LANDSCAPE;
                        break;
                }
            } else {
                if (mScreenRotation != 1) {
                    mWaitingScreenRotation = WAITING_SCREEN_ROTATION_PORTRAIT;
                }
            }
        }

        // The system UI controller follows every change, whether or not landscape handling is on.
        mFullScreenManager.setFullscreen(fullScreen);
    }

    /**
     * Support playback in background. If you want sound only in background, please call
     * VideoView#setMediaEnabled(enabled) instead.</p>
     *
     * @param enabled whether playback in background is supported.
     */
    public void setSupportPlayInBackground(final boolean enabled) {
        // Passes the flag to the manager as its keep-alive setting.
        if (mMediaPlayerManager != null) {
            mMediaPlayerManager.setKeepAlive(enabled);
        }
    }

    public void openMedia(final String url) {
        openMedia(new MediaRequest(url));
    }

    public void openMedia(final String url, final int requestFlag) {
        openMedia(new MediaRequest(url, requestFlag));
    }

    public VideoClosedCaptionDrawer.CaptionStyle getClosedCaptionConfigurator() {
        return mVideoClosedCaptionDrawer.getConfiguration();
    }

    /**
     * Stored so surface views created later get the same tracking; the current one, if any, is
     * updated at once.
     */
    public void setSupportScrolling(final boolean enabled) {
        mSupportScrolling = enabled;

        final VideoSurfaceView videoSurfaceView = mVideoSurfaceView;
        if (videoSurfaceView != null) {
            videoSurfaceView.setScrollTracking(enabled);
        }
    }

    /**
     * Stored only; it is applied when the next surface view is created by a decoder change or by
     * rebuildSurfaceView.
     */
    public void setZOrderMediaOverlay(final boolean overlay) {
        mZorderMediaOverlay = overlay;
    }

    public boolean isZorderMediaOverlay() {
        return mZorderMediaOverlay;
    }

    /**
     * Applied when the next surface view is created, and only on API 17 or newer.
     */
    public void setSurfaceViewSecure(final boolean secure) {
        mSurfaceViewSecure = secure;
    }

    /**
     * Passed to the VideoSurfaceView constructor, so it affects only surface views created later.
     */
    public void setSurfaceViewRequestFocus(final boolean requestFocus) {
        mSurfaceViewRequestFocus = requestFocus;
    }

    /**
     * Unbinds first with true, then stores the overlay flag and recreates the surface view for the
     * current decoder; a decoder type outside 1 to 4 leaves no surface view.
     */
    public void rebuildSurfaceView(final boolean overlay) {
        mMediaPlayerManager.unbindSurface(true);
        setZOrderMediaOverlay(overlay);
        setupSurfaceView(getCurrentDecoder(), overlay);
    }

    // endregion Proxy Method of MediaPlayerManager

    public void setCallback(final Listener listener) {
        mMediaCallback.setDelegate(listener);
    }

    /**
     * Same controller is a no-op; null removes the current one. The old controller is unbound and
     * removed before the new one is bound and attached.
     */
    public void setVideoController(final VideoController controller) {
        if (mVideoController != controller) {
            final VideoController oldController = mVideoController;
            mVideoController = controller;
            if (oldController != null) {
                oldController.onUnbindVideoView();
                detachVideoController(oldController);
            }
            if (controller != null) {
                controller.onBindVideoView(this);
                attachVideoController(controller);
            }
        }
    }

    public VideoController getVideoController() {
        return mVideoController;
    }

    protected void showVideoController() {
        final VideoController controller = mVideoController;
        if (controller != null) {
            controller.setVisibility(View.VISIBLE);
        }
    }

    protected void hideVideoController() {
        final VideoController controller = mVideoController;
        if (controller != null) {
            controller.setVisibility(View.GONE);
        }
    }

    /**
     * Protected so subclasses can change how a controller is placed; this default only removes it
     * from this frame.
     */
    protected void detachVideoController(final VideoController controller) {
        removeView(controller);
    }

    /**
     * The controller's own layout params are replaced by a centered MATCH_PARENT frame, and index
     * -1 appends it above the surface and captions.
     */
    protected void attachVideoController(final VideoController controller) {
        final LayoutParams lp = generateLayoutParams();
        controller.setLayoutParams(lp);
        super.addView(controller, -1, lp);
    }

    /**
     * Re-evaluates the observer at once, so turning this off stops rotation-driven full screen
     * immediately.
     */
    public void setFullScreenOnLandscape(final boolean fullScreenOnLandscape) {
        mFullScreenOnLandscape = fullScreenOnLandscape;
        updateRotationObserver();
    }

    public void setFullScreenOrientation(final int orientation) {
        mFullScreenManager.setOrientation(orientation);
    }

    public void setFullScreenSystemUiSupported(final boolean supported) {
        mFullScreenManager.setAutoFullscreen(supported);
    }

    public boolean isFullScreenSystemUiEnabled() {
        return mFullScreenManager.isVisible();
    }

    public void setFullScreenSystemUiShown(final boolean fullScreen) {
        mFullScreenManager.applyVisibility(fullScreen);
    }

    /**
     * Null is ignored, and adding a callback already present has no effect.
     */
    public void addFullScreenSystemUiCallbacks(final FullScreenSystemUiCallback callback) {
        if (callback != null) {
            mFullScreenSystemUiCallbacks.add(callback);
        }
    }

    public void removeFullScreenSystemUiCallbacks(final FullScreenSystemUiCallback callback) {
        if (callback != null) {
            mFullScreenSystemUiCallbacks.remove(callback);
        }
    }

    /**
     * Swaps the ad controller: the old one is released from the player and removed. The new one is
     * bound to this view, starts hidden, and keeps its params only if they are FrameLayout params.
     */
    public void setAdvertisementController(final AdvertisementController controller) {
        if (mAdvertisementController != controller) {
            final AdvertisementController oldController = mAdvertisementController;
            mAdvertisementController = controller;

            if (oldController != null) {
                oldController.clearPlayer();
                removeView(oldController);
            }

            if (controller != null) {
                controller.setVisibility(GONE);
                controller.setPlayer(this);

                ViewGroup.LayoutParams lp = controller.getLayoutParams();
                if (!(lp instanceof FrameLayout.LayoutParams)) {
                    lp = generateLayoutParams();
                    controller.setLayoutParams(lp);
                }
                super.addView(controller, -1, lp);
            }
        }
    }

    public AdvertisementController getAdvertisementController() {
        return mAdvertisementController;
    }

    public void setMediaConnection(final PlayerPlugin plugin) {
        mMediaPlayerManager.setPlayerPlugin(plugin);
    }

    public boolean isMediaConnectionEnabled() {
        return mMediaPlayerManager.isRemote();
    }

    public PlayerPlugin getMediaConnection() {
        return mMediaPlayerManager.getPlayerPlugin();
    }

    public boolean checkExtraFeatures(int features) {
        return mMediaPlayerManager.hasExtendFlag(features);
    }

    public void setAdvertisementMode(int mode) {
        mMediaPlayerManager.setAdFlags(mode);
    }

    public boolean isAdvertisementCompleted() {
        return mMediaPlayerManager.hasAdPlayed();
    }

    public Playlist getAdvertisement() {
        return mMediaPlayerManager.getPlaylist();
    }

    /**
     * The manager holds the playlist. Only a playlist that is also a View is added, full frame and
     * hidden in the STOPPED state; the previous one is removed if it was a View.
     */
    public void setAdvertisement(final Playlist controller) {
        final Playlist old = getAdvertisement();
        if (old != controller) {
            mMediaPlayerManager.setPlaylist(controller);

            if (old instanceof View) {
                removeView((View) old);
            }

            if (controller instanceof View) {
                final View view = (View) controller;
                final FrameLayout.LayoutParams lp = generateLayoutParams();
                view.setLayoutParams(lp);
                refreshAdvertisement(controller, AD_STATE_STOPPED);
                super.addView(view, -1, lp);
            }
        }
    }

    public boolean openAdvertisement(final Runnable onCompleted) {
        return mMediaPlayerManager.runAfterAd(onCompleted);
    }

    public void resumeAdvertisement() {
        mMediaPlayerManager.resumeAd();
    }

    public void pauseAdvertisement() {
        mMediaPlayerManager.pauseAd();
    }

    public void setMediaAnalytics(final Analytics2 analytics) {
        mMediaPlayerManager.setAnalytics(analytics);
    }

    @Override
    public void setOnPreparedListener(final PreparedListener listener) {
        mMediaPlayerManager.setOnPreparedListener(listener);
    }

    @Override
    public void setOnID3DataStreamUpdateListener(final ID3DataStreamUpdateListener listener) {
        mMediaPlayerManager.setOnID3DataStreamUpdateListener(listener);
    }

    @Override
    public void setOnCuePointEventListener(final CuePointEventListener listener) {
        mMediaPlayerManager.setOnCuePointEventListener(listener);
    }

    @Override
    public void setOnCodecInformationReadyListener(
            final CodecInformationReadyListener listener) {
        mMediaPlayerManager.setOnCodecInformationReadyListener(listener);
    }

    @Override
    public void setOnCompletionListener(final CompletionListener listener) {
        mMediaPlayerManager.setOnCompletionListener(listener);
    }

    @Override
    public void setOnErrorListener(final ErrorListener listener) {
        mMediaPlayerManager.setOnErrorListener(listener);
    }

    @Override
    public void setOnRequestRestartListener(final RequestRestartListener listener) {
        mMediaPlayerManager.setOnRequestRestartListener(listener);
    }

    /**
     * Stores the caller's listener for the forwarder; the manager's listener stays the forwarder.
     */
    @Override
    public void setOnFullScreenChangedListener(final FullScreenChangedListener callback) {
        mOnFullScreenChangedListener = callback;
    }

    /**
     * set a {@link AdStitcherUpdateListener} to monitor AD stitcher update event.
     * </p>
     *
     * @param listener {@link AdStitcherUpdateListener} that will be invoke.
     */
    @Override
    public void setOnAdStitcherUpdateListener(final AdStitcherUpdateListener listener) {
        mMediaPlayerManager.setOnAdStitcherUpdateListener(listener);
    }

    public void addOnPositionUpdateListener(final PositionUpdateListener listener) {
        mMediaPlayerManager.addOnPositionUpdateListener(listener);
    }

    @Override
    public void addOnPositionUpdateListener(
            final PositionUpdateListener listener, final long interval) {
        mMediaPlayerManager.addOnPositionUpdateListener(listener, interval);
    }

    @Override
    public void removeOnPositionUpdateListener(final PositionUpdateListener listener) {
        mMediaPlayerManager.removeOnPositionUpdateListener(listener);
    }

    /**
     * Example: requested true with the screen off gives false for local playback, but true when a
     * remote plugin is active; a request of false always gives false.
     */
    private void innerSetMediaEnabled() {
        final boolean enabled = mRequestedMediaEnabled && (mScreenOn || isMediaConnectionEnabled());
        mMediaPlayerManager.setPlaybackEnabled(enabled);
    }

    /**
     * Decoder types 1 and 4 get a push-buffer surface with the default format, and types 2 and 3
     * get a normal surface in RGBA_8888. Any other type gets no surface. The old view is removed
     * and loses the callback before a new one is made.
     */
    private void setupSurfaceView(final int decoder, final boolean overlay) {
        final Context context = getContext();
        int surfaceType;
        int surfaceFormat;

        switch (decoder) {
            case 1:
            case 4:
                surfaceType = SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS;
                surfaceFormat = SURFACE_FORMAT_NONE;
                break;
            case 2:
            case 3:
                surfaceType = SurfaceHolder.SURFACE_TYPE_NORMAL;
                surfaceFormat = generateSurfaceFormat(context);
                break;
            default:
                surfaceType = SURFACE_TYPE_NONE;
                surfaceFormat = SURFACE_FORMAT_NONE;
                break;
        }

        final VideoSurfaceView oldSurfaceView = mVideoSurfaceView;
        if (oldSurfaceView != null) {
            removeView(oldSurfaceView);
            oldSurfaceView.getHolder().removeCallback(mSurfaceCallback);
            mVideoSurfaceView = null;
        }
        if (surfaceType != SURFACE_TYPE_NONE) {
            mVideoSurfaceView = createSurfaceView(context, surfaceType, surfaceFormat, overlay);
        }
    }

    /**
     * Builds a surface view from the stored scroll, secure and focus settings, shares VideoMeasure
     * with it and registers the surface callback. It is added at index 0 so it sits beneath the
     * captions and every other child.
     */
    private VideoSurfaceView createSurfaceView(final Context context, final int surfaceType,
            final int surfaceFormat, final boolean overlay) {
        final VideoSurfaceView videoSurfaceView =
                new VideoSurfaceView(context, mSurfaceViewRequestFocus);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoSurfaceView.setSecure(mSurfaceViewSecure);
        }

        final LayoutParams lp = generateLayoutParams();
        videoSurfaceView.setLayoutParams(lp);

        videoSurfaceView.setSizeListener(mVideoMeasure);
        videoSurfaceView.setScrollTracking(mSupportScrolling);

        final SurfaceHolder holder = videoSurfaceView.getHolder();
        // The surface type is applied only where SurfaceHolderCompat says it can be set.
        if (SurfaceHolderCompat.isTypeSettable()) {
            SurfaceHolderCompat.setSurfaceType(holder, surfaceType);
        }
        if (surfaceFormat != SURFACE_FORMAT_NONE) {
            holder.setFormat(surfaceFormat);
        }

        holder.addCallback(mSurfaceCallback);

        // Only true is applied, so a false overlay leaves the platform default.
        if (overlay) {
            videoSurfaceView.setZOrderMediaOverlay(true);
        }

        super.addView(videoSurfaceView, 0, lp);
        return videoSurfaceView;
    }

    private VideoClosedCaptionDrawer createClosedCaption(final Context context,
            final int index) {
        final VideoClosedCaptionDrawer closedCaption =
                new VideoClosedCaptionDrawer(context);
        closedCaption.setVideoMeasure(mVideoMeasure);

        final LayoutParams lp = generateLayoutParams();
        closedCaption.setLayoutParams(lp);

        super.addView(closedCaption, index, lp);
        return closedCaption;
    }

    /**
     * No-op for playlists that are not Views; STOPPED only hides the view and leaves its params
     * and background.
     */
    private void refreshAdvertisement(final Playlist controller, final int state) {
        if (controller instanceof View) {
            final View view = (View) controller;

            switch (state) {
                case AD_STATE_STARTED:
                    hackLayoutParams(view, false);
                    view.setBackgroundColor(Color.TRANSPARENT);
                    view.setVisibility(VISIBLE);
                    view.requestLayout();
                    break;
                case AD_STATE_PREPARED:
                    view.setBackgroundColor(Color.BLACK);
                    hackLayoutParams(view, true);
                    view.requestLayout();
                    break;
                case AD_STATE_STOPPED:
                    view.setVisibility(GONE);
                    break;
            }
        }
    }

    /**
     * Every call returns RGBA_8888.
     */
    private static int generateSurfaceFormat(final Context context) {
        return PixelFormat.RGBA_8888;
    }

    /**
     * Returns one shared buffer, emptied on each call, so an earlier result is overwritten by the
     * next call.
     */
    private StringBuffer getStringBuffer(){
        if(mStringBuffer == null){
            mStringBuffer = new StringBuffer();
        }else{
            mStringBuffer.setLength(0);
        }
        return mStringBuffer;
    }

    @SuppressLint("RtlHardcoded")
    private static void hackLayoutParams(final View view, final boolean fill) {
        if (view != null) {
            final ViewGroup.LayoutParams cache = view.getLayoutParams();
            if (cache instanceof FrameLayout.LayoutParams) {
                int value = 0;
                int gravity = 0;

                if (fill) {
                    value = LayoutParams.MATCH_PARENT;
                    gravity = android.view.Gravity.CENTER;
                } else {
                    value = 1;
                    gravity = android.view.Gravity.BOTTOM | android.view.Gravity.RIGHT;
                }

                cache.width = value;
                cache.height = value;

                ((FrameLayout.LayoutParams) cache).gravity = gravity;
            }
        }
    }

    private static FrameLayout.LayoutParams generateLayoutParams() {
        return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                android.view.Gravity.CENTER);
    }

    /**
     * Holds the view weakly so the orientation listener does not keep it alive; events that arrive
     * after the view is collected are dropped.
     */
    private static class ScreenRotationObserver extends
            ScreenRotationManager.OrientationListener {

        private final WeakReference<VideoView> viewRef;

        ScreenRotationObserver(final VideoView view) {
            super(view.getContext());
            viewRef = new WeakReference<VideoView>(view);
        }

        @Override
        public void onScreenOrientationChanged(final int orientation) {
            final VideoView view = viewRef.get();
            if (view != null) {
                view.onScreenRotationChanged(orientation);
            }
        }

    }

    /**
     * Resets the known rotation to -1, then enables the observer only when landscape mode is on,
     * the view is attached and it is shown. Otherwise an existing observer is disabled but kept.
     */
    private void updateRotationObserver() {
        mScreenRotation = -1;

        ScreenRotationObserver observer = mScreenRotationObserver;

        final boolean enabled = mFullScreenOnLandscape && mAttached && isShown();
        if (enabled) {
            if (observer == null) {
                observer = new ScreenRotationObserver(this);
                mScreenRotationObserver = observer;
            }

            observer.enable();
        } else {
            if (observer != null) {
                observer.disable();
            }
        }
    }

    /**
     * Example with no waiting state: rotation 0 calls setFullScreen(true) and rotation 1 calls
     * setFullScreen(false). With waiting set, a matching rotation only clears the state without
     * calling setFullScreen, and a non-matching one is ignored.
     */
    void onScreenRotationChanged(int from) {
        mScreenRotation = from;
        // every rotation except 1 asks for full screen
        final boolean fullScreen = from != 1;
        if (mWaitingScreenRotation != WAITING_SCREEN_ROTATION_NONE) {
            final boolean canChange;
            if (fullScreen) {
                canChange = mWaitingScreenRotation == WAITING_SCREEN_ROTATION_LANDSCAPE;
            } else {
                canChange = mWaitingScreenRotation == WAITING_SCREEN_ROTATION_PORTRAIT;
            }

            if (canChange) {
                mWaitingScreenRotation = WAITING_SCREEN_ROTATION_NONE;
            }
        } else {
            setFullScreen(fullScreen);
        }
    }

    /**
     * Caches the fitted video size for the surface and caption children: setters mark it dirty,
     * measure recomputes it, and the getters return the last result.
     */
    static final class VideoMeasure {

        private boolean dirty;

        private boolean hidden;

        private int videoWidth;
        private int videoHeight;

        private int measuredWidth;
        private int measuredHeight;

        private int viewWidth;
        private int viewHeight;

        VideoMeasure() {
        }

        /**
         * Returns true only on a real change and marks the result dirty; 0x0 is accepted and means
         * no video size is known.
         */
        boolean setVideoSize(final int width, final int height) {
            boolean changed = false;
            if (videoWidth != width || videoHeight != height) {
                videoWidth = width;
                videoHeight = height;

                dirty = changed = true;
            }
            return changed;
        }

        /**
         * Returns true only when the flag flips; while hidden, measure produces 1x1.
         */
        boolean setHidden(final boolean hidden) {
            boolean changed = false;
            if (this.hidden != hidden) {
                this.hidden = hidden;
                dirty = changed = true;
            }
            return changed;
        }

        /**
         * Recomputes when dirty or when the incoming values differ from the last ones.
         * getDefaultSize reads them as MeasureSpecs, giving the spec size for AT_MOST or EXACTLY.
         * The video is then fitted inside by aspect ratio. Example: video 1920x1080 in 1000x1000
         * gives 1920*1000 > 1000*1080, so h = 1000*1080/1920 = 562, giving 1000x562. With no video
         * size the full available size is used.
         */
        void measure(final int viewWidth, final int viewHeight) {
            final boolean needMeasure;

            if (dirty) {
                needMeasure = true;
            } else if (viewWidth != this.viewWidth || viewHeight != this.viewHeight) {
                needMeasure = true;
            } else {
                needMeasure = false;
            }
            // Cleared even when nothing is recomputed, so one pending change is consumed by the
            // next measure call.
            dirty = false;

            if (needMeasure) {
                this.viewWidth = viewWidth;
                this.viewHeight = viewHeight;

                if (hidden) {
                    measuredWidth = 1;
                    measuredHeight = 1;
                } else {

                    int width = videoWidth;
                    int height = videoHeight;

                    int w = View.getDefaultSize(width, viewWidth);
                    int h = View.getDefaultSize(height, viewHeight);

                    if (width > 0 && height > 0) {

                        if (width * h < w * height) {
                            w = h * width / height;
                        } else if (width * h > w * height) {
                            h = w * height / width;
                        }
                    }

                    measuredWidth = w;
                    measuredHeight = h;
                }
            }
        }

        int getMeasuredWidth() {
            return measuredWidth;
        }

        int getMeasuredHeight() {
            return measuredHeight;
        }

    }

    /**
     * Created on first use by getStringBuffer and reused for later debug messages.
     */
    private StringBuffer mStringBuffer;

    /**
     * Set and cleared in attach and detach, and read by updateRotationObserver.
     */
    private boolean mAttached;

    /**
     * Last known screen state, from the receiver or read on attach.
     */
    private boolean mScreenOn;

    private boolean mScreenStateReceiverRegistered;

    /**
     * Defaults to true, so playback is allowed until setMediaEnabled(false) is called.
     */
    private boolean mRequestedMediaEnabled = true;

    /**
     * Enables the rotation observer and the waiting-rotation handling in onFullScreenChanged.
     */
    private boolean mFullScreenOnLandscape;

    private boolean mSupportScrolling;

    private boolean mZorderMediaOverlay;

    /**
     * Defaults to true, and is applied to each new surface view on API 17 and newer.
     */
    private boolean mSurfaceViewSecure = true;

    private boolean mSurfaceViewRequestFocus = true;

    private FullScreenChangedListener mOnFullScreenChangedListener;

    /**
     * VideoView handles the change first, updating waiting rotation and system UI, then the
     * caller's listener, if any, is notified.
     */
    private class FullScreenChangeForwarder implements FullScreenChangedListener {

        @Override
        public void onFullScreenChanged(final boolean fullScreen) {
            VideoView.this.onFullScreenChanged(fullScreen);
            if (mOnFullScreenChangedListener != null) {
                mOnFullScreenChangedListener.onFullScreenChanged(fullScreen);
            }
        }

    }

    /**
     * Each method is called from one of the FullscreenController hooks in mFullScreenManager, once
     * per registered callback.
     */
    public static interface FullScreenSystemUiCallback {

        public void onSystemUiVisible();

        public void onSystemUiHidden();

        public void onFullScreenEntered();

        public void onFullScreenExited();

    }

}
