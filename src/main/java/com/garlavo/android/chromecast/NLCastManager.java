/*
 * Wraps the cast library's VideoCastManager for an app that subclasses this type. initialize must
 * run first: with casting enabled it builds the library manager and a CastMediaConnection, and
 * registers two consumers. One consumer, castConsumer, feeds connect and disconnect events back
 * into that connection. The activity's onResume and onPause report which activity is visible and
 * keep the library's UI counter balanced. Once a device is found, a one-time showcase hint is
 * shown over the cast button, and queue helpers build and send MediaQueueItems.
 */
package com.garlavo.android.chromecast;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.app.MediaRouteDialogFactory;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.libraries.cast.companionlibrary.cast.CastConfiguration;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.garlavo.android.chromecast.checks.ReadyCheck;
import com.garlavo.android.chromecast.session.CastDialogFactory;
import com.garlavo.android.chromecast.session.CastEventLogger;
import com.garlavo.android.chromecast.session.CastQueue;
import com.garlavo.android.chromecast.session.DefaultCastProvider;
import com.garlavo.android.chromecast.ui.activity.NLVideoCastControllerActivity;
import com.garlavo.android.chromecast.util.CastLog;
import com.garlavo.android.chromecast.util.CastUtils;

import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * A wrapper for VideoCastManager; this manager handles the ChromeCast connection.
 */
public abstract class NLCastManager {

    /**
     * Flag whether the current device supports Honeycomb(3.0, API 11) or Above
     */
    public static final boolean isHoneycombOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    private static final String TAG = CastLog.tagFor(NLCastManager.class);
    /**
     * Static, so shared by every instance. true means the hint is not to be shown; initialize
     * seeds it from CastUtils.isDeviceSupported, and the showcase runnable sets it after a
     * successful show.
     */
    private static boolean hasShowCaseView = false;
    /**
     * Null until initialize runs with casting enabled; most public methods check it and do nothing
     * without it.
     */
    private VideoCastManager castManager;
    private NLCastConfiguration configuration;
    private CastMediaConnection mediaConnection;
    private Context context;
    /**
     * The activity between onResume and onPause; the delayed showcase runnable and the menu map
     * depend on it.
     */
    private Activity activity;
    private boolean uiVisible;
    /**
     * Lets onResume replay device detection for an activity that resumes after the route was
     * already chosen.
     */
    private boolean routeSelected;
    /**
     * Only ever set to true, when a device is detected; notifyShowCaseView requires it.
     */
    private boolean readyForShowcase;
    private ReadyCheck condition;
    /**
     * Handed to the route dialog factory; with no condition set the dialog is always allowed.
     */
    private final ReadyCheck defaultCondition = new ReadyCheck() {
        @Override
        public boolean isReady() {
            return condition == null || condition.isReady();
        }
    };

    private Runnable showCaseViewRunnable = new Runnable() {
        @Override
        public void run() {
            // Locks on a class object shared by all instances, so the check and update of the
            // static flag happen as one step.
            synchronized (Runnable.class) {
                if (!hasShowCaseView) {
                    CastLog.d(TAG, "notifyShowCaseView. sHasShowCaseView: false. need show.");
                    hasShowCaseView = notifyShowCaseView();
                    if (hasShowCaseView) {
                        CastLog.d(TAG, "notifyShowCaseView. show successfully, set sHasShowCaseView be true");
                        // Marks the hint as shown only after a successful show; a failed attempt
                        // leaves the flag false for a later detection.
                        CastUtils.markShowCaseShown(activity);
                    }
                }
            }
        }
    };

    /**
     * Every connection-losing event passes (null, null), which disables the media connection;
     * every connect or recover event passes the library's current client and player.
     */
    private final VideoCastConsumerImpl castConsumer = new CastEventLogger() {
        @Override
        public void onConnectionSuspended(int reason) {
            super.onConnectionSuspended(reason);
            setConnection(null, null);
        }

        @Override
        public void onConnectivityRecovered() {
            super.onConnectivityRecovered();
            setConnection(getApiClient(), getRemoteMediaPlayer());
        }

        @Override
        public void onCastAvailabilityChanged(boolean wasLaunched) {
            super.onCastAvailabilityChanged(wasLaunched);
            // On a relaunch report this follows wasLaunched, so a false value stops onResume from
            // replaying detection.
            routeSelected = wasLaunched;
        }

        @Override
        public void onCastDeviceDetected(MediaRouter.RouteInfo selectedRoute) {
            super.onCastDeviceDetected(selectedRoute);
            routeSelected = true;
            readyForShowcase = true;
            // Calls the outer overridable hook, not this consumer's own method.
            NLCastManager.this.onCastDeviceDetected();
        }

        @Override
        public void onDisconnected() {
            super.onDisconnected();
            // Refreshes the menu so the route button shows the disconnected state.
            invalidateOptionsMenu();
            setConnection(null, null);
        }

        @Override
        public void onApplicationConnected(ApplicationMetadata info, String sessionId, boolean wasLaunched) {
            super.onApplicationConnected(info, sessionId, wasLaunched);
            invalidateOptionsMenu();
            setConnection(getApiClient(), getRemoteMediaPlayer());
        }

        @Override
        public void onApplicationDisconnected(int statusCode) {
            super.onApplicationDisconnected(statusCode);
            setConnection(null, null);
        }

        private void invalidateOptionsMenu() {
            // Only AppCompat activities are refreshed; other activity types keep their current
            // menu.
            if (activity != null && activity instanceof AppCompatActivity) {
                ((AppCompatActivity) activity).supportInvalidateOptionsMenu();
            }
        }
    };

    /**
     * Weak keys let finished activities be collected. It is set to null once the hint is no longer
     * wanted; after that getCastMenuItem always returns null and updateMenu stops recording items.
     */
    private WeakHashMap<Activity, MenuItem> menuItemsByActivity = new WeakHashMap<Activity, MenuItem>();

    protected NLCastManager() {

    }

    /**
     * Initialize NLCastManager.
     *
     * @param context       the {@link Context}, ideally applicationContext
     * @param configuration the configure with ChromeCast.
     */
    public void initialize(final Context context, final NLCastConfiguration configuration) {
        // Stored first because isEnabled reads it a few lines below.
        this.configuration = configuration;
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        // Only the application context is kept long-term; the activity reference is replaced on
        // each resume.
        this.context = context.getApplicationContext();
        // Reset on every initialize call, which can re-allow the hint for this process.
        hasShowCaseView = CastUtils.isDeviceSupported(context);
        CastLog.d(TAG, "NLCastManager create instance");

        if (!isEnabled()) {
            CastLog.d(TAG, "ChromeCast is disabled by NLCastConfiguration, returned");
        } else {
            CastLog.d(TAG, "ChromeCast is enabled");
            final Class<? extends NLVideoCastControllerActivity> targetActivityClass = getTargetActivityClass();
            // The base controller class is rejected, so a subclass must return its own concrete
            // activity.
            if (NLVideoCastControllerActivity.class == targetActivityClass) {
                throw new IllegalArgumentException(
                        "The class \"NLVideoCastControllerActivity\" is a abstract class...\n" +
                                "Please Re-Override the method \"getTargetActivityClass()\" in your CastManager");
            }
            // The library manager must exist before the media connection, which is built from its
            // client and player.
            castManager = createCastManager(context, this.configuration, targetActivityClass);
            mediaConnection = new CastMediaConnection(this.configuration.isSupportQueue(),
                    castManager.getApiClient(),
                    castManager.getRemoteMediaPlayer());
            CastLog.d(TAG, "create mCastMediaConnection instance: " + mediaConnection);
            // Two consumers are registered: castConsumer keeps the connection's client current,
            // and the connection's own consumer relays metadata and status to its listeners.
            castManager.addVideoCastConsumer(castConsumer);
            castManager.addVideoCastConsumer(mediaConnection.getConsumer());
            CastLog.d(TAG, "added CastConsumer to VideoCastManager: " + castConsumer);
            CastLog.d(TAG, "added CastMediaConnection CastConsumer to VideoCastManager: " + mediaConnection.getConsumer());
        }
    }

    protected VideoCastManager createCastManager(final Context context, final NLCastConfiguration configuration, final Class<? extends NLVideoCastControllerActivity> targetActivityClass) {
        final VideoCastManager castManager = VideoCastManager.initialize(
                context, prepareConfiguration(configuration, targetActivityClass));

        // The configuration's dialog choice is applied after the library manager is created.
        castManager.setUseCastDialog(configuration.isUseCastDialog());

        CastLog.d(TAG, "VideoCastManager created :" + castManager);
        CastLog.d(TAG, "context :" + context);
        CastLog.d(TAG, "configuration :" + configuration);
        return castManager;
    }

    protected CastConfiguration prepareConfiguration(final NLCastConfiguration configuration, final Class<? extends NLVideoCastControllerActivity> targetActivityClass) {
        // Mutates and returns the same configuration object, so the caller's instance also carries
        // the target activity.
        configuration.setTargetActivityClass(targetActivityClass);
        return configuration;
    }

    public MediaRouteDialogFactory getMediaRouteDialogFactory() {
        // The returned factory is gated by defaultCondition, which consults the optional
        // ReadyCheck each time it is evaluated.
        final CastDialogFactory ret = CastDialogFactory.setCondition(defaultCondition);
        CastLog.d(TAG, "getMediaRouteDialogFactory: " + ret);
        return ret;
    }

    protected void setConnection(GoogleApiClient connectedClient, RemoteMediaPlayer remoteMediaPlayer) {
        // Before initialize, or with casting disabled, connection events are only logged.
        if (mediaConnection == null) {
            CastLog.e(TAG, "setConnection error, mCastMediaConnection is NULL!!!");
        } else {
            CastLog.d(TAG, "setConnection connectedClient: " + connectedClient + ", remoteMediaPlayer: " + remoteMediaPlayer);
            mediaConnection.setClient(connectedClient, remoteMediaPlayer);
        }
    }

    public boolean isConnected() {
        // Requires a client on the connection and a live client; a set but disconnected client
        // gives false.
        return (mediaConnection != null) && (mediaConnection.getApiClient() != null)
                && mediaConnection.getApiClient().isConnected();
    }

    /**
     * whether the ChromeCast is enabled.
     *
     * @return true if the ChromeCast is enabled.
     */
    public boolean isEnabled() {
        return configuration != null && configuration.isEnableChromecast();
    }

    public boolean isCastAvailable() {
        // Both checks are needed: enabled by configuration and Play Services reporting success.
        return isEnabled() && isPlayServicesAvailable(context);
    }

    /**
     * Should be called from the activity's onResume().
     */
    public void onResume(final Activity cxt) {
        if (castManager != null) {
            CastLog.d(TAG, "onResume. activity: " + cxt);
            // Activity and visibility are set before detection is replayed, so a hint posted below
            // can pass notifyShowCaseView's checks.
            activity = cxt;
            uiVisible = true;
            castManager.reconnectSessionIfPossible();
            // Increments the library's UI counter; onPause's onStop balances it.
            onStart();
            if (routeSelected) {
                onCastDeviceDetected();
            }
        }
    }

    /**
     * Should be called from the activity's onPause().
     */
    public void onPause() {
        if (castManager != null) {
            CastLog.d(TAG, "onPause");
            // Clearing the activity makes a still-pending showcase runnable fail its checks
            // instead of drawing on a paused screen.
            activity = null;
            uiVisible = false;
            onStop();
        }
    }

    protected void onCastDeviceDetected() {
        if (!hasShowCaseView && isHoneycombOrAbove) {
            CastLog.i(TAG, "CastManger onCastDeviceDetected. notify handler.");
            // The hint runs one second later on a Handler bound to the calling thread's looper, so
            // this must be called from a looper thread.
            new Handler().postDelayed(showCaseViewRunnable, 1000);
        } else {
            // When the hint is already done, or the platform is too old for it, the per-activity
            // menu items are dropped for good.
            menuItemsByActivity = null;
            CastLog.i(TAG, "CastManger onCastDeviceDetected. returned. " +
                    "sHasShowCaseView:" + (false) + ", S_IS_HONEYCOMBOR_ABOVE: " + isHoneycombOrAbove);
        }
    }

    protected boolean notifyShowCaseView() {
        CastLog.d(TAG, "notifyShowCaseView. context: " + activity);
        boolean result = false;
        // Needs all three: the flag set when a device is detected, an attached activity, and a
        // visible screen between onResume and onPause.
        if (readyForShowcase && activity != null && uiVisible) {
            // The title is loaded through the application context; the result of the show becomes
            // the static flag in the runnable.
            final String title = context.getString(R.string.ccl_msg_showcase_view_title);
            result = showCaseView(
                    activity,
                    getCastMenuItem(),
                    title,
                    R.style.ShowcaseViewStyle,
                    null);
        } else {
            CastLog.i(TAG, "notifyShowCaseView. context: "
                    + activity + ", mUiVisible: " + uiVisible + ", isReadyForShowcaseView:" + readyForShowcase);
            CastLog.i(TAG, "notifyShowCaseView returned false");
        }
        return result;
    }

    protected MenuItem getCastMenuItem() {
        // Returns null when the map was cleared, no activity is attached, or it is finishing.
        // isDestroyed is only checked from API 17, where it exists.
        return menuItemsByActivity != null
                && activity != null
                && !activity.isFinishing()
                && ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) || !activity.isDestroyed()) ?
                menuItemsByActivity.get(activity) : null;
    }

    protected boolean showCaseView(
            final Activity activity,
            final MenuItem castMenuItem,
            final String title,
            final int theme,
            final RelativeLayout.LayoutParams layoutParams) {

        boolean success = false;
        // The recorded menu item is preferred; without one, a layout view with id m_cast_panel is
        // used, and only if it is enabled and visible.
        if (castMenuItem != null) {
            success = CastUtils.showCaseView(
                    activity,
                    castMenuItem,
                    title,
                    null,
                    theme,
                    layoutParams);
            CastLog.d(TAG, "showCaseView(using menu item). success?: " + success);
        } else {
            final View castPanel = activity.findViewById(R.id.m_cast_panel);
            if (castPanel != null) {
                if (!castPanel.isEnabled() || castPanel.getVisibility() != View.VISIBLE) {
                    CastLog.d(TAG, "showCaseView [the view (" + castPanel + ") is not enabled or not VISIBLE]");
                } else {
                    success = CastUtils.showCaseView(activity, new ViewTarget(castPanel),
                            title,
                            null,
                            theme,
                            layoutParams);
                }
            }
            CastLog.d(TAG, "showCaseView(using custom cast button). success?: " + success);
        }
        return success;
    }

    protected CastQueue getQueue() {
        // All queue calls go through the shared CastQueue instance.
        return CastQueue.getInstance();
    }

    public boolean isQueueEnabled() {
        return getQueue().isEnabled();
    }

    public int getQueueSize() {
        return getQueue().getSize();
    }

    public List<MediaQueueItem> getQueueItems() {
        return getQueue().getItems();
    }

    /**
     * Add a media item to the end of the queue
     *
     * @param media the {@link DefaultCastProvider}
     * @return false if the media is null or the request failed
     */
    public boolean addToQueue(final DefaultCastProvider media) {
        // Returns true unless media is null or one of the two caught connection exceptions is
        // thrown.
        boolean r = true;
        if (media != null) {
            try {
                MediaQueueItem[] queueItems = {toMediaQueueItem(media)};
                // With an enabled, non-empty queue the whole queue is reloaded: with 3 items, the
                // rebuilt array has 4 and loading starts at index 3, the appended item.
                if (isQueueEnabled() && getQueueSize() > 0) {

                    queueItems = com.google.android.libraries.cast.companionlibrary.utils.Utils.rebuildQueueAndAppend(
                            getQueueItems(), queueItems[0]);

                    castManager.queueLoad(queueItems, getQueueSize(),
                            0, null);
                } else {
                    // An empty queue is started with just this item; otherwise the item is
                    // inserted with item ID 0, meaning it has no following item.
                    if (getQueueSize() == 0) {
                        castManager.queueLoad(queueItems, 0,
                                0, null);
                    } else {
                        castManager.queueInsertItems(queueItems, 0, null);
                    }
                }
            } catch (com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException e) {
                CastLog.e(TAG, "CastManger addToQueue. [exception: " + e);
                e.printStackTrace();
                r = false;
            } catch (com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException e){
                CastLog.e(TAG, "CastManger addToQueue. [exception: " + e);
                e.printStackTrace();
                r = false;
            }
        } else {
            r = false;
        }
        return r;
    }

    /**
     * Add a media item below the currently playing item
     * <p/>
     *
     * @param media
     * @return false if the media is null, the queue is enabled or the request failed
     */
    public boolean playNext(final DefaultCastProvider media) {
        boolean r = true;
        // Returns false without sending anything when media is null or the queue is enabled.
        if (media != null && !isQueueEnabled()) {
            try {

                MediaQueueItem[] queueItems = {toMediaQueueItem(media)};
                final int queueSize = getQueueSize();
                if (queueSize == 0) {
                    castManager.queueLoad(queueItems, 0,
                            0, null);
                } else {
                    final CastQueue queue = getQueue();
                    final int currentIndex = queue.indexOf(
                            queue.getCurrentItem());

                    // Inserting before the next item's ID puts the new item right after the
                    // current one. With 5 items and the current at index 2, it goes before the
                    // item at index 3. With the current item last (index 4), ID 0 is passed
                    // instead because there is no next item.
                    if (currentIndex == queue.getSize() - 1) {
                        castManager.queueInsertItems(queueItems, 0, null);
                    } else {
                        final int currentItemId = queue.getItemAt(currentIndex + 1).getItemId();
                        castManager.queueInsertItems(queueItems, currentItemId, null);
                    }
                }
            } catch (com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException e) {
                CastLog.e(TAG, "CastManger playNext. [exception: " + e);
                e.printStackTrace();
                r = false;
            } catch (com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException e){
                CastLog.e(TAG, "CastManger playNext. [exception: " + e);
                e.printStackTrace();
                r = false;
            }

        } else {
            r = false;
        }
        return r;
    }

    protected MediaQueueItem toMediaQueueItem(final DefaultCastProvider media) {
        // Each item autoplays and may start loading 20 seconds before its turn.
        return new MediaQueueItem.Builder(media.buildMediaInfo()).setAutoplay(true).setPreloadTime(20.0).build();
    }

    public boolean isConnectedToDevice(Context context) {
        // True only when connected and the receiver's "appdata" object has a "deviceId" equal to
        // this device's ID; a missing ID on either side gives false.
        boolean result = false;
        final JSONObject json = getCustomData();
        if (json != null) {
            final String deviceId = CastUtils.getDeviceId(context);
            final String connectedId = json.optString("deviceId", null);
            result = deviceId != null && deviceId.equals(connectedId);
        }
        return result;
    }

    protected JSONObject getCustomData() {
        // Follows connection, remote player, media status and its custom data in order; any
        // missing link yields null.
        JSONObject result = null;
        if (isConnected()) {
            final RemoteMediaPlayer remote = getRemoteMediaPlayer();
            if (remote != null) {
                final MediaStatus mediaStatus = remote.getMediaStatus();
                if (mediaStatus != null) {
                    final JSONObject json = mediaStatus.getCustomData();
                    if (json != null) {
                        result = json.optJSONObject("appdata");
                    }
                }

            }
        }
        return result;
    }

    /**
     * Synchronized with onStop so that increments and decrements of the library's UI counter
     * cannot interleave.
     */
    public synchronized void onStart() {
        if (castManager != null) {
            castManager.incrementUiCounter();
        }
    }

    public synchronized void onStop() {
        if (castManager != null) {
            castManager.decrementUiCounter();
        }
    }

    public void updateMenu(final Activity activity, final Menu menu) {
        // Without a library manager or available casting the menu is left exactly as inflated.
        if (castManager != null && isCastAvailable()) {
            if (menu.findItem(R.id.action_show_queue) != null && !configuration.isSupportQueue()) {
                // The queue action is removed when the configuration does not support queues.
                menu.removeItem(R.id.action_show_queue);
            }

            if (menu.findItem(R.id.media_route_menu_item) != null) {
                // The library wires its route button into the existing menu item; the dialog
                // factory is then swapped for the gated one.
                final MenuItem mi = castManager.addMediaRouterButton(menu, R.id.media_route_menu_item);
                if (mi != null) {
                    final MediaRouteActionProvider mrap = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(mi);
                    if (mrap != null) {
                        mrap.setDialogFactory(getMediaRouteDialogFactory());
                        // The item is recorded for this activity only while a hint may still be
                        // shown; otherwise the map is cleared permanently, as in
                        // onCastDeviceDetected.
                        if (menuItemsByActivity != null
                                && !hasShowCaseView
                                && isHoneycombOrAbove) {
                            if (activity != null) {
                                menuItemsByActivity.put(activity, mi);
                            }
                        } else {
                            menuItemsByActivity = null;
                        }
                    }
                }
            }
        }
    }

    @Deprecated
    public void setupMediaRouteButton(final Menu menu) {
        // Uses the currently resumed activity, so before onResume or after onPause nothing is
        // recorded for the hint.
        updateMenu(activity, menu);
    }

    @Deprecated
    public MenuItem findCastMenuItem(final Menu menu, final int menuItemId) {
        // Sets up the button as a side effect and always returns null.
        setupMediaRouteButton(menu);
        return null;
    }

    public boolean isQueueSupported() {
        // Reads the configuration without a null check, so initialize must have run first.
        return configuration.isSupportQueue();
    }

    public GoogleApiClient getApiClient(){
        // These accessors return the library's current objects, or null when casting was never
        // enabled.
        return castManager == null ? null : castManager.getApiClient();
    }

    /**
     * The player plugin that moves playback to the cast device while a session is open; null while
     * casting is disabled.
     */
    public CastMediaConnection getMediaConnection() {
        return mediaConnection;
    }

    /** The routes of the configured receiver application; null while casting is disabled. */
    public MediaRouteSelector getMediaRouteSelector() {
        return castManager == null ? null : castManager.getMediaRouteSelector();
    }

    public RemoteMediaPlayer getRemoteMediaPlayer(){
        return castManager == null ? null : castManager.getRemoteMediaPlayer();
    }

    /**
     * Sends a stop request through the cast manager; failures are only logged.
     */
    public void stopCasting() {
        // Nothing is sent before initialize or with casting disabled; any exception from stop is
        // caught and logged.
        if (castManager != null) {
            CastLog.d(TAG, "stop called");
            try {
                castManager.stop();
            } catch (Exception e) {
                CastLog.i(TAG, "stop exception", e);
            }
        }
    }

    /**
     * Must return a concrete subclass; initialize throws if the base class itself is returned.
     */
    protected abstract Class<? extends NLVideoCastControllerActivity> getTargetActivityClass();

    public boolean dispatchVolumeKeyEvent(final KeyEvent event) {
        // Uses the configured volume step (the builder defaults to 0.05); without a library
        // manager the event is reported as not handled.
        return castManager != null && castManager.onDispatchVolumeKeyEvent(event, configuration.getVolumeIncrement());
    }

    public static boolean isPlayServicesAvailable(Context context) {
        // Zero is the Play Services success code, so any other availability result counts as
        // unavailable.
        return com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == 0;
    }
}
