/*
 * Stand-in for the Cast Companion Library (not served): VideoCastManager, the single owner of the
 * receiver session. It watches the MediaRouter for routes of its receiver application, opens a session
 * when such a route is selected (through the stand-in Cast receiver device, since there is no Play
 * Services runtime), ends it when the route is unselected, forwards the media channel's status and
 * metadata updates to its consumers and sends media and queue requests to the receiver.
 */
package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import castreceiver.CastReceiverDevice;

public class VideoCastManager {
    private static VideoCastManager instance;

    private final Context context;
    private final CastConfiguration configuration;
    private final MediaRouter router;
    private final MediaRouteSelector selector;
    private final CopyOnWriteArraySet<VideoCastConsumerImpl> consumers = new CopyOnWriteArraySet<VideoCastConsumerImpl>();
    private CastReceiverDevice device;
    private GoogleApiClient apiClient;
    private RemoteMediaPlayer remoteMediaPlayer;
    private String sessionId;
    private int sessionCount;
    private int uiCounter;
    private boolean castDialogUsed;
    private boolean castAvailable;
    private double volume = 1.0;
    private List<MediaQueueItem> lastQueue;
    private int lastCurrentItemId;

    private final MediaRouter.Callback routerCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            for (VideoCastConsumerImpl consumer : consumers) {
                consumer.onCastDeviceDetected(route);
            }
            updateAvailability();
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            updateAvailability();
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            connect(route);
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
            endSession();
        }
    };

    private final RemoteMediaPlayer.OnStatusUpdatedListener statusListener = new RemoteMediaPlayer.OnStatusUpdatedListener() {
        @Override
        public void onStatusUpdated() {
            for (VideoCastConsumerImpl consumer : consumers) {
                consumer.onRemoteMediaPlayerStatusUpdated();
            }
            reportQueue();
        }
    };

    private final RemoteMediaPlayer.OnMetadataUpdatedListener metadataListener = new RemoteMediaPlayer.OnMetadataUpdatedListener() {
        @Override
        public void onMetadataUpdated() {
            for (VideoCastConsumerImpl consumer : consumers) {
                consumer.onRemoteMediaPlayerMetadataUpdated();
            }
        }
    };

    private VideoCastManager(Context context, CastConfiguration configuration) {
        this.context = context.getApplicationContext();
        this.configuration = configuration;
        router = MediaRouter.getInstance(this.context);
        selector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(configuration.getApplicationId()))
                .build();
        router.addCallback(selector, routerCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
        castAvailable = router.isRouteAvailable(selector, 0);
    }

    public static synchronized VideoCastManager initialize(Context context, CastConfiguration configuration) {
        if (instance == null) {
            instance = new VideoCastManager(context, configuration);
        }
        return instance;
    }

    public static VideoCastManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("No VideoCastManager instance was found, did you forget to initialize it?");
        }
        return instance;
    }

    public CastConfiguration getCastConfiguration() {
        return configuration;
    }

    public MediaRouteSelector getMediaRouteSelector() {
        return selector;
    }

    public void addVideoCastConsumer(VideoCastConsumerImpl consumer) {
        if (consumer != null) {
            consumers.add(consumer);
        }
    }

    public void removeVideoCastConsumer(VideoCastConsumerImpl consumer) {
        consumers.remove(consumer);
    }

    /** Whether selecting a route shows the cast dialog (this project's switch). */
    public void setUseCastDialog(boolean castDialogUsed) {
        this.castDialogUsed = castDialogUsed;
    }

    public boolean isUseCastDialog() {
        return castDialogUsed;
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public RemoteMediaPlayer getRemoteMediaPlayer() {
        return remoteMediaPlayer;
    }

    public boolean isConnected() {
        return apiClient != null && apiClient.isConnected();
    }

    public String getDeviceName() {
        return device == null ? null : device.getName();
    }

    public String getSessionId() {
        return sessionId;
    }

    public void checkConnectivity() throws TransientNetworkDisconnectionException, NoConnectionException {
        if (!isConnected()) {
            if (device != null && device.hasSession()) {
                throw new TransientNetworkDisconnectionException();
            }
            throw new NoConnectionException();
        }
    }

    public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return remoteMediaPlayer.getMediaInfo();
    }

    /**
     * Unlike the library, which expects the menu item to declare its action provider already, this
     * skips a missing item and creates a provider when the item has none.
     */
    public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item != null) {
            MediaRouteActionProvider provider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(item);
            if (provider == null) {
                provider = new MediaRouteActionProvider(context);
                MenuItemCompat.setActionProvider(item, provider);
            }
            provider.setRouteSelector(selector);
        }
        return item;
    }

    /**
     * Consumers are told at once, on the calling thread, while the library's manager posts the
     * visibility change through a handler after a short delay.
     */
    public synchronized void incrementUiCounter() {
        if (uiCounter++ == 0) {
            for (VideoCastConsumerImpl consumer : consumers) {
                consumer.onUiVisibilityChanged(true);
            }
        }
    }

    public synchronized void decrementUiCounter() {
        if (uiCounter > 0 && --uiCounter == 0) {
            for (VideoCastConsumerImpl consumer : consumers) {
                consumer.onUiVisibilityChanged(false);
            }
        }
    }

    /** Joins the session of the route still selected in the MediaRouter, when there is none open. */
    public void reconnectSessionIfPossible() {
        MediaRouter.RouteInfo route = router.getSelectedRoute();
        if (!isConnected() && !route.isDefault() && route.matchesSelector(selector)) {
            connect(route);
        }
    }

    public void queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, JSONObject customData)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        remoteMediaPlayer.queueLoad(apiClient, items, startIndex, repeatMode, customData)
                .setResultCallback(queueResult(1));
    }

    public void queueInsertItems(MediaQueueItem[] items, int insertBeforeItemId, JSONObject customData)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        remoteMediaPlayer.queueInsertItems(apiClient, items, insertBeforeItemId, customData)
                .setResultCallback(queueResult(2));
    }

    /** Stops the media on the receiver. */
    public void stop() throws TransientNetworkDisconnectionException, NoConnectionException {
        // The stop result is ignored here, whereas the library tells its consumers through
        // onFailed when stopping fails.
        checkConnectivity();
        remoteMediaPlayer.stop(apiClient);
    }

    /** Ends the session: the route is unselected and the phone plays again. */
    public void disconnect() {
        if (!router.getSelectedRoute().isDefault()) {
            router.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
        } else {
            endSession();
        }
    }

    /**
     * Returns the level kept locally, 1.0 until a volume key changes it, and never throws; the
     * library's getVolume reads the receiver's volume and throws when there is no connection.
     */
    public double getVolume() {
        return volume;
    }

    /**
     * Only the local volume field and the consumers see the change, and nothing is sent to the
     * receiver; the library sets the device or stream volume on the receiver.
     */
    public boolean onDispatchVolumeKeyEvent(KeyEvent event, double volumeDelta) {
        if (!isConnected()) {
            return false;
        }
        int code = event.getKeyCode();
        if (code != KeyEvent.KEYCODE_VOLUME_UP && code != KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            double delta = code == KeyEvent.KEYCODE_VOLUME_UP ? volumeDelta : -volumeDelta;
            volume = Math.max(0.0, Math.min(1.0, volume + delta));
            for (VideoCastConsumerImpl consumer : consumers) {
                consumer.onVolumeChanged(volume, false);
            }
        }
        return true;
    }

    /**
     * The session opens synchronously inside the route callback, while in the library the client
     * connects and the receiver app launches asynchronously before onConnected and
     * onApplicationConnected fire, the latter with the receiver's real metadata and session id
     * instead of null, a counted id and true.
     */
    private void connect(MediaRouter.RouteInfo route) {
        CastReceiverDevice selected = CastReceiverDevice.forRoute(route);
        if (selected == null) {
            for (VideoCastConsumerImpl consumer : consumers) {
                // A fixed code is passed here, where the library passes the status code of the
                // connection or launch that failed.
                consumer.onApplicationConnectionFailed(2000);
            }
            return;
        }
        if (device != null && device != selected) {
            endSession();
        }
        device = selected;
        apiClient = device.startSession();
        remoteMediaPlayer = device.getMediaPlayer();
        remoteMediaPlayer.setOnStatusUpdatedListener(statusListener);
        remoteMediaPlayer.setOnMetadataUpdatedListener(metadataListener);
        sessionId = "session-" + (++sessionCount);
        for (VideoCastConsumerImpl consumer : consumers) {
            consumer.onConnected();
        }
        for (VideoCastConsumerImpl consumer : consumers) {
            consumer.onApplicationConnected(null, sessionId, true);
        }
        remoteMediaPlayer.requestStatus(apiClient);
    }

    private void endSession() {
        if (device == null) {
            return;
        }
        device.endSession();
        device = null;
        apiClient = null;
        remoteMediaPlayer = null;
        sessionId = null;
        lastQueue = null;
        for (VideoCastConsumerImpl consumer : consumers) {
            consumer.onDisconnected();
        }
    }

    private void updateAvailability() {
        boolean available = router.isRouteAvailable(selector, 0);
        if (available != castAvailable) {
            castAvailable = available;
            for (VideoCastConsumerImpl consumer : consumers) {
                consumer.onCastAvailabilityChanged(available);
            }
        }
    }

    /**
     * The library reports queue changes from the player's queue-status listener and sends a null
     * queue when none is left; here the queue is read on each status update, and a missing queue,
     * or an unchanged queue and current item, sends nothing.
     */
    private void reportQueue() {
        if (remoteMediaPlayer == null) {
            return;
        }
        MediaStatus status = remoteMediaPlayer.getMediaStatus();
        List<MediaQueueItem> items = status == null ? null : status.getQueueItems();
        int currentItemId = status == null ? 0 : status.getCurrentItemId();
        if (items != null && (!items.equals(lastQueue) || currentItemId != lastCurrentItemId)) {
            lastQueue = new ArrayList<MediaQueueItem>(items);
            lastCurrentItemId = currentItemId;
            MediaQueueItem current = status.getQueueItemById(currentItemId);
            for (VideoCastConsumerImpl consumer : consumers) {
                consumer.onMediaQueueUpdated(items, current, status.getQueueRepeatMode(), false);
            }
        }
    }

    private ResultCallback<RemoteMediaPlayer.MediaChannelResult> queueResult(final int operationId) {
        return new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
            @Override
            public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                for (VideoCastConsumerImpl consumer : consumers) {
                    consumer.onMediaQueueOperationResult(operationId, result.getStatus().getStatusCode());
                }
            }
        };
    }
}
