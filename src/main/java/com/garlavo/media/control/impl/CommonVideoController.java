/*
 * Drives an on-screen video control layer: it turns touch gestures, tap-based fast forward and
 * rewind, and child widgets into playback actions, and keeps those widgets in step with player
 * state. Child views are found as they join the hierarchy and are registered by the interfaces
 * they implement (control bars, selectors, seek-state observers and sources, debug receivers).
 * Tags on those views bind text keys, click functions and visible/checked/enabled rules. Player
 * callbacks lead to refreshComponents, which rebuilds a bit mask of state flags, reapplies the tag
 * rules whose flags changed and recomputes the shared SeekState that observers receive. Control
 * bar visibility uses a delayed hide message on the handler, and the bars are held open while a
 * selector is shown, when a keep is requested, or while a media connection is enabled.
 */
package com.garlavo.media.control.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.garlavo.media.R;
import com.garlavo.media.control.DebugLog;
import com.garlavo.media.control.PlayerPlugin;
import com.garlavo.media.control.util.HttpUtils;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.VideoView;
import com.garlavo.media.control.assist.FlagRegistry;
import com.garlavo.media.control.assist.NamedValue;
import com.garlavo.media.control.assist.PeriodicTask;
import com.garlavo.media.control.assist.RecursiveHierarchyListener;
import com.garlavo.media.control.assist.ScreenBrightnessManager;
import com.garlavo.media.control.assist.TagParser;
import com.garlavo.media.control.assist.TapGestureDetector;
import com.garlavo.media.control.assist.TouchGestureController;
import com.garlavo.media.control.assist.VolumeManager;
import com.garlavo.media.control.assist.ViewTagsParser;
import com.garlavo.media.core.DataType.IdBitrate;
import com.garlavo.media.core.DataType.IdLanguage;
import com.garlavo.media.core.DataType.SeekRange;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class CommonVideoController extends VideoController {
    public static final String TAG = "CommonVideoController";

    /**
     * Bit masks for setSupportedGestures. They can be OR-ed together, and each bit switches one
     * gesture family on the touch detector.
     */
    public static final int GESTURE_NONE = 0;
    public static final int GESTURE_DOUBLE_CLICK_PAUSE = 1;
    public static final int GESTURE_PINCH_FULL_SCREEN = 1 << 1;
    public static final int GESTURE_SCROLL_HORIZONTAL_SEEK = 1 << 2;
    public static final int GESTURE_SCROLL_VERTICAL_VOLUME = 1 << 3;
    public static final int GESTURE_SCROLL_VERTICAL_BRIGHTNESS = 1 << 4;
    /**
     * Sets all eight low bits, so it covers the five gesture bits above and also any later bits
     * that fit in a byte.
     */
    public static final int GESTURE_ALL = 0xFF;

    /**
     * Delay passed to Handler.sendMessageDelayed when auto-hiding the control bars. A value of
     * zero or less set through XML turns auto-hide off in setHideControlBarLater.
     */
    protected static final int DEFAULT_HIDE_CONTROL_BARS_DELAY = 3000;
    /**
     * Default step fed to the tap detector by forward() and rewind(). Repeated taps add up before
     * the seek is applied.
     */
    protected static final int DEFAULT_FAST_FORWARD_REWIND_OFFSET = 10 * 1000;

    /**
     * Registry of named flag bits. The names given to define() are the words that tag filters use
     * in visible, checked and enabled rules, because onFilter builds each FlagSet against this
     * registry.
     */
    protected static final FlagRegistry FLAGS = new FlagRegistry();
    /**
     * Allocated without a name so tags cannot refer to it. onRefreshComponents uses its 0-to-1
     * transition to detect the first refresh.
     */
    protected static final int FLAG_INITIALIZED = FLAGS.nextFlag();
    /**
     * FLAG_TRUE is always set and FLAG_FALSE is always cleared in onUpdateFlags, so tag rules can
     * name a constant outcome.
     */
    protected static final int FLAG_TRUE = FLAGS.define("true");
    protected static final int FLAG_FALSE = FLAGS.define("false");
    protected static final int FLAG_IN_DEBUG_MODE = FLAGS.define("debug");
    protected static final int FLAG_IN_IDLE_STATE = FLAGS.define("idle");
    protected static final int FLAG_IN_LOADING_STATE = FLAGS.define("loading");
    protected static final int FLAG_IN_ERROR_STATE = FLAGS.define("error");
    protected static final int FLAG_IN_PLAYBACK_STATE = FLAGS.define("playback");
    protected static final int FLAG_IS_PLAYING = FLAGS.define("playing");
    protected static final int FLAG_IS_BUFFERING = FLAGS.define("buffering");
    protected static final int FLAG_IS_COMPLETED = FLAGS.define("completed");
    protected static final int FLAG_IS_LIVE = FLAGS.define("live");
    protected static final int FLAG_IS_MBR = FLAGS.define("multi_bitrate");
    protected static final int FLAG_IS_CC_DETECTED = FLAGS.define("has_cc");
    protected static final int FLAG_IS_MULTI_AUDIO = FLAGS.define("multi_audio");
    protected static final int FLAG_IS_FULLSCREEN = FLAGS.define("full");
    protected static final int FLAG_IS_SUPPORT_FULLSCREEN_CONTROLS = FLAGS.define("support_full");
    protected static final int FLAG_IS_LANDSCAPE = FLAGS.define("land");
    protected static final int FLAG_IS_EXPANDED = FLAGS.define("expanded");
    protected static final int FLAG_IS_CONNECTION_ENABLED = FLAGS.define("connection");
    protected static final int FLAG_IN_AD_PLAYING_STATE = FLAGS.define("ad_stitching");

    /**
     * What values handled by mHandler's callback. Each one is removed before it is re-posted, so
     * at most one of each is pending.
     */
    private static final int MSG_HIDE_CONTROL_BAR = 1;
    private static final int MSG_REFRESH_COMPONENTS = 2;

    private BitrateSelector.BitrateFilter mBitrateFilter;

    /**
     * Filled with defaults in initialize, and some of these can then be overridden from XML
     * attributes in initStyleable.
     */
    private boolean mSupportFullscreenControls;
    private boolean mKeepControlBarsWhenMediaConnectionEnabled;
    private int mHideControlBarsDelay;
    private int mUpdatePositionInterval;
    private int mFastForwardRewindOffset;
    /**
     * Current GESTURE_* mask. It is read again while a vertical scroll is running to choose
     * between volume and brightness.
     */
    private int mSupportedGestures;
    private TouchGestureController mMediaGestureDetector;
    private FullScreenSystemUiController mFullScreenSystemUiControlBar;

    private TimeFormatter mMediaTimeFormat;
    private TextsEditor mTextsEditor;
    /**
     * Bit set of FLAG_* values from the latest onUpdateFlags run. Tag rules and the seek state are
     * derived from it.
     */
    private int mCurrentFlags;

    /**
     * mRequestedKeepControlBar is what the caller asked for. mComputedKeepControlBar also counts
     * an open selector and an enabled media connection, and it is the value that blocks
     * hideControlBar.
     */
    private boolean mRequestedKeepControlBar;
    private boolean mComputedKeepControlBar;
    /**
     * True only after showControlBar found at least one effectively visible bar and showed them
     * all.
     */
    protected boolean mShowingControlBar;
    /**
     * Mirrors whether a MSG_HIDE_CONTROL_BAR is pending. setHideControlBarLater ignores calls that
     * do not change it.
     */
    private boolean mHideControlBarLater = false;
    private boolean mSelecting;
    private final ArrayList<ToggleableVisibility> mControlBars = new ArrayList<>();
    /**
     * Single mutable seek model shared by gestures, taps, seek sources and observers. It is
     * updated in place and pushed to every observer after each change.
     */
    private final SeekState mSeekState = new SeekState();
    private final ArrayList<SelectorHolder> mSeekStateObservers = new ArrayList<>();
    private final ArrayList<SelectorController> mSelectors = new ArrayList<>();
    private final ArrayList<DebugInformationReceiver> mDebugRenders = new ArrayList<>();

    private boolean mDebugViewEnabled = false;
    private CommonGesturePopupLayout mGestureVolumePopWindow;
    private CommonGesturePopupLayout mGestureFastSeekPopWindow;
    private CommonGesturePopupLayout mGestureBrightnessPopWindow;

    private RetryListener mOnRetryListener;
    /**
     * Lets the host take over retry(). Without a listener, or when the listener returns false,
     * playback is resumed.
     */
    public interface RetryListener {
        /**
         *
         * @param controller {@link CommonVideoController}
         * @return Whether the retry event is handled or not.
         *         Returning false means the media will be resumed.
         */
        boolean onRetry(CommonVideoController controller);
    }

    /**
     * Installed on the bound VideoView so touches over the video itself reach the same gesture
     * detector as touches on the controller.
     */
    private final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            return mMediaGestureDetector.handleTouchCompat(v, event);
        }
    };

    /**
     * Turns detector callbacks into player actions. The shared ProgressTracker carries the running
     * value of the seek, volume or brightness drag in progress, and each end callback resets it.
     */
    private final TouchGestureController.GestureCallback mOnMediaGestureListener = new TouchGestureController.GestureCallback() {
        private final TouchGestureController.ProgressTracker progressTracker = new TouchGestureController.ProgressTracker();

        // Toggles debug mode, but only when the debug view has been enabled through
        // setDebugViewEnabled.
        @Override
        public void onHideTimeout() {
            if (mDebugViewEnabled){
                CommonVideoController.this.switchDebugMode(!isInDebugMode());
            }
        }

        @Override
        public boolean onSingleTap() {
            if (CommonVideoController.this.mShowingControlBar) {
                CommonVideoController.this.hideControlBar();
            } else {
                CommonVideoController.this.showControlBar();
            }
            return true;
        }

        // Only acts in the playback state. It then re-shows the bars with the usual delayed hide,
        // so the new paused or playing state can be seen.
        @Override
        public boolean onDoubleTap2() {
            if (CommonVideoController.this.isInPlaybackState()) {
                CommonVideoController.this.togglePauseResume();
                CommonVideoController.this.showControlBar();
            }
            return true;
        }

        // The pinch direction is inverted into the full-screen request: false requests full screen
        // and true leaves it.
        @Override
        public boolean onPinch(boolean direction) {
            CommonVideoController.this.setFullScreen(!direction);
            return true;
        }

        // Maps horizontal drag distance to a seek preview. The scale is factor * totalV / width.
        // On a 1000 px wide view a total of 200 px gives 0.1 * 200 / 1000 = 0.02 for VOD, and 0.5
        // * 200 / 1000 = 0.1 for live. The tracker folds this into the seek percent taken at the
        // start.
        @Override
        public void onHorizontalScroll(int state, int deltaVertical, int totalV) {
            if (isInPlaybackState()) {
                int width = CommonVideoController.this.getWidth();
                // A view that has not been laid out has width 0, and skipping it avoids dividing
                // by zero.
                if (width > 0) {
                    float percent;
                    SeekRange seekRange = CommonVideoController.this.getSeekRange();
                    percent = CommonVideoController.this.mSeekState.percent;
                    // live streams use a stronger scroll factor than VOD
                    float v = (isLive() ? 0.5f : 0.1f) * totalV / width;
                    // Offset from the start of the seek range. When no range is known it falls
                    // back to the raw position.
                    long timeFromBeginning = getCurrentPosition() - (seekRange != null ? seekRange.beginTime : 0);
                    progressTracker.update(deltaVertical, percent, v);
                    long currentPosition = (long) (getDuration() * progressTracker.getValue());
                    mGestureFastSeekPopWindow.onTimeGesture(CommonVideoController.this, currentPosition,
                            timeFromBeginning, isLive());
                    // Marks the seek state as seeking with no source and keeps the bars shown
                    // without a hide timer until the drag ends.
                    CommonVideoController.this.trackSeekGroupDragging(null, progressTracker.getValue());
                    CommonVideoController.this.showControlBar(false, true);
                }
            }
        }

        // Commits the seek only if the tracker actually moved. It resets the tracker either way,
        // so the next gesture starts from a fresh percent.
        @Override
        public void onHorizontalEnd(int state) {
            if (progressTracker.isActive()) {
                CommonVideoController.this.finishSeekGroupDragging(progressTracker.getValue());
            }

            progressTracker.reset();
            mGestureFastSeekPopWindow.dismiss();
        }

        // Chooses volume or brightness from the enabled bits and the detector state. With only
        // brightness enabled, brightness always changes. With both enabled, state 1 changes
        // volume, state 3 changes brightness and any other state changes nothing. Whenever the
        // brightness bit is off, the volume branch runs.
        @Override
        public void onVerticalScroll(int state, int deltaVertical, int totalV) {
            int height = getHeight();
            if (height > 0) {
                boolean volumeGestureEnabled = (mSupportedGestures & GESTURE_SCROLL_VERTICAL_VOLUME) != 0;
                boolean brightnessGestureEnabled = (mSupportedGestures & GESTURE_SCROLL_VERTICAL_BRIGHTNESS) != 0;
                if (brightnessGestureEnabled && (!volumeGestureEnabled || state != 1)) {
                    if (!volumeGestureEnabled || state == 3) {
                        ScreenBrightnessManager manager = ScreenBrightnessManager.getInstance();
                        float percent = manager.getBrightness();
                        // The delta and the total are negated, so the value moves opposite to the
                        // reported vertical motion. It is scaled by the view height, so a drag
                        // across the full height changes the value by 1.0.
                        progressTracker.update(-deltaVertical, percent, -totalV * 1f / height);
                        manager.setBrightness(getContext(), progressTracker.getValue());
                        mGestureBrightnessPopWindow.onProgressGesture(CommonVideoController.this, progressTracker.getValue());
                    }
                } else {
                    VolumeManager volumeManager = VolumeManager.getInstance();
                    float percent = volumeManager.getVolumeRatio();
                    progressTracker.update(-deltaVertical, percent, -totalV * 1f / height);
                    volumeManager.setVolumeRatio(progressTracker.getValue(), false);
                    mGestureVolumePopWindow.onProgressGesture(CommonVideoController.this, progressTracker.getValue());
                }
            }
        }

        // Resets the tracker and dismisses both vertical popups, because either one may have been
        // shown.
        @Override
        public void onVerticalEnd(int state) {
            progressTracker.reset();
            mGestureVolumePopWindow.dismiss();
            mGestureBrightnessPopWindow.dismiss();
        }
    };

    /**
     * Maps provider states onto the shared seek state. State 0 commits a seek at the given
     * percent, states 1 and 2 update the dragging preview and record the source, and any other
     * state is ignored.
     */
    private final SeekStateSource.SeekStateChangeListener mOnSeekStateChangeListener = new SeekStateSource.SeekStateChangeListener() {
        @Override
        public void onSeekStateChanged(SeekStateSource source, int state) {
            float percent = source.getPercent();
            switch (state) {
                case 0:
                    finishSeekGroupDragging(percent);
                    break;
                case 1:
                case 2:
                    trackSeekGroupDragging(source, percent);
                    break;
            }
        }
    };

    /**
     * Opening or closing a selector recomputes the keep flag from the last requested value, so the
     * bars stay up while a selector is shown.
     */
    private final SelectorController.SelectorChangeListener mOnSelectorChangeListener = new SelectorController.SelectorChangeListener() {
        @Override
        public void onSelectorShown(SelectorController selector) {
            mSelecting = true;
            setKeepControlBar(mRequestedKeepControlBar);
        }

        @Override
        public void onSelectorDismissed(SelectorController selector) {
            mSelecting = false;
            setKeepControlBar(mRequestedKeepControlBar);
        }
    };

    private final BitrateSelector.BitrateChangeListener mOnBitrateChangeListener = new BitrateSelector.BitrateChangeListener() {
        @Override
        public void onBitrateChanged(IdBitrate idBitrate) {
            switchBitrate(idBitrate);
        }
    };

    private final ClosedCaptionSelector.ClosedCaptionListener mOnClosedCaptionChangeListener = new ClosedCaptionSelector.ClosedCaptionListener() {
        @Override
        public void onCaptionSelected(int language) {
            switchClosedCaption(language);
        }
    };

    private final AudioStreamSelector.AudioStreamChangeListener mOnAudioStreamChangeListener = new AudioStreamSelector.AudioStreamChangeListener() {
        @Override
        public void onAudioStreamChanged(IdLanguage idLanguage) {
            switchAudioStream(idLanguage);
        }
    };

    /**
     * Runs the debug refresh. It returns -1 when updates are not possible, and otherwise pushes
     * the same debug string to every receiver and asks for the next run after 1000.
     */
    private final PeriodicTask mDebugTimer = new PeriodicTask() {
        @Override
        protected long getNextDelay() {
            if (!canUpdateDebugRenders()) {
                return -1;
            }
            String information = getDebugInformation();
            for (DebugInformationReceiver renders : mDebugRenders) {
                renders.setDebugInformation(information);
            }
            return 1000;
        }
    };

    /**
     * Gathers repeated forward and rewind taps into one seek. onTapStart captures the position
     * relative to the seek range, onTapPosition adds each offset and previews it, and
     * onTapConfirmed commits the result.
     */
    private final TapGestureDetector mFRMultiClickDetector = new TapGestureDetector() {
        private boolean seekActive;
        private long seekPosition;
        private long seekDuration;

        @Override
        protected void onTapStart() {
            boolean active = false;
            if (isInPlaybackState()) {
                SeekRange seekRange = getSeekRange();
                if (seekRange != null) {
                    long duration = seekRange.endTime - seekRange.beginTime;
                    // Only a positive range length enables tap seeking. This also keeps the later
                    // percent division from dividing by zero.
                    if (duration > 0) {
                        active = true;
                        seekPosition = getCurrentPosition() - seekRange.beginTime;
                        seekDuration = duration;
                    }
                }
            }
            seekActive = active;
        }

        @Override
        protected void onTapPosition(int position) {
            if (seekActive) {
                // Clamped to [0, seekDuration]. For example, with a duration of 600000 and a
                // position of 595000, a +10000 tap gives 600000, so the percent is 1.0.
                seekPosition = Math.min(Math.max(seekPosition + position, 0), seekDuration);
                float percent = (float) seekPosition / seekDuration;
                trackSeekGroupDragging(null, percent);
            }
        }

        @Override
        protected void onTapConfirmed() {
            // The flag is cleared first, so a second confirm cannot seek again. seekPosition and
            // seekDuration are still valid for the percent below.
            if (seekActive) {
                // #onTapCancelled() will reset the seekActive flag.
                onTapCancelled();

                float percent = (float) seekPosition / seekDuration;
                finishSeekGroupDragging(percent);
            }
        }

        @Override
        protected void onTapCancelled() {
            seekActive = false;
        }
    };

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickBoundView(v);
        }
    };


    /**
     * Runs the delayed hide and the coalesced refresh on the thread that created the controller.
     * Unknown what values are reported as not handled.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean handled = true;
            switch (msg.what) {
                case MSG_HIDE_CONTROL_BAR:
                    hideControlBar();
                    break;
                case MSG_REFRESH_COMPONENTS:
                    refreshComponents();
                    break;
                default:
                    handled = false;
            }
            return handled;
        }
    });

    private String mViewTagsLabel;
    private SparseArray<String> mBuiltInTags = new SparseArray<>();

    /**
     * Each constructor calls initialize after super. Only the constructors that receive attributes
     * can read XML overrides.
     */
    public CommonVideoController(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CommonVideoController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    /**
     * The order matters. Defaults come first so initStyleable can override them, the detector must
     * exist before setSupportedGestures configures it, and the internal hierarchy listener goes
     * through super because this class overrides setOnHierarchyChangeListener to store client
     * listeners separately.
     */
    @SuppressLint("InflateParams")
    private void initialize(Context context, AttributeSet attrs) {
        VolumeManager.init(context);
        ScreenBrightnessManager.initialize(context, false);

        mSupportFullscreenControls = true;
        mKeepControlBarsWhenMediaConnectionEnabled = true;
        mHideControlBarsDelay = DEFAULT_HIDE_CONTROL_BARS_DELAY;
        mUpdatePositionInterval = 500;
        mFastForwardRewindOffset = DEFAULT_FAST_FORWARD_REWIND_OFFSET;
        mSupportedGestures = GESTURE_ALL;

        initStyleable(context, attrs);

        CommonGesturePopupLayout.CheckableGestureStrategy strategy
                = new CommonGesturePopupLayout.CheckableGestureStrategy();

        mGestureVolumePopWindow = (CommonGesturePopupLayout) CommonPopupLayout
                .inflate(context, R.layout.m_gesture_popup_volume);
        mGestureVolumePopWindow.setGestureStrategy(strategy);

        mGestureBrightnessPopWindow = (CommonGesturePopupLayout) CommonPopupLayout
                .inflate(context, R.layout.m_gesture_popup_brightness);

        mGestureFastSeekPopWindow = (CommonGesturePopupLayout) CommonPopupLayout
                .inflate(context, R.layout.m_gesture_popup_fast_seek);
        mGestureFastSeekPopWindow.setGestureStrategy(strategy);

        mMediaGestureDetector = new TouchGestureController(context);
        mMediaGestureDetector.setCallback(mOnMediaGestureListener);
        setSupportedGestures(mSupportedGestures);

        super.setOnHierarchyChangeListener(mOnHierarchyChangeListener);
    }

    /**
     * Missing attributes keep the defaults already set. A tags-config resource is loaded only when
     * present, and the cache attribute picks load mode 2 over mode 1.
     */
    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs,
                    R.styleable.M_CommonVideoController, 0, 0);

            mHideControlBarsDelay = array.getInt(R.styleable
                    .M_CommonVideoController_m_hideControlBarsDelay, mHideControlBarsDelay);
            mUpdatePositionInterval = array.getInt(R.styleable
                    .M_CommonVideoController_m_updatePositionInterval, mUpdatePositionInterval);
            mFastForwardRewindOffset = array.getInt(R.styleable
                    .M_CommonVideoController_m_fastForwardRewindOffset, mFastForwardRewindOffset);
            mSupportedGestures = array.getInt(R.styleable.
                    M_CommonVideoController_m_supportedGestures, mSupportedGestures);

            int resId = array.getResourceId(R.styleable.M_CommonVideoController_m_tagsConfig, -1);
            if (resId != -1) {
                boolean cache = array.getBoolean(R
                        .styleable.M_CommonVideoController_m_cacheTagsConfig, false);
                initTags(context, resId, cache ? 2 : 1);
            }

            array.recycle();
        }
    }

    /**
     * A null parser leaves the existing label and built-in tags untouched.
     */
    private void initTags(Context context, int tagsResId, int loadMode) {
        ViewTagsParser parser = ViewTagsParser.load(context, tagsResId, loadMode);
        if (parser != null) {
            mViewTagsLabel = parser.getTagsLabel();
            mBuiltInTags = parser.getTags();
        }
    }

    /**
     * Runs once XML children are inflated. Refreshing here gives the inflated views their initial
     * flag-driven state.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setupControllerBackground();
        refreshComponents();
    }

    /**
     * Looks up the ids and the logo drawable by name in the app package at runtime, where 0 means
     * not found. With no logo drawable the progress stub is inflated, and otherwise the logo stub
     * is inflated and given that drawable.
     */
    private void setupControllerBackground() {
        Resources resources = getContext().getResources();
        String packageName = getContext().getPackageName();

        int stubLogoId = resources.getIdentifier("m_background_panel_logo_stub", "id", packageName);
        int stubProgressId = resources.getIdentifier("m_background_panel_progress_stub", "id", packageName);
        int logoId = resources.getIdentifier("m_logo", "drawable", packageName);
        ViewStub stubLogo = null, stubProgress = null;

        if (stubLogoId > 0) {
            stubLogo = (ViewStub) findViewById(stubLogoId);
        }
        if (stubProgressId > 0) {
            stubProgress = (ViewStub) findViewById(R.id.m_background_panel_progress_stub);
        }

        if (logoId == 0) {
            if (stubProgress != null) {
                stubProgress.inflate();
            }
        } else {
            if (stubLogo != null) {
                stubLogo.inflate();

                ImageView logoImage = (ImageView) findViewById(R.id.m_logo);
                logoImage.setImageResource(logoId);
            }
        }
    }

    /**
     * Synchronous refresh. It cancels any pending posted refresh, because this call already covers
     * it.
     */
    public void refreshComponents() {
        mHandler.removeMessages(MSG_REFRESH_COMPONENTS);
        onRefreshComponents();
    }

    /**
     * Replaces any pending refresh message with one new one, so bursts of callbacks lead to a
     * single refresh on the next handler turn.
     */
    public void postRefreshComponents() {
        Handler handler = mHandler;
        handler.removeMessages(MSG_REFRESH_COMPONENTS);
        handler.sendEmptyMessage(MSG_REFRESH_COMPONENTS);
    }

    public static CommonVideoController find(Activity activity) {
        if (activity != null) {
            return find(activity.getWindow().getDecorView());
        }
        return null;
    }

    /**
     * Depth-first, pre-order search that returns the first controller it meets. The root itself is
     * checked before its children, and a null root or no match gives null.
     */
    public static CommonVideoController find(View root) {
        if (root != null) {
            if (root instanceof CommonVideoController) {
                return (CommonVideoController) root;
            }

            if (root instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) root;
                int count = group.getChildCount();
                for (int i = 0; i < count; i++) {
                    CommonVideoController controller = find(group.getChildAt(i));
                    if (controller != null) {
                        return controller;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Applies the filter to every BitrateSelector registered at the time of the call.
     */
    public void setBitrateFilter(BitrateSelector.BitrateFilter filter) {
        mBitrateFilter = filter;

        for (SelectorController selector : mSelectors) {
            if (selector instanceof BitrateSelector) {
                ((BitrateSelector) selector).setBitrateFilter(filter);
            }
        }
    }

    public void setSupportFullScreenControls(boolean supported) {
        if (mSupportFullscreenControls != supported) {
            mSupportFullscreenControls = supported;
            refreshComponents();
        }
    }

    /**
     * Changing this policy recomputes the keep flag at once, because an enabled media connection
     * may start or stop holding the bars open.
     */
    public void setKeepControlBarsWhenMediaConnectionEnabled(
            boolean keepControlBarsWhenMediaConnectionEnabled) {
        if (mKeepControlBarsWhenMediaConnectionEnabled != keepControlBarsWhenMediaConnectionEnabled) {
            mKeepControlBarsWhenMediaConnectionEnabled = keepControlBarsWhenMediaConnectionEnabled;
            setKeepControlBar(mRequestedKeepControlBar);
        }
    }

    /**
     * Only positive offsets are accepted. Zero or negative values throw IllegalArgumentException
     * and the previous offset stays.
     */
    public void setFastForwardRewindOffset(int offset) {
        if (offset <= 0) {
            throw new IllegalArgumentException("Offset must greater than 0.");
        }
        mFastForwardRewindOffset = offset;
    }

    /**
     * Pushes the mask into the detector. Vertical scrolling stays on when either the volume bit or
     * the brightness bit is set, and the choice between them is made per scroll in
     * onVerticalScroll.
     */
    public void setSupportedGestures(int supportedGestures) {
        mSupportedGestures = supportedGestures;

        TouchGestureController controller = mMediaGestureDetector;
        controller.setTapEnabled((supportedGestures & GESTURE_DOUBLE_CLICK_PAUSE) != 0);
        controller.setPinchEnabled((supportedGestures & GESTURE_PINCH_FULL_SCREEN) != 0);
        controller.setHorizontalEnabled((supportedGestures & GESTURE_SCROLL_HORIZONTAL_SEEK) != 0);
        controller.setVerticalEnabled((supportedGestures & GESTURE_SCROLL_VERTICAL_VOLUME) != 0 ||
                (supportedGestures & GESTURE_SCROLL_VERTICAL_BRIGHTNESS) != 0);
    }

    public void addSupportedGestures(int gestures) {
        setSupportedGestures(mSupportedGestures | gestures);
    }

    public void removeSupportedGestures(int gestures) {
        setSupportedGestures(mSupportedGestures & ~gestures);
    }

    public void setTimeFormat(TimeFormatter formatter) {
        if (formatter == null) {
            throw new NullPointerException("Format must not be null.");
        }
        mMediaTimeFormat = formatter;
    }

    /**
     * Created lazily, so a default TimeTextFormatter exists even if setTimeFormat is never called.
     * updateSeekState relies on this.
     */
    public TimeFormatter getTimeFormat() {
        if (mMediaTimeFormat == null) {
            mMediaTimeFormat = new TimeTextFormatter();
        }
        return mMediaTimeFormat;
    }

    /**
     * State 2 is the one onUpdateFlags maps to the loading flag.
     */
    public void showLoading() {
        setControllerState(2);
    }

    /**
     * editTexts() returns the editor in editing mode. commit() pushes the text to views bound to
     * the loading key before the state change triggers a refresh.
     */
    public void showLoading(CharSequence text) {
        TextsEditor editor = editTexts().setLoadingText(text);
        editor.commit();
        showLoading();
    }

    /**
     * State 1 is the one onUpdateFlags maps to the idle flag.
     */
    public void showMessage() {
        setControllerState(1);
    }

    public void showMessage(CharSequence text) {
        TextsEditor editor = editTexts().setMessageText(text);
        editor.commit();
        showMessage();
    }


    public void setDebugViewEnabled(boolean enabled) {
        mDebugViewEnabled = enabled;
    }

    /**
     * Always returns true, so the controller consumes every touch sequence it receives. While the
     * bars are shown, a down or move cancels the pending auto-hide and an up or cancel re-arms it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //update related properties for gesture detector
        mMediaGestureDetector.updateOverlay(this, ev);
        if (mShowingControlBar) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE: {
                    setHideControlBarLater(false);
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    setHideControlBarLater(true);
                    break;
                }
            }
        }

        super.dispatchTouchEvent(ev);

        return true;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        return mMediaGestureDetector.handleTouch(this, event);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onBindVideoView(VideoView videoView) {
        super.onBindVideoView(videoView);

        videoView.setOnTouchListener(mOnTouchListener);
    }

    /**
     * Detaches the touch listener attached in onBindVideoView before delegating to super.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onUnbindVideoView() {
        if (mVideoView != null) {
            mVideoView.setOnTouchListener(null);
        }
        super.onUnbindVideoView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshComponents();
    }

    @Override
    protected void onPause() {
        super.onPause();
        refreshComponents();
    }

    @Override
    protected void onSeek(long position) {
        super.onSeek(position);
        refreshComponents();
    }

    @Override
    protected void onSeekLive() {
        super.onSeekLive();
        refreshComponents();
    }

    @Override
    protected void onSeekCompleted() {
        super.onSeekCompleted();
        refreshComponents();
    }

    @Override
    protected void onCompletion() {
        super.onCompletion();
        refreshComponents();
    }

    /**
     * Clears every registered selector so no stale bitrate, caption or audio choices remain.
     */
    @Override
    protected void onReset(boolean all) {
        super.onReset(all);

        for (SelectorController selector : mSelectors) {
            selector.reset();
        }
    }

    /**
     * Only the seek state follows position updates. A full refresh is not done here.
     */
    @Override
    protected void onPositionUpdate(long positionMs) {
        updateSeekState(positionMs);
    }

    /**
     * Hands the new bitrate list to each BitrateSelector, then posts a refresh so the
     * multi-bitrate flag and its tag rules catch up.
     */
    @Override
    protected void onBitrateLoaded(List<IdBitrate> bitrates, int selected) {
        super.onBitrateLoaded(bitrates, selected);

        for (SelectorController selector : mSelectors) {
            if (selector instanceof BitrateSelector) {
                ((BitrateSelector) selector).setBitrates(bitrates, selected);
            }
        }

        postRefreshComponents();
    }

    @Override
    protected void onAudioStreamLoaded(List<IdLanguage> streams, int selected) {
        super.onAudioStreamLoaded(streams, selected);

        for (SelectorController selector : mSelectors) {
            if (selector instanceof AudioStreamSelector) {
                ((AudioStreamSelector) selector).setAudioStreams(streams, selected);
            }
        }

        postRefreshComponents();
    }

    @Override
    protected void onClosedCaptionDetected(int selected) {
        super.onClosedCaptionDetected(selected);

        for (SelectorController selector : mSelectors) {
            if (selector instanceof ClosedCaptionSelector) {
                ((ClosedCaptionSelector) selector).enable(selected);
            }
        }

        postRefreshComponents();
    }

    @Override
    protected void onClosedCaptionSwitched(int selected) {
        super.onClosedCaptionSwitched(selected);

        for (SelectorController selector : mSelectors) {
            if (selector instanceof ClosedCaptionSelector) {
                ((ClosedCaptionSelector) selector).select(selected);
            }
        }
    }

    /**
     * Refreshes so debug-only tag rules apply, and starts the timer when debug mode turns on. The
     * timer decides for itself when it can keep running.
     */
    @Override
    protected void onDebugModeChanged(boolean enabled) {
        super.onDebugModeChanged(enabled);
        refreshComponents();
        if (enabled){
            startUpdateDebugRenders();
        }
    }

    @Override
    protected void onBufferStateChanged(boolean buffering) {
        super.onBufferStateChanged(buffering);
        refreshComponents();
    }

    /**
     * The keep flag depends on isMediaConnectionEnabled, so it is recomputed before the refresh.
     */
    @Override
    protected void onConnectionChanged(PlayerPlugin plugin, boolean connected) {
        super.onConnectionChanged(plugin, connected);
        setKeepControlBar(mRequestedKeepControlBar);
        refreshComponents();
    }

    @Override
    protected void onConnectionStatusUpdated() {
        super.onConnectionStatusUpdated();
        refreshComponents();
    }

    @Override
    protected void onFullScreenChanged(boolean fullScreen) {
        super.onFullScreenChanged(fullScreen);
        refreshComponents();
    }

    /**
     * Creates the system UI bar once and registers it as a control bar. Later enable calls only
     * mark it supported again.
     */
    @Override
    protected void onFullScreenSystemUiEnabled() {
        super.onFullScreenSystemUiEnabled();

        if (mFullScreenSystemUiControlBar == null) {
            FullScreenSystemUiController controller = new FullScreenSystemUiController(this);
            controller.setSupported(true);
            addControlBar(controller);
            mFullScreenSystemUiControlBar = controller;
        } else {
            mFullScreenSystemUiControlBar.setSupported(true);
        }
    }

    @Override
    protected void onFullScreenSystemUiDisabled() {
        super.onFullScreenSystemUiDisabled();

        if (mFullScreenSystemUiControlBar != null) {
            mFullScreenSystemUiControlBar.setSupported(false);
        }
    }

    @Override
    protected void onFullScreenSystemUiShown() {
        super.onFullScreenSystemUiShown();
        showControlBar();
    }

    @Override
    protected void onControllerStateChanged(int state) {
        super.onControllerStateChanged(state);
        refreshComponents();
    }

    @Override
    protected void onScreenOrientationChanged(boolean landscape) {
        super.onScreenOrientationChanged(landscape);
        refreshComponents();
    }

    /**
     * Hides the bars once the ad starts. showControlBar refuses to show them while the ad plays.
     */
    @Override
    protected void onAdStitchingStart(NamedValue namedValue) {
        super.onAdStitchingStart(namedValue);
        postRefreshComponents();
        hideControlBar();
    }

    @Override
    protected void onAdStitchingEnd() {
        super.onAdStitchingEnd();
        postRefreshComponents();
    }

    /**
     * Hook for views wired through bindOnClickListener. It does nothing here and is meant for
     * subclasses.
     */
    protected void onClickBoundView(View view) {

    }

    /**
     * Rebuilds the flag mask from zero, then reapplies only the tag rules whose flags changed. On
     * the first refresh FLAG_INITIALIZED goes from 0 to 1, changedFlags becomes -1 and every rule
     * is applied.
     */
    protected void onRefreshComponents() {
        int oldFlags = mCurrentFlags;
        mCurrentFlags = 0;
        // updating changed flags before applying properties
        onUpdateFlags();
        int currentFlags = mCurrentFlags;
        int changedFlags = oldFlags ^ currentFlags;
        if ((changedFlags & FLAG_INITIALIZED) != 0) {
            changedFlags = -1;
        }
        if (changedFlags != 0) {
            for (Map.Entry<View, TagProperties> entry : mTagProperties.entrySet()) {
                View view = entry.getKey();
                entry.getValue().apply(view, currentFlags, changedFlags);
            }
        }

        // Copies the flags that the seek model needs before recomputing it, so updateSeekState
        // reads the state from this refresh.
        SeekState seekState = mSeekState;
        seekState.inPlayback = getFlags(FLAG_IN_PLAYBACK_STATE);
        seekState.completed = getFlags(FLAG_IS_COMPLETED);
        seekState.live = getFlags(FLAG_IS_LIVE);
        updateSeekState(getCurrentPosition());
    }

    /**
     * A new bar is put into the controller's current shown or hidden state at once, so it never
     * differs from the others.
     */
    public void addControlBar(ToggleableVisibility controlBar) {
        if (controlBar != null) {
            mControlBars.add(controlBar);
            if (!mShowingControlBar) {
                controlBar.hide(true);
            } else {
                controlBar.show(true);
            }
        }
    }

    public void removeControlBar(ToggleableVisibility controlBar) {
        if (controlBar != null) {
            mControlBars.remove(controlBar);
        }
    }

    public List<ToggleableVisibility> getControlBars() {
        return mControlBars;
    }

    /**
     * Keep holds when it is requested, when a selector is open, or when the connection policy
     * applies. For example, requested false with a selector open still keeps the bars. When keep
     * ends, shown bars get a delayed hide instead of an immediate one.
     */
    public void setKeepControlBar(boolean keepControlBar) {
        mRequestedKeepControlBar = keepControlBar;
        mComputedKeepControlBar = keepControlBar || mSelecting
                || (mKeepControlBarsWhenMediaConnectionEnabled && isMediaConnectionEnabled());
        if (mComputedKeepControlBar) {
            showControlBar(false, true);
        } else if (mShowingControlBar) {
            setHideControlBarLater(true);
        }
    }

    public void showControlBar() {
        showControlBar(true, true);
    }

    /**
     * Does nothing while the bars are shown or an ad is playing. The bars are marked shown only if
     * at least one reports itself effectively visible, and then all of them are shown together.
     */
    protected void showControlBar(boolean hideLater, boolean animate) {
        setHideControlBarLater(hideLater);

        if (!mShowingControlBar && !isAdStitchingPlaying()) {
            showFromVideoView();

            boolean visible = false;
            for (ToggleableVisibility controlBar : mControlBars) {
                if (controlBar.isEffectivelyVisible()) {
                    visible = true;
                    break;
                }
            }

            if (visible) {
                mShowingControlBar = true;
                for (ToggleableVisibility controlBar : mControlBars) {
                    controlBar.show(animate);
                }
            }
        }
    }

    public void hideControlBar() {
        hideControlBar(true);
    }

    /**
     * The hide timer is cleared first, so a pending message cannot fire after this call. The bars
     * stay up while the computed keep flag holds.
     */
    protected void hideControlBar(boolean animate) {
        setHideControlBarLater(false);
        if (mShowingControlBar && !mComputedKeepControlBar) {
            mShowingControlBar = false;
            for (ToggleableVisibility controlBar : mControlBars) {
                controlBar.hide(animate);
            }
        }
    }

    /**
     * True only when no direct child is VISIBLE. With no children at all it returns true.
     */
    protected boolean canHideController() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (getChildAt(i).getVisibility() == VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only a change does anything. It removes any pending hide, and when enabling it posts a new
     * hide after mHideControlBarsDelay. With a delay of 0 or less no hide is posted.
     */
    protected void setHideControlBarLater(boolean flag) {
        if (mHideControlBarLater != flag) {
            mHideControlBarLater = flag;
            Handler handler = mHandler;
            handler.removeMessages(MSG_HIDE_CONTROL_BAR);
            if (flag && mHideControlBarsDelay > 0) {
                handler.sendMessageDelayed(handler.obtainMessage(MSG_HIDE_CONTROL_BAR), mHideControlBarsDelay);
            }
        }
    }

    /**
     * The observer receives the current state right away, then every later change.
     */
    public void addSeekStateObserver(SelectorHolder selector) {
        if (selector != null) {
            selector.updateState(mSeekState);
            mSeekStateObservers.add(selector);
        }
    }

    public void removeSeekStateObserver(SelectorHolder selector) {
        if (selector != null) {
            mSeekStateObservers.remove(selector);
        }
    }

    /**
     * Each provider holds a single listener, so removal clears it by setting null.
     */
    public void addSeekStateProvider(SeekStateSource provider) {
        if (provider != null) {
            provider.setOnSeekStateChangeListener(mOnSeekStateChangeListener);
        }
    }

    public void removeSeekStateProvider(SeekStateSource provider) {
        if (provider != null) {
            provider.setOnSeekStateChangeListener(null);
        }
    }

    public void notifySeekStateChanged() {
        SeekState state = mSeekState;
        for (SelectorHolder selector : mSeekStateObservers) {
            selector.updateState(state);
        }
    }

    /**
     * Fills the shared SeekState and notifies observers. Outside playback all three texts are
     * blank. With a positive range length it computes percent and texts for live or VOD. With no
     * positive range length the state is marked not seekable and pinned at 100%.
     */
    private void updateSeekState(long position) {
        TimeFormatter format = getTimeFormat();
        SeekState state = mSeekState;
        if (!state.inPlayback) {
            CharSequence text = format.formatEmpty();
            state.leftText = text;
            state.centerText = text;
            state.rightText = text;
            notifySeekStateChanged();
        } else {
            SeekRange seekRange = getSeekRange();
            boolean live = state.live;
            long beginTime = seekRange != null ? seekRange.beginTime : 0;
            long endTime = seekRange != null ? seekRange.endTime : 0;
            state.beginTime = beginTime;
            state.endTime = endTime;

            long duration = endTime - beginTime;
            state.duration = duration;
            if (duration > 0) {
                state.seekable = true;

                state.leftText = format.formatTime(duration, live);
                float percent;
                CharSequence rightText;
                if (!state.completed) {
                    // For live the percent is measured back from the live edge. With begin 0, end
                    // 600000 and position 540000 the offset is -60000, so the percent is 1 - 0.1 =
                    // 0.9.
                    if (live) {
                        long curOffset = position - endTime;
                        percent = 1 + (float) curOffset / duration;
                        rightText = format.formatTimeRemaining(curOffset, true);
                    } else {
                        // For VOD the percent is measured from the range start. With begin 0, end
                        // 600000 and position 150000 it is 0.25.
                        long curPosition = position - beginTime;
                        percent = (float) curPosition / duration;
                        rightText = format.formatTimeRemaining(curPosition, false);
                    }
                } else {
                    position = endTime;
                    percent = 1;
                    rightText = format.formatTimeRemaining(live ? 0 : duration, live);
                }

                long targetPosition = position;
                CharSequence centerText = rightText;
                long targetOffset = live ? position - endTime : position - beginTime;

                state.currentPosition = position;
                state.currentOffset = targetOffset;
                state.rightText = rightText;

                // While dragging, the dragged percent drives the target and the center text, and
                // the current percent is left alone. With percent 0.5 and duration 600000, time is
                // 300000, the live offset is -300000 and the target is begin + 300000.
                if (state.seeking) {
                    long time = (long) (state.percent * duration);

                    targetOffset = live ? time - duration : time;
                    targetPosition = beginTime + time;
                    centerText = format.formatTimeRemaining(targetOffset, live);
                } else {
                    state.percent = percent;
                }

                state.targetPosition = targetPosition;
                state.targetOffset = targetOffset;
                state.centerText = centerText;
                notifySeekStateChanged();
            } else {
                long offset = position - beginTime;
                state.seekable = false;
                state.currentPosition = position;
                state.targetPosition = position;
                state.currentOffset = offset;
                state.targetOffset = offset;
                state.percent = 1;
                state.maxPercent = 1;
                state.leftText = format.formatTime(duration, live);

                CharSequence text;
                // checkExtraFeatures(1) decides whether a non-seekable stream shows its elapsed
                // offset or a blank.
                if (checkExtraFeatures(1)) {
                    text = format.formatTimeRemaining(offset, false);
                } else {
                    text = format.formatEmpty();
                }
                state.rightText = text;
                state.centerText = text;
                notifySeekStateChanged();
            }
        }
    }

    /**
     * Puts the shared state into the seeking state and refreshes the preview. A null source marks
     * a drag that comes from a gesture or a tap.
     */
    public void trackSeekGroupDragging(SeekStateSource source, float percent) {
        SeekState state = mSeekState;
        state.percent = percent;
        state.seeking = true;
        state.source = source;

        updateSeekState(getCurrentPosition());
    }

    /**
     * Seeking is cleared before seekTo, so the refresh reflects the real position. The seek goes
     * to begin + duration * percent; for example, begin 0, duration 600000 and percent 0.25 give
     * 150000. With no seek range nothing more happens.
     */
    public void finishSeekGroupDragging(float percent) {
        SeekState state = mSeekState;
        state.percent = percent;
        state.seeking = false;
        state.source = null;

        SeekRange range = getSeekRange();
        if (range != null) {
            long position = range.beginTime;
            long duration = range.endTime - position;
            if (duration > 0) {
                position += (long) (duration * percent);
                seekTo(position);
            }

            updateSeekState(getCurrentPosition());
        }
    }

    /**
     * A selector may implement several selector types, so each matching listener is attached. The
     * generic listener tracks whether a selector is shown.
     */
    public void addSelector(SelectorController selector) {
        if (selector != null) {
            selector.setOnSelectorChangeListener(mOnSelectorChangeListener);

            if (selector instanceof BitrateSelector) {
                ((BitrateSelector) selector).setOnBitrateChangeListener(mOnBitrateChangeListener);
            }
            if (selector instanceof ClosedCaptionSelector) {
                ((ClosedCaptionSelector) selector).setOnClosedCaptionChangeListener(mOnClosedCaptionChangeListener);
            }
            if (selector instanceof AudioStreamSelector) {
                ((AudioStreamSelector) selector).setOnAudioStreamChangeListener(mOnAudioStreamChangeListener);
            }

            mSelectors.add(selector);
        }
    }

    /**
     * Detaches exactly the listeners addSelector attached, so a removed selector no longer drives
     * the controller.
     */
    public void removeSelector(SelectorController selector) {
        if (selector != null) {
            // remove listeners
            selector.setOnSelectorChangeListener(null);
            if (selector instanceof BitrateSelector) {
                ((BitrateSelector) selector).setOnBitrateChangeListener(null);
            }
            if (selector instanceof ClosedCaptionSelector) {
                ((ClosedCaptionSelector) selector).setOnClosedCaptionChangeListener(null);
            }
            if (selector instanceof AudioStreamSelector) {
                ((AudioStreamSelector) selector).setOnAudioStreamChangeListener(null);
            }

            mSelectors.remove(selector);
        }
    }

    /**
     * Adding a receiver can be what makes debug updates possible, so the timer is started if all
     * conditions hold.
     */
    public void addDebugRender(DebugInformationReceiver renders) {
        if (renders != null) {
            mDebugRenders.add(renders);
            startUpdateDebugRenders();
        }
    }

    public void removeDebugRender(DebugInformationReceiver render) {
        if (render != null) {
            mDebugRenders.remove(render);
        }
    }

    /**
     * The isRunning check keeps a second start from running two timers.
     */
    private void startUpdateDebugRenders() {
        if (canUpdateDebugRenders() && !mDebugTimer.isRunning()) {
            mDebugTimer.start();
        }
    }

    /**
     * Needs the debug view enabled, debug mode on and at least one receiver.
     */
    private boolean canUpdateDebugRenders() {
        return mDebugViewEnabled && isInDebugMode() && !mDebugRenders.isEmpty();
    }

    public void togglePauseResume() {
        if (isPlaying()) {
            pauseMedia();
        } else {
            resumeMedia();
        }
    }

    public void toggleFullscreen() {
        setFullScreen(!isFullScreen());
    }

    /**
     * Returns whether it left full screen, so the caller knows whether the back action was
     * consumed.
     */
    public boolean back() {
        boolean fullScreen = isFullScreen();

        if (fullScreen) {
            setFullScreen(false);
        }

        return fullScreen;
    }

    public void retry() {
        RetryListener listener = mOnRetryListener;
        if (listener == null || !listener.onRetry(this)) {
            resumeMedia();
        }
    }

    public void rewind() {
        mFRMultiClickDetector.onTap(-mFastForwardRewindOffset);
    }

    public void forward() {
        mFRMultiClickDetector.onTap(mFastForwardRewindOffset);
    }

    /**
     * Routes clicks to onClickBoundView. A null view is ignored.
     */
    protected final void bindOnClickListener(View v) {
        if (v != null) {
            v.setOnClickListener(mOnClickListener);
        }
    }

    /**
     * Creates the map lazily, because initTags may have replaced it with whatever the parser
     * returned.
     */
    protected final void addBuiltInTag(int viewId, String tag) {
        SparseArray<String> builtInTags = mBuiltInTags;
        if (builtInTags == null) {
            builtInTags = new SparseArray<>();
            mBuiltInTags = builtInTags;
        }
        builtInTags.put(viewId, tag);
    }

    /**
     * Views without an id, or a missing map, give null, which applyTags receives as the tag value.
     */
    protected final String getBuiltInTag(int viewId) {
        SparseArray<String> builtInTags;
        return viewId != View.NO_ID && (builtInTags = mBuiltInTags) != null
                ? builtInTags.get(viewId) : null;
    }

    private ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener_Stub;

    /**
     * Stores the client listener instead of installing it. The internal listener installed in
     * initialize stays active and forwards each event after scanning the child.
     */
    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        mOnHierarchyChangeListener_Stub = listener;
    }

    private ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener = new ViewGroup.OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View child) {
            mHierarchyScanner.onChildViewAdded(parent, child);
            if (mOnHierarchyChangeListener_Stub != null) {
                mOnHierarchyChangeListener_Stub.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            mHierarchyScanner.onChildViewRemoved(parent, child);
            if (mOnHierarchyChangeListener_Stub != null) {
                mOnHierarchyChangeListener_Stub.onChildViewRemoved(parent, child);
            }
        }
    };

    /**
     * Registers each added child by every interface it implements, then applies its built-in tag
     * first and the tag found under mViewTagsLabel second. Removing a child undoes the
     * registrations and the bindings.
     */
    private final RecursiveHierarchyListener mHierarchyScanner = new RecursiveHierarchyListener() {
        @Override
        public void onChildAdded(View child) {
            if (child instanceof ToggleableVisibility) {
                addControlBar((ToggleableVisibility) child);
            }
            if (child instanceof SelectorController) {
                addSelector((SelectorController) child);
            }
            if (child instanceof SelectorHolder) {
                addSeekStateObserver((SelectorHolder) child);
            }
            if (child instanceof SeekStateSource) {
                addSeekStateProvider((SeekStateSource) child);
            }
            if (child instanceof DebugInformationReceiver) {
                addDebugRender((DebugInformationReceiver) child);
            }

            // apply tags
            TagParser.applyTags(child, getBuiltInTag(child.getId()), mTagsCallback);
            TagParser.applyTags(child, TagParser.findTagValue(child, mViewTagsLabel), mTagsCallback);

            // Views added after the first refresh would miss their rules until some flag changed,
            // so their properties are applied once with changedFlags -1.
            if (getFlags(FLAG_INITIALIZED)) {
                // apply data-bound properties
                TagProperties properties = getTagProperties(child);
                if (properties != null) {
                    properties.apply(child, mCurrentFlags, -1);
                }
            }
        }

        @Override
        public void onChildRemoved(View child) {
            if (child instanceof ToggleableVisibility) {
                removeControlBar((ToggleableVisibility) child);
            }
            if (child instanceof SelectorController) {
                removeSelector((SelectorController) child);
            }
            if (child instanceof SelectorHolder) {
                removeSeekStateObserver((SelectorHolder) child);
            }
            if (child instanceof SeekStateSource) {
                removeSeekStateProvider((SeekStateSource) child);
            }
            if (child instanceof DebugInformationReceiver) {
                removeDebugRender((DebugInformationReceiver) child);
            }

            // unbind
            CommonVideoController.this.unbindText(child);
            removeTagProperties(child);
        }
    };

    /**
     * onclick values become reflective click handlers and text values become text-binding keys.
     * Filters for visible, checked and enabled become FlagSet rules on the view's TagProperties.
     * Other keys are ignored.
     */
    private final TagParser.Callback mTagsCallback = new TagParser.Callback() {
        @Override
        public void onValue(View view, String key, String value) {
            if ("onclick".equals(key)) {
                bindClickFunction(view, value);
            } else if ("text".equals(key)) {
                bindText(view, value);
            }
        }

        @Override
        public void onFilter(View view, String key, TagParser.Filter filter) {
            if ("visible".equals(key)) {
                getTagProperties(view).visibleRule = new FlagRegistry.FlagSet(FLAGS, filter);
            } else if ("checked".equals(key)) {
                getTagProperties(view).checkedRule = new FlagRegistry.FlagSet(FLAGS, filter);
            } else if ("enabled".equals(key)) {
                getTagProperties(view).enabledRule = new FlagRegistry.FlagSet(FLAGS, filter);
            }
        }

        @Override
        public void onError(String key, String value, String tag) {
            if (DebugLog.isSinkReady()) {
                DebugLog.logError(TAG, String.format("Failed to parse %s '%s' in tag '%s'",
                        key, value, tag));
            }
        }
    };

    /**
     * Holds named texts that persist across edits. Setters must run between edit() and commit().
     * commit() pushes only keys changed since the last commit to the views bound to them in
     * mTexts.
     */
    public class TextsEditor {
        private final Map<String, CharSequence> texts = new HashMap<>();
        private final Set<String> dirtyKeys = new HashSet<>();
        private boolean editing = false;

        protected TextsEditor() {
        }

        public TextsEditor edit() {
            editing = true;
            return this;
        }

        /**
         * Keys whose stored value is null are skipped. The dirty set is cleared afterwards, so a
         * second commit with no changes updates nothing.
         */
        public void commit() {
            editing = false;

            Set<String> dirtyKeys = this.dirtyKeys;
            if (!dirtyKeys.isEmpty()) {
                Map<String, CharSequence> texts = this.texts;
                Map<String, Set<View>> bindingViews = mTexts;

                for (String key : dirtyKeys) {
                    CharSequence value = texts.get(key);
                    if (value != null) {
                        Set<View> views = bindingViews.get(key);
                        if (views != null) {
                            for (View view : views) {
                                CommonVideoController.setText(view, value);
                            }
                        }
                    }
                }

                dirtyKeys.clear();
            }
        }

        /**
         * Throws IllegalStateException outside edit(). Keys are trimmed, and null or blank keys
         * are ignored. A null value is stored as "". A key is marked dirty when the new value is
         * not the same reference as the old one, so the first set of a key always marks it.
         */
        public TextsEditor setText(String key, CharSequence value) {
            if (!editing) {
                throw new IllegalStateException("Please call edit() first.");
            }

            if (key != null) {
                key = key.trim();
                if (key.length() != 0) {
                    if (value == null) {
                        value = "";
                    }
                    if (texts.put(key, value) != value) {
                        dirtyKeys.add(key);
                    }
                }
            }

            return this;
        }

        public CharSequence getText(String key) {
            return texts.get(key);
        }

        /** Empties every text set so far; the views bound to them show nothing after the commit. */
        public TextsEditor clear() {
            // Must run between edit() and commit(), because each setText call checks the editing
            // flag.
            for (String key : texts.keySet()) {
                setText(key, "");
            }
            return this;
        }

        public TextsEditor setErrorText(CharSequence text) {
            return setText("${errorText}", text);
        }

        public TextsEditor setLoadingText(CharSequence text) {
            return setText("${loadingText}", text);
        }

        public TextsEditor setMessageText(CharSequence text) {
            return setText("${messageText}", text);
        }
    }

    /**
     * Text key to the set of views bound to it. Filled by bindText and emptied by unbindText.
     */
    private final Map<String, Set<View>> mTexts = new HashMap<>();

    /**
     * Creates the editor on first use through the overridable factory and always returns it in
     * editing mode.
     */
    public TextsEditor editTexts() {
        TextsEditor editor = mTextsEditor;
        if (editor == null) {
            editor = createTextsEditor();
            mTextsEditor = editor;
        }
        return editor.edit();
    }

    protected TextsEditor createTextsEditor() {
        return new TextsEditor();
    }

    /**
     * Blank keys are ignored. A newly bound view immediately gets the key's current text if one
     * has been set, so views added late show the right content.
     */
    protected void bindText(View view, String key) {
        if (key != null) {
            key = key.trim();
            if (key.length() != 0) {
                Map<String, Set<View>> texts = mTexts;
                Set<View> views = texts.get(key);
                if (views == null) {
                    views = new HashSet<>();
                    texts.put(key, views);
                }

                views.add(view);

                TextsEditor editor = mTextsEditor;
                if (editor != null) {
                    CharSequence value = editor.getText(key);
                    if (value != null) {
                        VideoController.setText(view, value);
                    }
                }
            }
        }
    }

    /**
     * Removes the view from every key's set. A key whose set became empty is recorded and removed
     * after the loop, because removing entries from the map while iterating its entry set would
     * throw ConcurrentModificationException.
     */
    protected void unbindText(View view) {
        if (view != null) {
            Map<String, Set<View>> texts = mTexts;

            String emptyKey = null;
            for (Map.Entry<String, Set<View>> entry : texts.entrySet()) {
                Set<View> views = entry.getValue();
                if (views.remove(view)) {
                    if (views.isEmpty()) {
                        emptyKey = entry.getKey();
                    }
                }
            }

            if (emptyKey != null) {
                texts.remove(emptyKey);
            }
        }
    }

    protected void bindClickFunction(View view, String function) {
        if (view != null) {
            view.setOnClickListener(new FunctionClickListener(this, function));
        }
    }

    /**
     * Sets or clears every bit in the mask.
     */
    protected void setFlags(int flags, boolean enabled) {
        int currentFlags = mCurrentFlags;
        mCurrentFlags = enabled ? (currentFlags | flags) : (currentFlags & ~flags);
    }

    /**
     * True if any bit of the mask is set.
     */
    protected boolean getFlags(int flags) {
        return (mCurrentFlags & flags) != 0;
    }

    /**
     * Called by onRefreshComponents with mCurrentFlags already zeroed, so it only needs to set
     * bits. Overrides that skip super lose the built-in flags, FLAG_INITIALIZED included.
     * Controller states map 1 to idle, 2 to loading, 4 to error and 8 to playback.
     */
    protected void onUpdateFlags() {
        int state = getControllerState();
        boolean debug = isInDebugMode();
        boolean stateIdle = state == 1;
        boolean stateLoading = state == 2;
        boolean stateError = state == 4;
        boolean statePlayback = state == 8;
        boolean playing = isPlaying();
        boolean buffering = isBuffering();
        boolean completed = isCompleted();
        boolean live = isLive();
        boolean mbr = isMbr();
        boolean hasClosedCaption = hasClosedCaption();
        boolean multiAudioStreams = isMultiAudioStreams();
        boolean fullScreen = isFullScreen();
        boolean supportFullscreenControls = mSupportFullscreenControls;
        boolean landscape = isLandscape();
        // Expanded means full screen and landscape at the same time.
        boolean expanded = fullScreen && landscape;
        boolean connectionEnabled = isMediaConnectionEnabled();
        boolean inAdPlaying = isAdStitchingPlaying();

        setFlags(FLAG_INITIALIZED, true);
        setFlags(FLAG_TRUE, true);
        setFlags(FLAG_FALSE, false);
        setFlags(FLAG_IN_DEBUG_MODE, debug);
        setFlags(FLAG_IN_IDLE_STATE, stateIdle);
        setFlags(FLAG_IN_LOADING_STATE, stateLoading);
        setFlags(FLAG_IN_ERROR_STATE, stateError);
        setFlags(FLAG_IN_PLAYBACK_STATE, statePlayback);
        setFlags(FLAG_IS_PLAYING, playing);
        setFlags(FLAG_IS_BUFFERING, buffering);
        setFlags(FLAG_IS_COMPLETED, completed);
        setFlags(FLAG_IS_LIVE, live);
        setFlags(FLAG_IS_MBR, mbr);
        setFlags(FLAG_IS_CC_DETECTED, hasClosedCaption);
        setFlags(FLAG_IS_MULTI_AUDIO, multiAudioStreams);
        setFlags(FLAG_IS_FULLSCREEN, fullScreen);
        setFlags(FLAG_IS_SUPPORT_FULLSCREEN_CONTROLS, supportFullscreenControls);
        setFlags(FLAG_IS_LANDSCAPE, landscape);
        setFlags(FLAG_IS_EXPANDED, expanded);
        setFlags(FLAG_IS_CONNECTION_ENABLED, connectionEnabled);
        setFlags(FLAG_IN_AD_PLAYING_STATE, inAdPlaying);
    }

    /**
     * WeakHashMap keys do not keep removed views alive, and removeTagProperties also drops entries
     * explicitly.
     */
    private final Map<View, TagProperties> mTagProperties = new WeakHashMap<>();

    private static class TagProperties {
        FlagRegistry.FlagSet visibleRule;
        FlagRegistry.FlagSet checkedRule;
        FlagRegistry.FlagSet enabledRule;

        /**
         * Each rule is re-evaluated only when it mentions a flag that changed. Passing -1 as
         * changedFlags forces all three.
         */
        void apply(View view, int currentFlags, int changedFlags) {
            if (visibleRule != null && visibleRule.intersects(changedFlags)) {
                setVisible(view, visibleRule.matches(currentFlags));
            }
            if (checkedRule != null && checkedRule.intersects(changedFlags)) {
                setChecked(view, checkedRule.matches(currentFlags));
            }
            if (enabledRule != null && enabledRule.intersects(changedFlags)) {
                setEnabled(view, enabledRule.matches(currentFlags));
            }
        }
    }

    private TagProperties getTagProperties(View view) {
        return getTagProperties(view, true);
    }

    /**
     * With create false a missing entry gives null. The one-argument form always returns an entry
     * and creates it when needed.
     */
    private TagProperties getTagProperties(View view, boolean create) {
        Map<View, TagProperties> map = mTagProperties;
        TagProperties properties = map.get(view);
        if (create && properties == null) {
            properties = new TagProperties();
            map.put(view, properties);
        }
        return properties;
    }

    private void removeTagProperties(View view) {
        mTagProperties.remove(view);
    }

    public void setOnRetryListener(RetryListener listener) {
        mOnRetryListener = listener;
    }

    /**
     * Default handler. It opens the name of the ad value as a URI with ACTION_VIEW and does
     * nothing for a null value or an empty name.
     */
    private AdStitchingClickListener mOnAdStitchingClickListener = new AdStitchingClickListener() {
        @Override
        public void onClick(NamedValue mAdStitching) {
            if (null != mAdStitching && !TextUtils.isEmpty(mAdStitching.getName())) {
                Uri uri = Uri.parse(mAdStitching.getName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }
        }
    };

    public interface AdStitchingClickListener {
        void onClick(NamedValue mAdStitching);
    }

    private boolean mAdStitchingFullScreenClickable = true;


    public void setAdStitchingFullScreenClickable(boolean mAdStitchingFullScreenClickable) {
        this.mAdStitchingFullScreenClickable = mAdStitchingFullScreenClickable;
    }

    public void setOnAdStitchingClickListener(AdStitchingClickListener listener) {
        mOnAdStitchingClickListener = listener;
    }

    /**
     * Full-surface ad clicks pass through only when setAdStitchingFullScreenClickable allows them.
     * The see-more path has no such check.
     */
    public void onClickAdStitching() {
        if (mAdStitchingFullScreenClickable) {
            onClickAdStitchingSeeMore();
        }
    }

    /**
     * Does nothing without a listener or outside ad playback. The HTTP GET runs on its own thread
     * because Android disallows network calls on the main thread. The listener is called straight
     * away without waiting for it.
     */
    public void onClickAdStitchingSeeMore() {
        if (null == mOnAdStitchingClickListener || !isAdStitchingPlaying()) {
            return;
        }
        if (null != mAdStitching) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String url = NamedValue.NamedValueFactory.getValue(mAdStitching);
                    HttpUtils.httpGet(url);
                }
            }).start();
        }

        mOnAdStitchingClickListener.onClick(mAdStitching);
    }

    /**
     * Calls a public no-argument method, found by name, on the target each time the view is
     * clicked. Lookup or invocation failures are logged and never thrown.
     */
    public static class FunctionClickListener implements View.OnClickListener {
        private final Object target;
        private final String functionName;

        public FunctionClickListener(Object target, String functionName) {
            this.target = target;
            this.functionName = functionName;
        }

        @Override
        public void onClick(View v) {
            Object target = this.target;
            String name = parseFunctionName(functionName);
            try {
                // getMethod finds only public methods, inherited ones included, and with no
                // parameter types it matches only no-argument methods.
                Method method = target.getClass().getMethod(name);
                method.invoke(target);
            } catch (Exception e) {
                if (DebugLog.isSinkReady()) {
                    DebugLog.logError(TAG, "Failed to execute function: " + name);
                }
            }
        }

        /**
         * Cuts at the last '(' and trims. "togglePauseResume()" gives togglePauseResume, while
         * "seekTo(100)" gives seekTo, whose argument is dropped, so the no-argument lookup fails
         * and is logged.
         */
        private static String parseFunctionName(String function) {
            String name;
            int index = function.lastIndexOf('(');
            if (index != -1) {
                name = function.substring(0, index);
            } else {
                name = function;
            }
            return name.trim();
        }
    }
}
