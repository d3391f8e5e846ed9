/*
 * Defines a playback plugin that can be switched on and off, reports state changes to listeners,
 * and creates playback sessions for a player and media request. ToggleablePlugin supplies the
 * enabled flag and the listener set. AbstractPlaybackSession keeps playing and stopped flags that
 * subclasses update through notify methods. Those methods change the flags before telling the
 * session listener, so state queries made inside the callback already reflect the event.
 */
package com.garlavo.media.control;

import java.util.LinkedHashSet;
import java.util.Set;

public interface PlayerPlugin {

    boolean isEnabled();

    void addStateListener(StateListener listener);

    void removeStateListener(StateListener listener);

    PlaybackSession createSession(PlayerControl player, MediaRequest media);

    interface StateListener {
        /**
         * Called with the plugin whose state changed, after its enabled flag has been updated.
         */
        void onStateChanged(PlayerPlugin plugin);
    }

    abstract class ToggleablePlugin implements PlayerPlugin {
        /**
         * Starts false, so a new plugin stays disabled until setEnabled(true).
         */
        private boolean enabled;
        private Set<StateListener> stateListeners;

        /**
         * Notifies only on an actual change; setting the current value again is silent.
         */
        public void setEnabled(final boolean enabled) {
            if (this.enabled != enabled) {
                this.enabled = enabled;
                notifyStateChanged();
            }
        }

        protected void notifyStateChanged() {
            Set<StateListener> listeners = this.stateListeners;
            if (listeners != null && !listeners.isEmpty()) {
                // Copies the set to an array first, so a listener may add or remove listeners
                // during the callback without breaking the iteration.
                Object[] elements = listeners.toArray();
                for (Object element : elements) {
                    ((StateListener) element).onStateChanged(this);
                }
            }
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public void addStateListener(StateListener listener) {
            // Null is ignored. The set is created on the first add and, being a LinkedHashSet,
            // notifies in insertion order and stores a repeated listener once.
            if (listener != null) {
                Set<StateListener> listeners = this.stateListeners;
                if (listeners == null) {
                    this.stateListeners = listeners = new LinkedHashSet<>();
                }
                listeners.add(listener);
            }
        }

        @Override
        public void removeStateListener(StateListener listener) {
            Set<StateListener> listeners = this.stateListeners;
            if (listener != null && listeners != null) {
                listeners.remove(listener);
            }
        }

    }

    interface PlaybackSession {

        void setListener(SessionListener listener);

        void prepare();

        void setVolume(float left, float right);

        void seekTo(long pos);

        void start();

        void pause();

        void stop();

        void release();

        boolean isPrepared();

        boolean isBuffering();

        boolean isSeekable();

        boolean isLooping();

        int getVideoWidth();

        int getVideoHeight();

        long getDuration();

        long getCurrentPosition();

        boolean isLive();
        
        int getBandwidth();

        boolean isFullScreen();

        boolean isAudioOnly();

        boolean isPlaying();

        boolean isPaused();

        boolean isStopped();

        boolean canSeek();

        /**
         * Whether a position can be set before the session is prepared.
         */
        boolean canPreSeek();

        int getExtendFlags();

        interface SessionListener {
            void onPrepared(PlaybackSession session);
            void onBufferingChanged(PlaybackSession session, boolean buffering);
            void onVideoSizeChanged(PlaybackSession session, int newWidth, int newHeight);
            void onError(PlaybackSession session, int what, int extra, String errorTextName);

            void onSeekCompleted(PlaybackSession session);

            /**
             * Playback started or stopped on the session; isPlaying/isPaused tell which.
             */
            void onPlayStateChanged(PlaybackSession session);
            void onCompleted(PlaybackSession session);
        }
    }

    abstract class AbstractPlaybackSession implements PlaybackSession {

        private SessionListener listener;
        // play state as the session has notified it
        private boolean playing;
        /**
         * Starts stopped and not playing, so a fresh session reports neither playing nor paused.
         * The flags yield three states: playing, paused (neither flag set) and stopped.
         */
        private boolean stopped = true;

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public boolean isPaused() {
            return !playing && !stopped;
        }

        @Override
        public boolean isStopped() {
            return stopped;
        }

        /**
         * Seeking follows isSeekable and pre-seek is off. The remaining defaults describe a
         * non-live, audio-only, windowed session with no bandwidth or extend flags, for subclasses
         * to override.
         */
        @Override
        public boolean canSeek() {
            return isSeekable();
        }

        @Override
        public boolean canPreSeek() {
            return false;
        }

        @Override
        public int getExtendFlags() {
            return 0;
        }

        @Override
        public boolean isFullScreen() {
            return false;
        }

        @Override
        public boolean isAudioOnly() {
            return true;
        }

        @Override
        public boolean isLive() {
            return false;
        }

        @Override
        public int getBandwidth() {
            return 0;
        }

        /**
         * Clears stopped without setting playing, so isPaused returns true after preparation until
         * notifyStarted. Listeners get onPrepared here, not onPlayStateChanged.
         */
        protected void notifyPrepared() {
            stopped = false;
            if (listener != null) {
                listener.onPrepared(this);
            }
        }

        protected void notifyVideoSize(int width, int height) {
            if (listener != null) {
                listener.onVideoSizeChanged(this, width, height);
            }
        }

        protected void notifyStarted() {
            playing = true;
            stopped = false;
            if (listener != null) {
                listener.onPlayStateChanged(this);
            }
        }

        protected void notifyBuffering(boolean state) {
            if (listener != null) {
                listener.onBufferingChanged(this, state);
            }
        }

        protected void notifyStopped() {
            playing = false;
            stopped = true;
            if (listener != null) {
                listener.onPlayStateChanged(this);
            }
        }

        /**
         * Example: started and then paused gives playing false and stopped false, so isPaused is
         * true and isStopped is false.
         */
        protected void notifyPaused() {
            playing = false;
            stopped = false;
            if (listener != null) {
                listener.onPlayStateChanged(this);
            }
        }

        protected void notifySeekCompleted() {
            if (listener != null) {
                listener.onSeekCompleted(this);
            }
        }

        protected void notifyError(int code, int extraCode, String message) {
            if (listener != null) {
                listener.onError(this, code, extraCode, message);
            }
        }

        /**
         * Sets the same flags as notifyStopped but reports onCompleted instead of
         * onPlayStateChanged.
         */
        protected void notifyCompleted() {
            playing = false;
            stopped = true;
            if (listener != null) {
                listener.onCompleted(this);
            }
        }

        /**
         * May be null; every notify method checks for that, so events raised with no listener only
         * update the flags.
         */
        @Override
        public void setListener(SessionListener listener) {
            this.listener=listener;
        }
    }

}
