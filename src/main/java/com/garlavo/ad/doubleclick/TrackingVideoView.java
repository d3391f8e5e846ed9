/*
 * Turns this VideoView's own start, pause and stop calls and its MediaPlayer completion and error
 * events into IMA VideoAdPlayerCallback events. A three-value state tells a first play from a
 * resume. start, pause and stopPlayback call through to VideoView before they update the state.
 * The listeners set in the constructor reset the state to stopped.
 */
package com.garlavo.ad.doubleclick;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer.VideoAdPlayerCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A VideoView that plays the ad media and tells the IMA callbacks what its playback does: play on
 * the first start, pause, resume on a start after a pause, ended on completion and error when the
 * media fails. The completion listener is told when the media has played to its end.
 */
public class TrackingVideoView extends VideoView {

    public interface CompletionListener {
        void onCompleted();
    }

    /**
     * While the state is STOPPED, the next start() counts as a fresh play (onPlay). While it is
     * PAUSED, the next start() counts as a resume (onResume).
     */
    private static final int STOPPED = 0;
    private static final int PLAYING = 1;
    private static final int PAUSED = 2;

    /**
     * Each loop iterates over a snapshot, so a callback can add or remove callbacks during a
     * notification without a ConcurrentModificationException.
     */
    private final List<VideoAdPlayerCallback> callbacks = new CopyOnWriteArrayList<>();
    private CompletionListener completionListener;
    private int state = STOPPED;

    public TrackingVideoView(Context context) {
        super(context);
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Resetting to STOPPED before notifying makes a replay after the end report onPlay
                // again, not onResume.
                state = STOPPED;
                for (VideoAdPlayerCallback callback : callbacks) {
                    callback.onEnded();
                }
                if (completionListener != null) {
                    completionListener.onCompleted();
                }
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                state = STOPPED;
                for (VideoAdPlayerCallback callback : callbacks) {
                    callback.onError();
                }
                // Returning true tells VideoView the error is handled, so it shows no error dialog
                // of its own.
                return true;
            }
        });
    }

    public void setCompleteCallback(CompletionListener listener) {
        this.completionListener = listener;
    }

    public void addCallback(VideoAdPlayerCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(VideoAdPlayerCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void start() {
        super.start();
        // Example: start, pause, start sends onPlay, then onPause, then onResume. A second start()
        // while already playing sends nothing.
        int previous = state;
        state = PLAYING;
        if (previous == STOPPED) {
            for (VideoAdPlayerCallback callback : callbacks) {
                callback.onPlay();
            }
        } else if (previous == PAUSED) {
            for (VideoAdPlayerCallback callback : callbacks) {
                callback.onResume();
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
        // super.pause() always runs, but onPause is sent only when leaving PLAYING. Pausing while
        // stopped or already paused reports nothing.
        if (state == PLAYING) {
            state = PAUSED;
            for (VideoAdPlayerCallback callback : callbacks) {
                callback.onPause();
            }
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        // The stop is not reported to the callbacks, and the next start() sends onPlay.
        state = STOPPED;
    }
}
