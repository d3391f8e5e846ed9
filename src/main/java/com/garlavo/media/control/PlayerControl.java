package com.garlavo.media.control;

import com.garlavo.media.control.assist.NamedValue;
import com.garlavo.media.core.DataType;

import java.util.List;
import java.util.Map;

/**
 * Player contract: playback queries, position polling at a chosen interval, and one slot per
 * single-purpose listener alongside the broader Listener callbacks.
 */
public interface PlayerControl {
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

    interface ID3DataStreamUpdateListener {
        void onID3DataStreamUpdate(long j, long j2, byte[] bArr, int i);
    }

    interface ErrorListener {
        void onError(CharSequence charSequence);
    }

    interface PositionUpdateListener {
        void onPositionUpdate(long j);
    }

    interface CodecInformationReadyListener {
        void onCodecInformationReady(Map<String, String> map);
    }

    interface RequestRestartListener {
        /**
         * The boolean result reports whether the listener handled the restart; the Long argument
         * may be null.
         */
        boolean onRequestRestart(Long l);
    }

    interface FullScreenChangedListener {
        void onFullScreenChanged(boolean z);
    }

    interface AdStitcherUpdateListener {
        /**
         * Delivers each ad stitcher update as a NamedValue; onAdStitcherCleared signals that
         * earlier updates no longer apply.
         */
        void onAdStitcherUpdate(NamedValue namedValue);

        void onAdStitcherCleared();
    }

    /**
     * Forwards every callback to the current delegate, if one is set.
     */
    class ListenerProxy implements Listener {
        /**
         * Null until setDelegate is called; while null, every callback is silently dropped, so
         * events sent before a delegate is attached are lost rather than queued.
         */
        private Listener delegate;

        /**
         * Passing null detaches the current delegate; later callbacks become no-ops until a new
         * one is set.
         */
        public void setDelegate(Listener l) {
            this.delegate = l;
        }

        @Override
        public void onStateChanged(int state) {
            if (this.delegate != null) {
                this.delegate.onStateChanged(state);
            }
        }

        @Override
        public void onRequestStarted(MediaRequest request) {
            if (this.delegate != null) {
                this.delegate.onRequestStarted(request);
            }
        }

        @Override
        public void onRequestCompleted(MediaRequest request) {
            if (this.delegate != null) {
                this.delegate.onRequestCompleted(request);
            }
        }

        @Override
        public void onPlayingChanged(boolean playing) {
            if (this.delegate != null) {
                this.delegate.onPlayingChanged(playing);
            }
        }

        @Override
        public void onBufferingChanged(boolean buffering) {
            if (this.delegate != null) {
                this.delegate.onBufferingChanged(buffering);
            }
        }

        @Override
        public void onPositionChanged(long position) {
            if (this.delegate != null) {
                this.delegate.onPositionChanged(position);
            }
        }

        @Override
        public void onSeekStarted() {
            if (this.delegate != null) {
                this.delegate.onSeekStarted();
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

        @Override
        public void onBitratesChanged(List<DataType.IdBitrate> list, int selected) {
            if (this.delegate != null) {
                this.delegate.onBitratesChanged(list, selected);
            }
        }

        @Override
        public void onBufferingProgress(int state) {
            if (this.delegate != null) {
                this.delegate.onBufferingProgress(state);
            }
        }

        @Override
        public void onBitrateChanged(DataType.IdBitrate bitrate) {
            if (this.delegate != null) {
                this.delegate.onBitrateChanged(bitrate);
            }
        }

        @Override
        public void onLanguagesChanged(List<DataType.IdLanguage> list, int selected) {
            if (this.delegate != null) {
                this.delegate.onLanguagesChanged(list, selected);
            }
        }

        @Override
        public void onLanguageChanged(DataType.IdLanguage language) {
            if (this.delegate != null) {
                this.delegate.onLanguageChanged(language);
            }
        }

        @Override
        public void onTracksAvailable(boolean notEmpty) {
            if (this.delegate != null) {
                this.delegate.onTracksAvailable(notEmpty);
            }
        }

        @Override
        public void onSeekableChanged(boolean current) {
            if (this.delegate != null) {
                this.delegate.onSeekableChanged(current);
            }
        }

        @Override
        public void onDurationChanged(long position) {
            if (this.delegate != null) {
                this.delegate.onDurationChanged(position);
            }
        }

        @Override
        public void onStatusChanged(int state) {
            if (this.delegate != null) {
                this.delegate.onStatusChanged(state);
            }
        }

        @Override
        public void onInfo(int state) {
            if (this.delegate != null) {
                this.delegate.onInfo(state);
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            if (this.delegate != null) {
                this.delegate.onVideoSizeChanged(width, height);
            }
        }

        /**
         * The fatal flag is passed through unchanged so the delegate can tell recoverable errors
         * from terminal ones.
         */
        @Override
        public void onError(ErrorState state, boolean fatal) {
            if (this.delegate != null) {
                this.delegate.onError(state, fatal);
            }
        }

        @Override
        public void onReleased() {
            if (this.delegate != null) {
                this.delegate.onReleased();
            }
        }

        @Override
        public void onPlaylistStarted(Playlist playlist) {
            if (this.delegate != null) {
                this.delegate.onPlaylistStarted(playlist);
            }
        }

        @Override
        public void onPlaylistUpdated(Playlist playlist) {
            if (this.delegate != null) {
                this.delegate.onPlaylistUpdated(playlist);
            }
        }

        @Override
        public void onPlaylistEnded(Playlist playlist) {
            if (this.delegate != null) {
                this.delegate.onPlaylistEnded(playlist);
            }
        }

        @Override
        public void onLiveChanged(boolean current) {
            if (this.delegate != null) {
                this.delegate.onLiveChanged(current);
            }
        }

        @Override
        public void onLocalPlaybackChanged(boolean current) {
            if (this.delegate != null) {
                this.delegate.onLocalPlaybackChanged(current);
            }
        }
    }

    /**
     * Full playback event surface; an implementation must define every method, so ListenerProxy
     * can be used to forward to an optional target.
     */
    public interface Listener {
        public void onStateChanged(int state);

        public void onVideoSizeChanged(int width, int height);

        public void onPositionChanged(long position);

        public void onPlaylistStarted(Playlist playlist);

        public void onError(ErrorState state, boolean fatal);

        public void onRequestStarted(MediaRequest request);

        public void onBitrateChanged(DataType.IdBitrate bitrate);

        public void onLanguageChanged(DataType.IdLanguage language);

        @Deprecated
        public void onSeekRangeChanged(DataType.SeekRange r);

        /**
         * selected is the index of the active entry within list.
         */
        public void onBitratesChanged(List<DataType.IdBitrate> list, int selected);

        public void onPlayingChanged(boolean playing);

        @Deprecated
        public void onBufferingProgress(int r);

        public void onDurationChanged(long r3);

        public void onPlaylistUpdated(Playlist playlist);

        public void onRequestCompleted(MediaRequest request);

        /**
         * selected is the index of the active entry within list, as with onBitratesChanged.
         */
        public void onLanguagesChanged(List<DataType.IdLanguage> list, int selected);

        public void onBufferingChanged(boolean current);

        public void onSeekStarted();

        public void onStatusChanged(int r);

        public void onPlaylistEnded(Playlist playlist);

        /**
         * notEmpty is true when at least one track is available.
         */
        public void onTracksAvailable(boolean notEmpty);

        public void onSeekCompleted();

        public void onInfo(int r2);

        public void onSeekableChanged(boolean seekable);

        public void onReleased();

        public void onLiveChanged(boolean live);

        public void onLocalPlaybackChanged(boolean local);
    }

    /**
     * Shared placeholder bitrate with id -1, for use where no bitrate is selected instead of
     * returning null.
     */
    DataType.IdBitrate NO_BITRATE = new DataType.IdBitrate(-1, 0, null);

    /**
     * interval sets how often the listener receives position updates;
     * removeOnPositionUpdateListener undoes this registration.
     */
    void addOnPositionUpdateListener(PositionUpdateListener positionUpdateListener, long interval);

    int getBandwidth();

    Map<String, String> getCodecInformation();

    MediaConfigurator getConfigurator();

    DataType.IdBitrate getCurrentBitrate();

    long getCurrentPosition();

    int getDropFrameCount();

    /**
     * Returns int, while getCurrentPosition returns long.
     */
    int getDuration();

    PlayerError getLastError();

    MediaRequest getMediaRequest();

    String getMultiCDNBytesString();

    boolean isFullScreen();

    boolean isLive();

    boolean isPlaying();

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
