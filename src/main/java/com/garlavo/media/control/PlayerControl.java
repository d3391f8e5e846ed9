/*
 * Declares the control surface of a media player: getters for playback state, plus one setter or
 * add/remove pair for each single-purpose callback type. It also declares a broad Listener for
 * lifecycle, track, caption, buffering and ad events. ListenerProxy implements Listener by passing
 * each event to a replaceable delegate. Implementations can therefore keep one listener object
 * while the real target changes or is cleared. NO_BITRATE gives a shared marker entry for "no
 * bitrate".
 */
package com.garlavo.media.control;

import com.garlavo.media.control.assist.NamedValue;
import com.garlavo.media.core.DataType;

import java.util.List;
import java.util.Map;

public interface PlayerControl {
    /**
     * The start and end signals carry no data, so a receiver has to track which cue point is
     * active itself.
     */
    interface CuePointEventListener {
        void onCuePointStart();
        void onCuePointEnd();
    }

    interface CompletionListener {
        void onCompletion();
    }

    interface PreparedListener {
        void onPrepared();
    }

    /**
     * The parameter names are given as they stand; no meaning is attached to them here.
     */
    interface ID3DataStreamUpdateListener {
        void onID3DataStreamUpdate(long j, long j2, byte[] bArr, int i);
    }

    interface ErrorListener {
        void onError(CharSequence charSequence);
    }

    /**
     * Receives a long position, at the interval given when it was added with
     * addOnPositionUpdateListener.
     */
    interface PositionUpdateListener {
        void onPositionUpdate(long j);
    }

    interface CodecInformationReadyListener {
        void onCodecInformationReady(Map<String, String> map);
    }

    /**
     * The return value tells the caller the listener's answer; the Long argument may be null
     * because it is boxed.
     */
    interface RequestRestartListener {
        boolean onRequestRestart(Long l);
    }

    interface FullScreenChangedListener {
        void onFullScreenChanged(boolean z);
    }

    interface AdStitcherUpdateListener {
        /**
         * Delivers each ad stitcher update as a NamedValue; onAdStitcherReset signals that
         * earlier updates no longer apply.
         */
        void onAdStitcherUpdate(NamedValue namedValue);

        void onAdStitcherReset();
    }

    /**
     * Forwards every callback to the current delegate, if one is set.
     */
    class ListenerProxy implements Listener {
        /**
         * Null means events are dropped; each forwarding method checks for it before calling.
         */
        private Listener delegate;

        /**
         * Can be called at any time, including with null to detach, and the proxy itself stays
         * registered.
         */
        public void setDelegate(Listener l) {
            this.delegate = l;
        }

        @Override
        public void onPluginChanged(PlayerPlugin plugin, boolean enabled) {
            if (this.delegate != null) {
                this.delegate.onPluginChanged(plugin, enabled);
            }
        }

        @Override
        public void onMediaRequestChanged(MediaRequest request) {
            if (this.delegate != null) {
                this.delegate.onMediaRequestChanged(request);
            }
        }

        @Override
        public void onMediaRequestReady(MediaRequest request) {
            if (this.delegate != null) {
                this.delegate.onMediaRequestReady(request);
            }
        }

        @Override
        public void onDecoderTypeChanged(int decoderType) {
            if (this.delegate != null) {
                this.delegate.onDecoderTypeChanged(decoderType);
            }
        }

        @Override
        public void onPlay(boolean byUser) {
            if (this.delegate != null) {
                this.delegate.onPlay(byUser);
            }
        }

        @Override
        public void onPause(boolean byUser) {
            if (this.delegate != null) {
                this.delegate.onPause(byUser);
            }
        }

        @Override
        public void onSeek(long position) {
            if (this.delegate != null) {
                this.delegate.onSeek(position);
            }
        }

        @Override
        public void onGoLive() {
            if (this.delegate != null) {
                this.delegate.onGoLive();
            }
        }

        @Override
        public void onSeekCompleted() {
            if (this.delegate != null) {
                this.delegate.onSeekCompleted();
            }
        }

        @Override
        public void onSeekRangeChanged(DataType.SeekRange range) {
            if (this.delegate != null) {
                this.delegate.onSeekRangeChanged(range);
            }
        }

        /**
         * Passes the list and selectedId through unchanged, including -1 for no selection.
         */
        @Override
        public void onBitratesLoaded(List<DataType.IdBitrate> list, int selectedId) {
            if (this.delegate != null) {
                this.delegate.onBitratesLoaded(list, selectedId);
            }
        }

        @Override
        public void onBitrateChanged(int bitrateId) {
            if (this.delegate != null) {
                this.delegate.onBitrateChanged(bitrateId);
            }
        }

        @Override
        public void onBitrateSelected(DataType.IdBitrate bitrate) {
            if (this.delegate != null) {
                this.delegate.onBitrateSelected(bitrate);
            }
        }

        @Override
        public void onAudioStreamsLoaded(List<DataType.IdLanguage> list, int selectedId) {
            if (this.delegate != null) {
                this.delegate.onAudioStreamsLoaded(list, selectedId);
            }
        }

        @Override
        public void onAudioStreamSelected(DataType.IdLanguage language) {
            if (this.delegate != null) {
                this.delegate.onAudioStreamSelected(language);
            }
        }

        @Override
        public void onClosedCaptionDetected(int closedCaption) {
            if (this.delegate != null) {
                this.delegate.onClosedCaptionDetected(closedCaption);
            }
        }

        @Override
        public void onClosedCaptionSelected(int closedCaption) {
            if (this.delegate != null) {
                this.delegate.onClosedCaptionSelected(closedCaption);
            }
        }

        @Override
        public void onClosedCaptionEnabledChanged(boolean enabled) {
            if (this.delegate != null) {
                this.delegate.onClosedCaptionEnabledChanged(enabled);
            }
        }

        @Override
        public void onBufferingChanged(boolean buffering) {
            if (this.delegate != null) {
                this.delegate.onBufferingChanged(buffering);
            }
        }

        @Override
        public void onBufferTime(long bufferTime) {
            if (this.delegate != null) {
                this.delegate.onBufferTime(bufferTime);
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            if (this.delegate != null) {
                this.delegate.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onRemoteStateChanged() {
            if (this.delegate != null) {
                this.delegate.onRemoteStateChanged();
            }
        }

        @Override
        public void onAdStarted(Playlist playlist) {
            if (this.delegate != null) {
                this.delegate.onAdStarted(playlist);
            }
        }

        @Override
        public void onAdCompleted(Playlist playlist) {
            if (this.delegate != null) {
                this.delegate.onAdCompleted(playlist);
            }
        }

        @Override
        public void onAdEnded(Playlist playlist) {
            if (this.delegate != null) {
                this.delegate.onAdEnded(playlist);
            }
        }

        /**
         * The notify flag is passed through as is, so the delegate decides how to treat internal
         * closes.
         */
        @Override
        public void onClosed(boolean notify) {
            if (this.delegate != null) {
                this.delegate.onClosed(notify);
            }
        }

        @Override
        public void onReleased(boolean notify) {
            if (this.delegate != null) {
                this.delegate.onReleased(notify);
            }
        }
    }

    /**
     * Full playback event surface of the media player; an implementation must define every
     * method, so ListenerProxy can be used to forward to an optional target.
     */
    public interface Listener {
        /**
         * enabled tells whether the given plugin was turned on or off.
         */
        public void onPluginChanged(PlayerPlugin plugin, boolean enabled);

        public void onMediaRequestChanged(MediaRequest request);

        public void onMediaRequestReady(MediaRequest request);

        /**
         * The decoder the player uses changed (1 native, 2 auto, 3 software, 4 remote).
         */
        public void onDecoderTypeChanged(int decoderType);

        /**
         * byUser separates user actions from playback the player starts or stops itself; onPause
         * uses the same flag.
         */
        public void onPlay(boolean byUser);

        public void onPause(boolean byUser);

        /**
         * Carries the target position; onSeekCompleted, which has no arguments, follows
         * separately.
         */
        public void onSeek(long position);

        public void onGoLive();

        public void onSeekCompleted();

        public void onSeekRangeChanged(DataType.SeekRange range);

        /**
         * selectedId is the id of the active entry, or -1 when none is selected.
         */
        public void onBitratesLoaded(List<DataType.IdBitrate> list, int selectedId);

        /**
         * onBitrateChanged carries only an int id, while onBitrateSelected passes the whole
         * IdBitrate entry.
         */
        public void onBitrateChanged(int bitrateId);

        public void onBitrateSelected(DataType.IdBitrate bitrate);

        /**
         * selectedId follows the same convention as onBitratesLoaded; onAudioStreamSelected then
         * delivers a full IdLanguage entry.
         */
        public void onAudioStreamsLoaded(List<DataType.IdLanguage> list, int selectedId);

        public void onAudioStreamSelected(DataType.IdLanguage language);

        /**
         * Closed-caption events use plain ints for detection and selection, plus a separate
         * boolean for turning captions on or off.
         */
        public void onClosedCaptionDetected(int closedCaption);

        public void onClosedCaptionSelected(int closedCaption);

        public void onClosedCaptionEnabledChanged(boolean enabled);

        /**
         * Reports entering and leaving the buffering state as a boolean; onBufferTime reports an
         * amount as a long.
         */
        public void onBufferingChanged(boolean buffering);

        public void onBufferTime(long bufferTime);

        public void onVideoSizeChanged(int width, int height);

        public void onRemoteStateChanged();

        /**
         * The three ad callbacks each receive a Playlist, so a listener can tell which playlist
         * started, completed or ended.
         */
        public void onAdStarted(Playlist playlist);

        public void onAdCompleted(Playlist playlist);

        public void onAdEnded(Playlist playlist);

        /**
         * The opened media was closed; notify is false when the close is internal (a reopen).
         */
        public void onClosed(boolean notify);

        /**
         * The session was released; notify as in onClosed.
         */
        public void onReleased(boolean notify);
    }

    /**
     * Interface fields are implicitly public static final, so this single instance is shared by
     * all users. It is built with -1 as its first argument, the same value onBitratesLoaded uses
     * for no selection.
     */
    DataType.IdBitrate NO_BITRATE = new DataType.IdBitrate(-1, 0, null);

    /**
     * Unlike the setOn methods, position listeners are added and removed individually and each
     * carries its own interval.
     */
    void addOnPositionUpdateListener(PositionUpdateListener positionUpdateListener, long interval);

    int getBandwidth();

    Map<String, String> getCodecInformation();

    MediaConfigurator getConfigurator();

    DataType.IdBitrate getCurrentBitrate();

    long getCurrentPosition();

    int getDropFrameCount();

    /**
     * Returns an int, while getCurrentPosition returns a long.
     */
    int getDuration();

    PlayerError getLastError();

    MediaRequest getMediaRequest();

    String getMultiCDNBytesString();

    boolean isFullScreen();

    boolean isLive();

    boolean isPlaying();

    /**
     * Declared apart from the Listener events onClosed and onReleased, which report such changes
     * to observers.
     */
    void releaseMedia();

    void removeOnPositionUpdateListener(PositionUpdateListener positionUpdateListener);

    void setOnAdStitcherUpdateListener(AdStitcherUpdateListener adStitcherUpdateListener);

    void setOnCodecInformationReadyListener(CodecInformationReadyListener codecInformationReadyListener);

    void setOnCompletionListener(CompletionListener completionListener);

    void setOnCuePointEventListener(CuePointEventListener cuePointEventListener);

    void setOnErrorListener(ErrorListener errorListener);

    void setOnFullScreenChangedListener(FullScreenChangedListener fullScreenChangedListener);

    void setOnID3DataStreamUpdateListener(ID3DataStreamUpdateListener listener);

    void setOnPreparedListener(PreparedListener preparedListener);

    void setOnRequestRestartListener(RequestRestartListener listener);
}
