/*
 * Defines an analytics provider that builds one listener per playback session from a PlayerControl
 * and is later handed a session listener, together with the callbacks those listeners receive.
 * PositionTrackingAnalytics gives every callback an empty body. It also polls the player's
 * position through one cached PositionUpdateListener that forwards to an overridable hook.
 * CompositeAnalytics holds several providers in insertion order, keeps the listener each one
 * returns from createSession, and fans events out to them through one wrapper listener. setSession
 * passes each provider the listener stored by the last createSession and then clears it, so it
 * must follow createSession.
 */
package com.garlavo.media.control;

import com.garlavo.media.core.DataType;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public interface Analytics2 {

    /**
     * Returns the listener for a new session on the given player; CompositeAnalytics treats a null
     * return as no listener for that provider.
     */
    AnalyticsListener createSession(PlayerControl playerControl);

    /**
     * CompositeAnalytics calls this on each child with the listener that child returned from
     * createSession, or null if it returned none or was already handed it.
     */
    void setSession(AnalyticsListener analyticsListener);

    /**
     * Callbacks for one playback session. onBitrateChanged is overloaded, taking either an
     * IdBitrate or an int id, and implementers must handle both.
     */
    interface AnalyticsListener {
        void onStarted();

        void onPause(boolean byUser);

        void onStopped();

        void onSeek(long seekTo);

        void onLatency(long Millisecond);

        void onProgress(int percent);

        void onPlayTime(long Millisecond);

        void onPlayingChanged(boolean isPlaying);

        void onBufferingChanged(boolean isBuffering);

        void onBitrateChanged(DataType.IdBitrate selected);

        void onCodecInfo(Map<String, String> codecInfo);

        void onMessage(String message);

        void onLiveChanged(boolean isLive);

        void onCompletion();

        void onFullScreenChanged(boolean isFullScreen);

        void onMuted(boolean isMuted);

        void onOpened();

        void onPrepared(long elapsed);

        void onPlay(boolean byUser);

        void onClosed(boolean notify);

        void onReleased(boolean notify);

        void onError(boolean playerError);

        void onBitrateSelected(DataType.IdBitrate bitrate);

        void onBitrateChanged(int bitrateId);

        void onSeekCompleted();

        void onBufferTime(long bufferTime);
    }

    /**
     * Base listener with an empty body for every callback, so subclasses override only the events
     * they need. It also offers optional periodic position reporting from the player it was built
     * with.
     */
    class PositionTrackingAnalytics implements AnalyticsListener {

        protected final PlayerControl player;

        /**
         * Created on the first start call and reused, so stopPositionUpdates removes exactly the
         * instance that was registered; null while no updates are running.
         */
        private PlayerControl.PositionUpdateListener positionListener;

        public PositionTrackingAnalytics(final PlayerControl player) {
            this.player = player;
        }

        /**
         * Hook called with each position the player reports while updates are running; empty here,
         * for subclasses to override.
         */
        protected void onPositionUpdate(final long position) {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onPause(final boolean byUser) {
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onSeek(final long seekTo) {
        }

        @Override
        public void onLatency(final long Millisecond) {
        }

        @Override
        public void onProgress(final int percent) {
        }

        @Override
        public void onPlayTime(final long Millisecond) {
        }

        @Override
        public void onPlayingChanged(final boolean isPlaying) {
        }

        @Override
        public void onBufferingChanged(final boolean isBuffering) {
        }

        @Override
        public void onBitrateChanged(final DataType.IdBitrate selected) {
        }

        @Override
        public void onCodecInfo(final Map<String, String> codecInfo) {
        }

        @Override
        public void onMessage(final String message) {
        }

        @Override
        public void onLiveChanged(final boolean isLive) {
        }

        @Override
        public void onCompletion() {
        }

        @Override
        public void onFullScreenChanged(final boolean isFullScreen) {
        }

        @Override
        public void onMuted(final boolean isMuted) {

        }

        @Override
        public void onOpened() {
        }

        @Override
        public void onPrepared(final long elapsed) {
        }

        @Override
        public void onPlay(final boolean byUser) {
        }

        @Override
        public void onClosed(final boolean notify) {
        }

        @Override
        public void onReleased(final boolean notify) {
        }

        @Override
        public void onError(final boolean playerError) {
        }

        @Override
        public void onBitrateSelected(final DataType.IdBitrate bitrate) {
        }

        @Override
        public void onBitrateChanged(final int bitrateId) {
        }

        @Override
        public void onSeekCompleted() {
        }

        @Override
        public void onBufferTime(final long bufferTime) {
        }

        /**
         * Starts position updates at the default interval of 500, in whatever unit PlayerControl
         * uses for addOnPositionUpdateListener.
         */
        public void startPositionUpdates() {
            startPositionUpdatesAt(500L);
        }

        /**
         * Registers the cached forwarding listener with the player at the given interval, creating
         * it on first use. Calling it again while running registers the same instance again with
         * the new interval; how the player treats a repeated registration is up to PlayerControl.
         */
        public void startPositionUpdatesAt(final long interval) {
            PlayerControl.PositionUpdateListener listener = positionListener;
            if (listener == null) {
                listener = new PlayerControl.PositionUpdateListener() {
                    @Override
                    public void onPositionUpdate(long position) {
                        // The qualified call runs the outer class's hook; an unqualified call
                        // would resolve to this anonymous method itself and recurse.
                        PositionTrackingAnalytics.this.onPositionUpdate(position);
                    }
                };
                positionListener = listener;
            }
            player.addOnPositionUpdateListener(listener, interval);
        }

        /**
         * Unregisters the cached listener and clears it, so the next start builds a new one. Does
         * nothing if updates were never started or are already stopped.
         */
        public void stopPositionUpdates() {
            PlayerControl.PositionUpdateListener listener = positionListener;
            if (listener != null) {
                player.removeOnPositionUpdateListener(listener);
                positionListener = null;
            }
        }
    }

    /**
     * Provider that combines child providers: each child keeps its own session listener, and
     * events reach the children through one CompositeAnalyticsListener.
     */
    class CompositeAnalytics implements Analytics2 {

        /**
         * Maps each child to the listener its latest createSession returned, or null.
         * LinkedHashMap keeps children in the order they were first added, which is the order
         * events are delivered. Re-adding an existing child keeps its position but resets its
         * listener to null.
         */
        private final Map<Analytics2, AnalyticsListener> analytics = new LinkedHashMap<>();

        public void addAnalytics(final Analytics2 analytics) {
            // Null children are refused up front, so the loops below only need null checks on
            // listener values.
            if (analytics == null) {
                throw new NullPointerException("Analytics can not be null.");
            }
            this.analytics.put(analytics, null);
        }

        /**
         * Asks every child for a listener and stores each non-null result. A child that returns
         * null keeps its current value: null if it was newly added or setSession has run since,
         * otherwise the listener from an earlier createSession. Example: children A and B, where B
         * returns null, give a wrapper that forwards only to A.
         */
        @Override
        public AnalyticsListener createSession(final PlayerControl playerControl) {
            Map<Analytics2, AnalyticsListener> instances = analytics;
            for (Map.Entry<Analytics2, AnalyticsListener> entry : instances.entrySet()) {
                AnalyticsListener listener = entry.getKey().createSession(playerControl);
                if (listener != null) {
                    // setValue on an entry changes no structure, so the entrySet loop stays valid
                    // during iteration.
                    entry.setValue(listener);
                }
            }
            // Returns null when there are no children. values() is a live view of the map, not a
            // copy, so once setSession clears the stored listeners this wrapper skips every child
            // too.
            return instances.isEmpty() ? null : new CompositeAnalyticsListener(instances.values());
        }

        /**
         * Hands each child, in insertion order, the listener recorded for it by createSession,
         * clearing the stored value before the call. A second call without a new createSession
         * therefore passes null to every child.
         */
        @Override
        public void setSession(final AnalyticsListener analyticsListener) {
            for (Map.Entry<Analytics2, AnalyticsListener> entry : analytics.entrySet()) {
                Analytics2 instance = entry.getKey();
                AnalyticsListener listener = entry.getValue();
                if (listener != null) {
                    entry.setValue(null);
                }
                instance.setSession(listener);
            }
        }

        /**
         * Forwards each callback to every stored listener in insertion order, skipping nulls. An
         * exception from one listener propagates and stops delivery to the listeners after it.
         */
        private static final class CompositeAnalyticsListener implements AnalyticsListener {

            /**
             * Live values() view of the parent's map, so it always reflects the listeners
             * currently stored there.
             */
            private final Collection<AnalyticsListener> listeners;

            CompositeAnalyticsListener(final Collection<AnalyticsListener> listeners) {
                this.listeners = listeners;
            }

            @Override
            public void onStarted() {
                for (AnalyticsListener listener : listeners) {
                    // Null values belong to children that returned no listener, or whose listener
                    // setSession has already handed over and cleared.
                    if (listener != null) {
                        listener.onStarted();
                    }
                }
            }

            @Override
            public void onPause(final boolean byUser) {
                for (AnalyticsListener listener : listeners) {
                    if (listener != null) {
                        listener.onPause(byUser);
                    }
                }
            }

            @Override
            public void onStopped() {
                for (AnalyticsListener listener : listeners) {
                    if (listener != null) {
                        listener.onStopped();
                    }
                }
            }

            @Override
            public void onSeek(final long seekTo) {
                for (AnalyticsListener listener : listeners) {
                    if (listener != null) {
                        listener.onSeek(seekTo);
                    }
                }
            }

            @Override
            public void onLatency(final long Millisecond) {
                for (AnalyticsListener listener : listeners) {
                    if (listener != null) {
                        listener.onLatency(Millisecond);
                    }
                }
            }

            @Override
            public void onProgress(final int percent) {
                for (AnalyticsListener listener : listeners) {
                    if (listener != null) {
                        listener.onProgress(percent);
                    }
                }
            }

            @Override
            public void onPlayTime(final long Millisecond) {
                for (AnalyticsListener listener : listeners) {
                    if (listener != null) {
                        listener.onPlayTime(Millisecond);
                    }
                }
            }

            @Override
            public void onPlayingChanged(final boolean isPlaying) {
                for (AnalyticsListener listener : listeners) {
                    if (listener != null) {
                        listener.onPlayingChanged(isPlaying);
                    }
                }
            }

            @Override
            public void onBufferingChanged(final boolean isBuffering) {
                for (AnalyticsListener listener : listeners) {
                    if (listener != null) {
                        listener.onBufferingChanged(isBuffering);
                    }
                }
            }

            @Override
            public void onBitrateChanged(final DataType.IdBitrate selected) {
                for (AnalyticsListener listener : listeners) {
                    if (listener != null) {
                        listener.onBitrateChanged(selected);
                    }
                }
            }

            @Override
            public void onCodecInfo(final Map<String, String> codecInfo) {
                for (AnalyticsListener listener : listeners) {
                    if (listener != null) {
                        listener.onCodecInfo(codecInfo);
                    }
                }
            }

            @Override
            public void onMessage(final String message) {
                for (AnalyticsListener listener : listeners) {
                    if (listener != null) {
                        listener.onMessage(message);
                    }
                }
            }

            @Override
            public void onLiveChanged(final boolean isLive) {
                for (AnalyticsListener listener : listeners) {
                    if (listener != null) {
                        listener.onLiveChanged(isLive);
                    }
                }
            }

            @Override
            public void onCompletion() {
                for (AnalyticsListener listener : listeners) {
                    if (listener != null) {
                        listener.onCompletion();
                    }
                }
            }

            @Override
            public void onFullScreenChanged(final boolean isFullScreen) {
                for (AnalyticsListener listener : listeners) {
                    if (listener != null) {
                        listener.onFullScreenChanged(isFullScreen);
                    }
                }
            }

            @Override
            public void onMuted(final boolean isMuted) {
                for (AnalyticsListener listener : listeners) {
                    if (listener != null) {
                        listener.onMuted(isMuted);
                    }
                }
            }

            @Override
            public void onOpened() {
                for (AnalyticsListener listener : listeners) {
                    if (listener != null) {
                        listener.onOpened();
                    }
                }
            }

            @Override
            public void onPrepared(final long elapsed) {
                for (AnalyticsListener listener : listeners) {
                    if (listener != null) {
                        listener.onPrepared(elapsed);
                    }
                }
            }

            @Override
            public void onPlay(final boolean byUser) {
                for (AnalyticsListener listener : listeners) {
                    if (listener != null) {
                        listener.onPlay(byUser);
                    }
                }
            }

            @Override
            public void onClosed(final boolean notify) {
                for (AnalyticsListener listener : listeners) {
                    if (listener != null) {
                        listener.onClosed(notify);
                    }
                }
            }

            @Override
            public void onReleased(final boolean notify) {
                for (AnalyticsListener listener : listeners) {
                    if (listener != null) {
                        listener.onReleased(notify);
                    }
                }
            }

            @Override
            public void onError(final boolean playerError) {
                for (AnalyticsListener listener : listeners) {
                    if (listener != null) {
                        listener.onError(playerError);
                    }
                }
            }

            @Override
            public void onBitrateSelected(final DataType.IdBitrate bitrate) {
                for (AnalyticsListener listener : listeners) {
                    if (listener != null) {
                        listener.onBitrateSelected(bitrate);
                    }
                }
            }

            @Override
            public void onBitrateChanged(final int bitrateId) {
                for (AnalyticsListener listener : listeners) {
                    if (listener != null) {
                        listener.onBitrateChanged(bitrateId);
                    }
                }
            }

            @Override
            public void onSeekCompleted() {
                for (AnalyticsListener listener : listeners) {
                    if (listener != null) {
                        listener.onSeekCompleted();
                    }
                }
            }

            @Override
            public void onBufferTime(final long bufferTime) {
                for (AnalyticsListener listener : listeners) {
                    if (listener != null) {
                        listener.onBufferTime(bufferTime);
                    }
                }
            }
        }
    }
}
