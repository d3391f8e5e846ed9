/*
 * Plugs a cast device into the media player framework. It holds the current API client and remote
 * player, and is enabled only while a client is set. NLCastManager-style callers call setClient on
 * each connect or disconnect, and register the returned consumer with the cast library. That
 * consumer forwards metadata and status callbacks to whatever ListenerGroup is current.
 * createSession turns a MediaRequest into a CastPlayer that reads the client, player and listeners
 * back from this object.
 */
package com.garlavo.android.chromecast;

import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.garlavo.android.chromecast.session.CastPlayer;
import com.garlavo.android.chromecast.session.CastProvider;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.PlayerControl;
import com.garlavo.media.control.PlayerPlugin;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Manage the connection with ChromeCast
 */
public class CastMediaConnection extends PlayerPlugin.ToggleablePlugin {
    private final boolean supportsQueue;
    private RemoteMediaPlayer remoteMediaPlayer;
    private GoogleApiClient apiClient;
    private ListenerRegistry listeners;
    /**
     * Registered with the cast library by the owner; it reads the listeners field at callback
     * time, so events after a disconnect (listeners null) are dropped.
     */
    private final VideoCastConsumerImpl consumer = new VideoCastConsumerImpl() {
        @Override
        public void onRemoteMediaPlayerMetadataUpdated() {
            super.onRemoteMediaPlayerMetadataUpdated();
            if (listeners != null) {
                listeners.onMetadataUpdated();
            }
        }

        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            super.onRemoteMediaPlayerStatusUpdated();
            if (listeners != null) {
                listeners.onStatusUpdated();
            }
        }
    };

    @Override
    public PlayerPlugin.PlaybackSession createSession(final PlayerControl playerControl, final MediaRequest mediaRequest) {
        // Session creation only needs the request; see createPlaybackControllerFor.
        return createPlaybackControllerFor(playerControl, mediaRequest);
    }

    public CastMediaConnection(boolean supportsQueue, GoogleApiClient apiClient, RemoteMediaPlayer remoteMediaPlayer) {
        this.supportsQueue = supportsQueue;
        // Runs the same path as a later reconnect; with a null client the plugin starts disabled
        // and the player argument is ignored.
        setClient(apiClient, remoteMediaPlayer);
    }

    public void setClient(GoogleApiClient apiClient, RemoteMediaPlayer remoteMediaPlayer) {
        // Passing the same client instance again is a no-op, so a second call cannot reset the
        // listener group.
        if (this.apiClient != apiClient) {
            if (this.apiClient != null && this.remoteMediaPlayer != null) {
                this.remoteMediaPlayer = null;
                listeners = null;
            }
            if (apiClient != null) {
                this.remoteMediaPlayer = remoteMediaPlayer;
                // A fresh group per new client: listeners registered under the previous client are
                // not carried over and must register again.
                listeners = new ListenerGroup();
            }
            this.apiClient = apiClient;
            // Toggles the plugin, so sessions are offered only while a client is present.
            setEnabled(apiClient != null);
        }
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public CastPlayer createPlaybackController(final CastProvider provider) {
        return new CastPlayer(this, provider, supportsQueue);
    }

    public RemoteMediaPlayer getRemoteMediaPlayer() {
        return remoteMediaPlayer;
    }

    public ListenerRegistry getListeners() {
        return listeners;
    }

    public CastPlayer createPlaybackControllerFor(final PlayerControl playerControl, final MediaRequest mediaRequest) {
        final Object object = mediaRequest.getParameter(CastProvider.CLASS_NAME);
        // A missing parameter or one of another type yields a CastPlayer built with a null
        // provider.
        return createPlaybackController(object instanceof CastProvider ? (CastProvider) object : null);
    }

    public VideoCastConsumerImpl getConsumer() {
        return consumer;
    }

    public static interface CastListener extends RemoteMediaPlayer.OnMetadataUpdatedListener, RemoteMediaPlayer.OnStatusUpdatedListener {
    }

    public static interface ListenerRegistry extends CastListener {
        void addListener(CastListener listener);

        void removeListener(CastListener listener);
    }

    public static class ListenerGroup implements CastListener, ListenerRegistry {
        /**
         * Created lazily on the first add; insertion order fixes dispatch order, and adding the
         * same listener twice keeps one entry.
         */
        private Set<CastListener> listeners;

        @Override
        public void addListener(CastListener listener) {
            // Null listeners are ignored rather than stored.
            if (listener != null) {
                if (listeners == null) {
                    listeners = new LinkedHashSet<CastListener>();
                }
                listeners.add(listener);
            }
        }

        @Override
        public void removeListener(CastListener listener) {
            if (listener != null && listeners != null) {
                listeners.remove(listener);
            }
        }


        @Override
        public void onStatusUpdated() {
            if (listeners != null) {
                for (final CastListener listener : listeners) {
                    listener.onStatusUpdated();
                }
            }
        }


        @Override
        public void onMetadataUpdated() {
            if (listeners != null) {
                for (final CastListener listener : listeners) {
                    listener.onMetadataUpdated();
                }
            }
        }
    }
}
