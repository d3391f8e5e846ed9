/*
 * Wraps a swappable PlayerControl and lets several listeners register for each event. attach
 * replaces any earlier delegate. A MediaPlayerManager delegate is owned by the proxy, gets a fresh
 * ListenerHub installed in each slot wireListeners sets, and is released in detach; a PlayerProxy
 * delegate shares that proxy's hub instead. Most queries forward to the delegate or return null, 0
 * or false when nothing is attached. Single-listener setters throw UnsupportedOperationException,
 * and the hub fans each callback out to the listeners registered through the add methods.
 */
package com.garlavo.media.control;

import com.garlavo.media.core.DataType;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlayerProxy implements PlayerControl {

    /**
     * Current target of every forwarded call; null when detached.
     */
    private PlayerControl delegate;
    /**
     * Set only when the delegate is a MediaPlayerManager, which marks it as owned: detach releases
     * and unwires only this one.
     */
    private MediaPlayerManager nativePlayer;
    /**
     * Hub that collects add and remove registrations. It is null when detached, or when the
     * delegate is neither a MediaPlayerManager nor a PlayerProxy; in that case add and remove
     * calls are silently ignored.
     */
    private ListenerHub listeners;

    /**
     * Detaches first, so attaching always releases a previously owned native player and drops
     * listeners registered before. Returns this for chaining.
     */
    public PlayerProxy attach(final PlayerControl playerControl) {
        detach();
        delegate = playerControl;
        if (delegate instanceof MediaPlayerManager) {
            nativePlayer = (MediaPlayerManager) delegate;
            listeners = new ListenerHub();
            wireListeners(nativePlayer, listeners);
        } else if (delegate instanceof PlayerProxy) {
            // The hub reference is read once here; if the inner proxy is later re-attached it gets
            // a new hub, while this proxy keeps the old one.
            listeners = ((PlayerProxy) delegate).listeners;
        }
        return this;
    }

    /**
     * When nothing is attached, or the delegate is not owned, this only clears the fields.
     */
    public void detach() {
        delegate = null;
        listeners = null;
        if (nativePlayer != null) {
            // Media is released before the hub is unwired, so any callbacks the manager makes
            // while releasing still reach the old hub and its listeners.
            nativePlayer.releaseMedia();
            // Passing null to each setter disconnects the hub from the manager.
            wireListeners(nativePlayer, null);
            nativePlayer = null;
            // Only a request to the JVM to collect garbage, made after the last reference to the
            // manager is dropped here.
            System.gc();
        }
    }

    /**
     * Each query below forwards to the delegate and falls back to null, 0 or false while detached.
     * Through these queries alone, a detached proxy looks the same as a player reporting those
     * values.
     */
    @Override
    public MediaConfigurator getConfigurator() {
        if (delegate != null) {
            return delegate.getConfigurator();
        } else {
            return null;
        }
    }

    /**
     * Releases the delegate's media but keeps it attached and wired; detach also releases an owned
     * player.
     */
    @Override
    public void releaseMedia() {
        if (delegate != null) {
            delegate.releaseMedia();
        }
    }

    @Override
    public boolean isPlaying() {
        if (delegate != null) {
            return delegate.isPlaying();
        } else {
            return false;
        }
    }

    @Override
    public boolean isLive() {
        if (delegate != null) {
            return delegate.isLive();
        } else {
            return false;
        }
    }

    @Override
    public MediaRequest getMediaRequest() {
        if (delegate != null) {
            return delegate.getMediaRequest();
        } else {
            return null;
        }
    }

    @Override
    public long getCurrentPosition() {
        if (delegate != null) {
            return delegate.getCurrentPosition();
        } else {
            return 0L;
        }
    }

    @Override
    public int getDuration() {
        if (delegate != null) {
            return delegate.getDuration();
        } else {
            return 0;
        }
    }

    @Override
    public int getDropFrameCount() {
        if (delegate != null) {
            return delegate.getDropFrameCount();
        } else {
            return 0;
        }
    }

    @Override
    public String getMultiCDNBytesString() {
        if (delegate != null) {
            return delegate.getMultiCDNBytesString();
        } else {
            return null;
        }
    }

    @Override
    public PlayerError getLastError() {
        if (delegate != null) {
            return delegate.getLastError();
        } else {
            return null;
        }
    }

    @Override
    public Map<String, String> getCodecInformation() {
        if (delegate != null) {
            return delegate.getCodecInformation();
        } else {
            return null;
        }
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        if (delegate != null) {
            return delegate.getCurrentBitrate();
        } else {
            return null;
        }
    }

    @Override
    public int getBandwidth() {
        if (delegate != null) {
            return delegate.getBandwidth();
        } else {
            return 0;
        }
    }

    /**
     * Deprecated members and single-listener setters throw UnsupportedOperationException whether
     * or not a delegate is attached. Prepared, completion and error listeners have add and remove
     * methods below instead.
     */
    @Deprecated
    @Override
    public boolean isFullScreen() {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public void setOnPreparedListener(PreparedListener onPreparedListener) {
        throw new UnsupportedOperationException();
    }

    /**
     * Adds to the hub's set. It is ignored for null or while no hub exists, and a listener added
     * twice is stored once and called once per event.
     */
    public void addOnPreparedListener(final PreparedListener listener) {
        if (listener != null && listeners != null) {
            listeners.preparedListeners.add(listener);
        }
    }


    public void removeOnPreparedListener(final PreparedListener listener) {
        if (listener != null && listeners != null) {
            listeners.preparedListeners.remove(listener);
        }
    }

    @Deprecated
    @Override
    public void setOnID3DataStreamUpdateListener(ID3DataStreamUpdateListener listener) {
        throw new UnsupportedOperationException();
    }

    /**
     * The cue-point, restart and ad-stitcher setters also throw, though they are not marked
     * deprecated.
     */
    @Override
    public void setOnCuePointEventListener(CuePointEventListener listener) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public void setOnCodecInformationReadyListener(CodecInformationReadyListener onCodecInformationReadyListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOnCompletionListener(CompletionListener onCompletionListener) {
        throw new UnsupportedOperationException();
    }

    /**
     * Same rules as addOnPreparedListener: registrations live in the current hub and are lost when
     * detach drops it.
     */
    public void addOnCompletionListener(CompletionListener listener) {
        if (listener != null && listeners != null) {
            listeners.completionListeners.add(listener);
        }
    }

    /**
     * Removing a listener that is not present, or removing while detached, has no effect.
     */
    public void removeOnCompletionListener(CompletionListener listener) {
        if (listener != null && listeners != null) {
            listeners.completionListeners.remove(listener);
        }
    }


    @Override
    public void setOnErrorListener(ErrorListener onErrorListener) {
        throw new UnsupportedOperationException();
    }

    public void addOnErrorListener(ErrorListener listener) {
        if (listener != null && listeners != null) {
            listeners.errorListeners.add(listener);
        }
    }

    public void removeOnErrorListener(ErrorListener listener) {
        if (listener != null && listeners != null) {
            listeners.errorListeners.remove(listener);
        }
    }

    @Override
    public void setOnRequestRestartListener(RequestRestartListener listener) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public void setOnFullScreenChangedListener(FullScreenChangedListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOnAdStitcherUpdateListener(AdStitcherUpdateListener listener) {
        throw new UnsupportedOperationException();
    }

    /**
     * Position listeners bypass the hub and go straight to the delegate with the interval; while
     * detached, the registration is dropped without error.
     */
    @Override
    public void addOnPositionUpdateListener(PositionUpdateListener l, final long interval) {
        if (delegate != null) {
            delegate.addOnPositionUpdateListener(l, interval);
        }
    }

    @Override
    public void removeOnPositionUpdateListener(PositionUpdateListener l) {
        if (delegate != null) {
            delegate.removeOnPositionUpdateListener(l);
        }
    }


    /**
     * Installs the same hub object as the manager's playback, prepared, ID3, codec-information,
     * completion, error and restart-request listener. A null hub is passed the same way to detach
     * it.
     */
    private static void wireListeners(MediaPlayerManager mediaPlayerManager, ListenerHub listenerHub) {
        mediaPlayerManager.setPlaybackListener(listenerHub);
        mediaPlayerManager.setOnPreparedListener(listenerHub);
        mediaPlayerManager.setOnID3DataStreamUpdateListener(listenerHub);
        mediaPlayerManager.setOnCodecInformationReadyListener(listenerHub);
        mediaPlayerManager.setOnCompletionListener(listenerHub);
        mediaPlayerManager.setOnErrorListener(listenerHub);
        mediaPlayerManager.setOnRequestRestartListener(listenerHub);
    }

    /**
     * Implements every listener type the manager is given and forwards each callback to the
     * matching set in insertion order. The sets are iterated live, so a listener must not add or
     * remove hub listeners from inside a callback, or LinkedHashSet's iterator throws
     * ConcurrentModificationException.
     */
    private static class ListenerHub implements
                                     Listener,
                                     CodecInformationReadyListener,
                                     CompletionListener,
                                     ErrorListener,
                                     ID3DataStreamUpdateListener,
                                     PreparedListener,
                                     RequestRestartListener {

        Set<PreparedListener> preparedListeners = new LinkedHashSet<>();
        Set<ID3DataStreamUpdateListener> id3Listeners = new LinkedHashSet<>();
        Set<CodecInformationReadyListener> codecInfoListeners = new LinkedHashSet<>();
        Set<CompletionListener> completionListeners = new LinkedHashSet<>();
        Set<ErrorListener> errorListeners = new LinkedHashSet<>();
        Set<RequestRestartListener> restartListeners = new LinkedHashSet<>();
        /**
         * Receives the general playback events of the Listener interface, from
         * onDecoderTypeChanged through onReleased.
         */
        Set<Listener> eventListeners = new LinkedHashSet<>();

        @Override
        public void onPrepared() {
            for (PreparedListener listener : preparedListeners) {
                listener.onPrepared();
            }
        }

        /**
         * The data array and len are passed on as received, so every listener sees the same array.
         */
        @Override
        public void onID3DataStreamUpdate(long pts, long duration, byte[] data, int len) {
            for (ID3DataStreamUpdateListener listener : id3Listeners) {
                listener.onID3DataStreamUpdate(pts, duration, data, len);
            }
        }

        /**
         * The same info map goes to every listener, so if it is mutable, a change made by one
         * listener is visible to those after it.
         */
        @Override
        public void onCodecInformationReady(Map<String, String> info) {
            for (CodecInformationReadyListener listener : codecInfoListeners) {
                listener.onCodecInformationReady(info);
            }
        }

        @Override
        public void onCompletion() {
            for (CompletionListener listener : completionListeners) {
                listener.onCompletion();
            }
        }

        /**
         * The message is forwarded as the same CharSequence; an exception from one error listener
         * stops the ones after it.
         */
        @Override
        public void onError(CharSequence message) {
            for (ErrorListener listener : errorListeners) {
                listener.onError(message);
            }
        }

        /**
         * Uses the non-short-circuit |= so every restart listener is asked even after one returns
         * true. The result is true if any listener returned true, and false with no listeners. The
         * position is passed through unchanged and, being a Long, may be null.
         */
        @Override
        public boolean onRequestRestart(Long position) {
            boolean anyHandled = false;
            for (RequestRestartListener listener : restartListeners) {
                anyHandled |= listener.onRequestRestart(position);
            }
            return anyHandled;
        }

        @Override
        public void onDecoderTypeChanged(final int percent) {
            for (Listener listener : eventListeners) {
                listener.onDecoderTypeChanged(percent);
            }
        }

        @Override
        public void onMediaRequestChanged(MediaRequest mediaRequest) {
            for (Listener listener : eventListeners) {
                listener.onMediaRequestChanged(mediaRequest);
            }
        }

        @Override
        public void onMediaRequestReady(MediaRequest mediaRequest) {
            for (Listener listener : eventListeners) {
                listener.onMediaRequestReady(mediaRequest);
            }
        }

        @Override
        public void onPlay(final boolean isPlaying) {
            for (Listener listener : eventListeners) {
                listener.onPlay(isPlaying);
            }
        }

        @Override
        public void onPause(final boolean loading) {
            for (Listener listener : eventListeners) {
                listener.onPause(loading);
            }
        }

        @Override
        public void onSeek(final long position) {
            for (Listener listener : eventListeners) {
                listener.onSeek(position);
            }
        }

        @Override
        public void onGoLive() {
            for (Listener listener : eventListeners) {
                listener.onGoLive();
            }
        }

        @Override
        public void onSeekCompleted() {
            for (Listener listener : eventListeners) {
                listener.onSeekCompleted();
            }
        }

        @Deprecated
        @Override
        public void onSeekRangeChanged(DataType.SeekRange range) {
            for (Listener listener : eventListeners) {
                //noinspection deprecation
                listener.onSeekRangeChanged(range);
            }
        }

        /**
         * The list and default index are passed on as received, so all listeners share the same
         * list object.
         */
        @Override
        public void onBitratesLoaded(List<DataType.IdBitrate> list, int defaultIndex) {
            for (Listener listener : eventListeners) {
                listener.onBitratesLoaded(list, defaultIndex);
            }
        }

        @Deprecated
        @Override
        public void onBitrateChanged(int buffering) {
            for (Listener listener : eventListeners) {
                listener.onBitrateChanged(buffering);
            }
        }

        @Override
        public void onBitrateSelected(DataType.IdBitrate bitrate) {
            for (Listener listener : eventListeners) {
                listener.onBitrateSelected(bitrate);
            }
        }

        @Override
        public void onAudioStreamsLoaded(List<DataType.IdLanguage> list, int defaultIndex) {
            for (Listener listener : eventListeners) {
                listener.onAudioStreamsLoaded(list, defaultIndex);
            }
        }

        @Override
        public void onAudioStreamSelected(DataType.IdLanguage language) {
            for (Listener listener : eventListeners) {
                listener.onAudioStreamSelected(language);
            }
        }

        @Override
        public void onClosedCaptionEnabledChanged(boolean seeking) {
            for (Listener listener : eventListeners) {
                listener.onClosedCaptionEnabledChanged(seeking);
            }
        }

        @Override
        public void onBufferingChanged(boolean buffering) {
            for (Listener listener : eventListeners) {
                listener.onBufferingChanged(buffering);
            }
        }

        @Override
        public void onBufferTime(long duration) {
            for (Listener listener : eventListeners) {
                listener.onBufferTime(duration);
            }
        }

        @Override
        public void onClosedCaptionDetected(int progress) {
            for (Listener listener : eventListeners) {
                listener.onClosedCaptionDetected(progress);
            }
        }

        @Override
        public void onClosedCaptionSelected(int rendition) {
            for (Listener listener : eventListeners) {
                listener.onClosedCaptionSelected(rendition);
            }
        }

        @Override
        public void onVideoSizeChanged(int newWidth, int newHeight) {
            for (Listener listener : eventListeners) {
                listener.onVideoSizeChanged(newWidth, newHeight);
            }
        }

        @Override
        public void onPluginChanged(PlayerPlugin plugin, boolean fatal) {
            for (Listener listener : eventListeners) {
                listener.onPluginChanged(plugin, fatal);
            }
        }

        @Override
        public void onRemoteStateChanged() {
            for (Listener listener : eventListeners) {
                listener.onRemoteStateChanged();
            }
        }

        @Override
        public void onAdStarted(Playlist playlist) {
            for (Listener listener : eventListeners) {
                listener.onAdStarted(playlist);
            }
        }

        @Override
        public void onAdCompleted(Playlist playlist) {
            for (Listener listener : eventListeners) {
                listener.onAdCompleted(playlist);
            }
        }

        @Override
        public void onAdEnded(Playlist playlist) {
            for (Listener listener : eventListeners) {
                listener.onAdEnded(playlist);
            }
        }

        /**
         * Closed and released events go to the same listeners as every other event; the hub does
         * not clear itself on them, and only detach disconnects it.
         */
        @Override
        public void onClosed(boolean isLive) {
            for (Listener listener : eventListeners) {
                listener.onClosed(isLive);
            }
        }

        @Override
        public void onReleased(boolean isFullScreen) {
            for (Listener listener : eventListeners) {
                listener.onReleased(isFullScreen);
            }
        }
    }
}
