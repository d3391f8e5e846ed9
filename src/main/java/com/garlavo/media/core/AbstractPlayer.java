/*
 * Declares the calls a player must answer: playback control, state and capability queries, video
 * size, timing, the display surface, and one setter per event listener. The listener types are
 * nested here, and each callback passes the player that raised it, so one listener can serve more
 * than one player and tell them apart.
 */
package com.garlavo.media.core;

import android.view.SurfaceHolder;

/**
 * A player the engine can drive in place of its own decoder, such as a remote playback session:
 * NeuPlayer forwards its calls to it and reports its events as its own.
 */
public interface AbstractPlayer {

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void release();

    void seekTo(long position);

    void setVolume(float left, float right);

    int getVideoWidth();

    int getVideoHeight();

    boolean isLive();

    boolean isPlaying();

    boolean isPaused();

    boolean isStopped();

    boolean isBuffering();

    boolean canSeek();

    boolean canPreSeek();

    int getExtendFlags();

    long getDuration();

    long getCurrentPosition();

    /**
     * The SurfaceHolder is the surface the video is drawn on.
     */
    void setDisplay(SurfaceHolder holder);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnBufferingStatusListener(OnBufferingStatusListener listener);

    void setOnClosedCaptionDetectedListener(OnClosedCaptionDetectedListener listener);

    void setOnSeekCompletedListener(OnSeekCompletedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    /**
     * Nested interfaces are implicitly public and static, so callers name them as
     * AbstractPlayer.OnPreparedListener and so on.
     */
    interface OnPreparedListener {
        void onPrepared(AbstractPlayer player);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(AbstractPlayer player, int width, int height);
    }

    interface OnCompletionListener {
        void onCompletion(AbstractPlayer player);
    }

    interface OnBufferingUpdateListener {
        /**
         * Reports progress as a percent, while OnBufferingStatusListener only reports whether
         * buffering is under way.
         */
        void onBufferingUpdate(AbstractPlayer player, int percent);
    }

    interface OnBufferingStatusListener {
        void onBufferingStatus(AbstractPlayer player, boolean buffering);
    }

    interface OnClosedCaptionDetectedListener {
        void onClosedCaptionDetected(AbstractPlayer player, boolean detected);
    }

    interface OnSeekCompletedListener {
        void onSeekCompleted(AbstractPlayer player);
    }

    interface OnErrorListener {
        void onError(AbstractPlayer player, int type, int error, String reason);
    }
}
