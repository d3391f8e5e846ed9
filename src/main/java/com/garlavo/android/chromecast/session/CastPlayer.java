/*
 * Drives a Cast receiver's RemoteMediaPlayer as a PlayerPlugin playback session, turning session
 * calls into receiver requests and receiver status pushes into session notifications. prepare
 * registers a status listener and requests status, and the first successful trigger calls
 * loadMedia, which either sends the provider's media or reports prepared when the receiver already
 * holds it. The loadPhase field orders this flow: INIT permits loading, LOADING blocks a second
 * load, and LOADED sends later status pushes to notifyCompleted. release detaches the listener and
 * drops the player, after which commands post a "no current media session" error.
 */
package com.garlavo.android.chromecast.session;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.garlavo.android.chromecast.CastMediaConnection;
import com.garlavo.android.chromecast.util.CastLog;
import com.garlavo.media.control.PlayerPlugin;

public class CastPlayer extends PlayerPlugin.AbstractPlaybackSession {

    public static final String TAG = CastLog.makeTag(CastPlayer.class);

    /**
     * When true, media goes through the Cast queue via sendQueueLoad instead of a single load
     * request.
     */
    private final boolean useQueue;
    private final CastProvider provider;
    private final GoogleApiClient apiClient;
    /**
     * Taken from the connection at construction and cleared by release; every command checks it
     * for null before use.
     */
    private RemoteMediaPlayer remoteMedia;
    /**
     * Source of the status and metadata pushes; listener2 is added in prepare and removed in
     * release, which then nulls this field.
     */
    private CastMediaConnection.ListenerRegistry sessionManager;
    /**
     * Bit flags read by the commands: bit 1 lets stop reach the receiver, and bit 2 attaches
     * result callbacks that report failed requests as errors.
     */
    private int capabilities;

    /**
     * Last size forwarded through notifyVideoSize; updateVideoSize compares against these so an
     * unchanged size is not reported again.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Cached from the receiver's MediaInfo in notifyPrepared; isPrepared is true only when it
     * holds STREAM_TYPE_LIVE.
     */
    private int streamType = MediaInfo.STREAM_TYPE_NONE;
    /**
     * Set by prepare; seekTo defers a position instead of seeking only while the session is live
     * and this is still false.
     */
    private boolean playRequested;

    /**
     * Receiver player state last forwarded by notifyCompleted; starting at UNKNOWN makes the first
     * PLAYING or PAUSED status count as a change.
     */
    private int lastState = MediaStatus.PLAYER_STATE_UNKNOWN;

    /**
     * The API client, remote player and listener registry are read from the connection once here,
     * so later changes in the connection are not seen by this session.
     */
    public CastPlayer(CastMediaConnection connection, CastProvider provider, boolean useQueue) {
        this.useQueue = useQueue;
        apiClient = connection.getApiClient();
        remoteMedia = connection.getRemoteMediaPlayer();
        sessionManager  = connection.getListeners();
        this.provider = provider;
    }

    @Override
    public void prepare() {

        // Marks that playback was requested, which ends the deferred-seek case in seekTo.
        playRequested = true;

        if (remoteMedia == null) {
            postError(4, 2, "no current media session");
        } else {
            // Resetting to INIT lets whichever arrives first, the status result below or a
            // listener push, start the load; both check the phase and loadMedia moves it to
            // LOADING, so the other trigger is ignored.
            loadPhase = LOAD_PHASE_INIT;
            if (sessionManager != null) {
                // Registered before the status request so a push that arrives while the request is
                // pending still reaches listener2.
                sessionManager.addListener(listener2);
            }

            try {
                remoteMedia.requestStatus(apiClient).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                    @Override
                    public void onResult(RemoteMediaPlayer.MediaChannelResult result) {

                        if (result.getStatus().isSuccess()) {
                            if (loadPhase == LOAD_PHASE_INIT) {
                                loadMedia();
                            }
                        } else {
                            // A failed status request retries the load after 3500 ms; the handler
                            // and Runnable are created once and reused by later retries.
                            if (delayHandler == null) {
                                delayHandler = new Handler();
                            }

                            if (delayedLoadTask == null) {
                                delayedLoadTask = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checked again because a listener push may already have
                                        // started the load during the delay.
                                        if (loadPhase == LOAD_PHASE_INIT) {
                                            loadMedia();
                                        }
                                    }
                                };
                            }

                            delayHandler.postDelayed(delayedLoadTask, 3500);
                        }
                    }
                });
            } catch (Exception ex) {
                // An exception from requestStatus is only logged; no error reaches the session and
                // the phase stays INIT, so a later status push can still start the load.
                Log.e(TAG, "Failed to call requestStatus()", ex);
            }
        }
    }

    @Override
    public void start() {

        if (remoteMedia == null) {
            postError(4, 1, "no current media session");
        } else try {
            // With bit 2 set, a failed play result becomes an error through reportResultError;
            // without it the request is sent and its result ignored.
            if ((capabilities & 2) != 0) {
                remoteMedia.play(apiClient).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                    @Override
                    public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                        if (!result.getStatus().isSuccess()) {
                            reportResultError(4, 1, result);
                        }
                    }
                });
            } else {
                remoteMedia.play(apiClient);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Failed to call play()", ex);
        }
    }

    @Override
    public void pause() {
        if (remoteMedia == null) {
            postError(4, 1, "no current media session");
        } else try {
            // Uses the same result rule as start: the callback is attached only when bit 2 is set.
            if ((capabilities & 2) != 0) {
                remoteMedia.pause(apiClient).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                    @Override
                    public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                        if (!result.getStatus().isSuccess()) {
                            reportResultError(4, 1, result);
                        }
                    }
                });
            } else {
                remoteMedia.pause(apiClient);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Failed to call pause()", ex);
        }
    }

    @Override
    public void stop() {
        // Polling is cancelled on every call, even when bit 1 is clear and nothing is sent to the
        // receiver.
        if (pollHandler != null) {
            pollHandler.removeCallbacks(statusPollTask);
            pollHandler = null;
        }

        // Bit 1 of capabilities enables sending stop to the receiver; otherwise stop only halts
        // polling.
        if ((capabilities & 1) != 0) {

            if (remoteMedia == null) {
                postError(4, 1, "no current media session");
            } else try {
                if ((capabilities & 2) != 0) {
                    remoteMedia.stop(apiClient).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                        @Override
                        public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                            if (!result.getStatus().isSuccess()) {
                                reportResultError(4, 1, result);
                            }
                        }
                    });
                } else {
                    remoteMedia.stop(apiClient);
                }
            } catch (Exception ex) {
                Log.e(TAG, "Failed to call stop()", ex);
            }
        }
    }

    @Override
    public void release() {
        // Cancels any queued poll and delayed load so neither runs after release; delayHandler
        // itself is not cleared.
        if (pollHandler != null) {
            pollHandler.removeCallbacks(statusPollTask);
            pollHandler = null;
        }

        if (delayHandler != null) {
            delayHandler.removeCallbacks(delayedLoadTask);
        }

        // Once the listener is removed and the player cleared, every command posts "no current
        // media session" and duration and position read as 0.
        if (sessionManager != null) {
            sessionManager.removeListener(listener2);
            sessionManager = null;
        }

        remoteMedia = null;
    }

    private long seekPosition;
    @Override
    public void seekTo(long position) {

        if (isLive() && !playRequested) {
            // The stored position becomes the start position passed to the next sendLoad.
            seekPosition = position;
        } else {

            if (remoteMedia == null) {
                postError(4, 3, "no current media session");
            } else try {
                remoteMedia.seek(apiClient, position).setResultCallback(
                        new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                            @Override
                            public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                                // Without bit 2 the seek is reported complete whatever the result;
                                // with it, a failure goes to reportResultError instead.
                                if ((capabilities & 2) == 0 || result.getStatus().isSuccess()) {
                                    notifySeekCompleted();
                                } else {
                                    reportResultError(4, 3, result);
                                }
                            }
                        }
                );
            } catch (Exception ex) {
                Log.e(TAG, "Failed to call seek()", ex);
            }
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {

    }

    @Override
    public boolean isPrepared() {
        // Follows the cached stream type, not the load phase: true only after notifyPrepared saw a
        // live MediaInfo on the receiver.
        return streamType == MediaInfo.STREAM_TYPE_LIVE;
    }

    @Override
    public boolean isBuffering() {
        // True while the receiver reports PLAYING; statusPollTask uses this to decide when a
        // queued insert counts as prepared.
        return getRemoteState() == MediaStatus.PLAYER_STATE_PLAYING;
    }

    @Override
    public boolean isSeekable() {
        // True only while the receiver reports PAUSED.
        return getRemoteState() == MediaStatus.PLAYER_STATE_PAUSED;
    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public boolean isLooping() {
        // True when the receiver is idle or has no status; loadMedia reads this as nothing loaded
        // and then always sends new media when a provider exists.
        switch (getRemoteState()) {
            case MediaStatus.PLAYER_STATE_UNKNOWN:
            case MediaStatus.PLAYER_STATE_IDLE:
                return true;
            default:
                return false;
        }
    }

    @Override
    public int getBandwidth() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public boolean isFullScreen() {
        // Returns the ready flag kept by setReady, which listener2 sets while the receiver reports
        // BUFFERING.
        return ready;
    }

    @Override
    public long getDuration() {

        // Returns 0 when there is no player, for example after release.
        return remoteMedia != null ? remoteMedia.getStreamDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {

        return remoteMedia != null ? remoteMedia.getApproximateStreamPosition() : 0;
    }

    /**
     * Load progress: INIT until loadMedia runs, LOADING while a load is pending, LOADED once
     * notifyPrepared has run.
     */
    private int loadPhase;
    /**
     * Created on first use by postError; notifyError removes its pending messages.
     */
    private Handler errorHandler;
    private final static int LOAD_PHASE_INIT = 0;
    private final static int LOAD_PHASE_LOADING = LOAD_PHASE_INIT + 1;
    private final static int LOAD_PHASE_LOADED = 3;

    protected void loadMedia() {
        if (remoteMedia == null) {
            notifyError(4, 2, "no current media session");
        } else {
            // Moving to LOADING before any request stops the status result and listener2 from
            // starting a second load.
            loadPhase = LOAD_PHASE_LOADING;

            boolean needLoadNewMedia = false;

            if (isLooping()) {
                // receiver is idle or its state is unknown
                needLoadNewMedia = (provider != null);
            } else {
                // same content is not already loaded
                if (provider != null && !provider.matches(remoteMedia.getMediaInfo())) {
                    needLoadNewMedia = true;
                }
            }

            // Example: an idle receiver with a provider gives true and media is sent; a playing
            // receiver whose MediaInfo the provider matches gives false, so the session is
            // reported prepared at once.
            if (needLoadNewMedia) {
                // provider is non-null here because needLoadNewMedia only becomes true when a
                // provider exists.
                MediaInfo mediaInfo = provider.buildMediaInfo();
                try {
                    if (useQueue) {
                        sendQueueLoad(mediaInfo);
                    } else {
                        sendLoad(mediaInfo);
                    }
                } catch (Exception ex) {
                    // Load failures are logged and reported as an error.
                    Log.e(TAG, "Calling 'load' failed.", ex);
                    // Reported directly rather than posted; loadPhase stays LOADING, so later
                    // status pushes do not retry the load.
                    notifyError(4, 2, ex.getMessage());
                }
            } else {
                // Reached with no provider, or when the receiver already holds matching content;
                // nothing is sent to the receiver.
                notifyPrepared();
            }
        }
    }

    /**
     * Loads with autoplay off, starting at seekPosition (0 unless a deferred seek was stored); a
     * successful result reports prepared. With no player or no media nothing is sent and the phase
     * stays LOADING.
     */
    private void sendLoad(MediaInfo mediaInfo) {

        if (remoteMedia != null && mediaInfo != null) {
            remoteMedia.load(apiClient, mediaInfo, false, seekPosition).setResultCallback(
                    new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                        @Override
                        public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                            if (!result.getStatus().isSuccess()) {
                                reportResultError(4, 2, result);
                            } else {
                                notifyPrepared();
                            }
                        }
                    }
            );
        }
    }

    private void sendQueueLoad(MediaInfo mediaInfo) {

        RemoteMediaPlayer remoteMedia = this.remoteMedia;
        // CastQueue is a shared instance whose current index and items decide how the new item is
        // added.
        CastQueue queue = CastQueue.getInstance();

        if (remoteMedia != null && queue != null) {

            MediaQueueItem.Builder builder = new MediaQueueItem.Builder(mediaInfo);
            // Each item autoplays and preloads 20 seconds before the previous item ends.
            builder.setAutoplay(true)
                    .setPreloadTime(20.0);
            MediaQueueItem queueItem = builder.build();

            // Example: index 2 with an existing queue rebuilds the items, appends this one and
            // starts playback at index 2; index 0 loads a queue holding only this item; any other
            // case, such as -1 or a positive index without a queue, inserts the item before the
            // current one.
            int playIndex = queue.getCurrentIndex();

            if (queue.hasQueue() && playIndex > 0) {
                // The companion library helper builds a new array from the existing queue items
                // followed by the new item.
                MediaQueueItem[] queueItems = com.google.android.libraries.cast.companionlibrary.utils.Utils
                        .rebuildQueueAndAppend(queue.getQueueItems(), queueItem);
                remoteMedia.queueLoad(apiClient, queueItems, playIndex, 0, null)
                        .setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                            @Override
                            public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                                if (!result.getStatus().isSuccess()) {
                                    reportResultError(4, 2, result);
                                } else {
                                    notifyPrepared();
                                }
                            }
                        });
            } else {

                MediaQueueItem[] queueItems = { queueItem };

                if (playIndex == 0) {
                    remoteMedia.queueLoad(apiClient, queueItems, playIndex, 0, null)
                        .setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                            @Override
                            public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                                if (!result.getStatus().isSuccess()) {
                                    reportResultError(4, 2, result);
                                } else {
                                    notifyPrepared();
                                }
                            }
                        });
                } else {
                    // An insert does not change what is playing, so success is not reported as
                    // prepared here; refreshQueue polls until the receiver plays.
                    remoteMedia.queueInsertItems(apiClient, queueItems, queue.getCurrentItemId(), null)
                            .setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                        @Override
                        public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                            if (!result.getStatus().isSuccess()) {
                                reportResultError(4, 2, result);
                            } else {
                                refreshQueue();
                            }
                        }
                    });
                }


            }
        } else {
            notifyError(4, 2, "no current media session");
        }
    }

    /**
     * Requests fresh status, then restarts polling at once by cancelling any queued poll and
     * running statusPollTask directly, which reports prepared when the receiver is playing.
     */
    protected void refreshQueue() {
        RemoteMediaPlayer remoteMedia = this.remoteMedia;
        CastQueue queue = CastQueue.getInstance();

        if (remoteMedia != null && queue != null) {
            remoteMedia.requestStatus(apiClient).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                @Override
                public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                    if (!result.getStatus().isSuccess()) {
                        reportResultError(4, 2, result);
                    } else {
                        if (pollHandler != null) {
                            pollHandler.removeCallbacks(statusPollTask);
                        }

                        statusPollTask.run();
                    }
                }
            });

        } else {
            notifyError(4, 2, "no current media session");
        }
    }

    private Handler pollHandler;
    /**
     * Each run requests status and, in the result, reports prepared once isBuffering holds
     * (receiver PLAYING), otherwise schedules another run 1000 ms later. The chain ends when the
     * player is gone or when stop, release or notifyError cancel the queued run.
     */
    private final Runnable statusPollTask = new Runnable() {
        @Override
        public void run() {
            if (remoteMedia != null) {
                remoteMedia.requestStatus(apiClient).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                    @Override
                    public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                        if (isBuffering()) {
                            notifyPrepared();
                        } else {
                            scheduleStatusPoll();
                        }
                    }
                });
            }
        }

    };

    /**
     * The poll handler is created on the calling thread's looper at first use; stop, release and
     * notifyError null it, so the next poll creates a new one.
     */
    private void scheduleStatusPoll() {
        if (pollHandler == null) {
            pollHandler = new Handler();
        }

        pollHandler.postDelayed(statusPollTask, 1000);
    }

    private Handler delayHandler;
    private Runnable delayedLoadTask;

    /**
     * Sets LOADED so later listener pushes go to notifyCompleted, caches the stream type and
     * refreshes the video size before the superclass notification; with no player an error is
     * reported instead.
     */
    @Override
    protected void notifyPrepared() {
        if (remoteMedia == null) {
            notifyError(4, 2, "no current media session");
        } else {
            loadPhase = LOAD_PHASE_LOADED;

            MediaInfo mediaInfo = remoteMedia.getMediaInfo();
            if (mediaInfo != null) {
                streamType = mediaInfo.getStreamType();
            }

            updateVideoSize();
            super.notifyPrepared();
        }
    }

    /**
     * Runs on every status push once loaded, not only at playback end. If the receiver's media no
     * longer matches the provider, a "stream suspended" error is posted and nothing else happens;
     * otherwise idle reasons and play or pause changes are forwarded.
     */
    @Override
    protected void notifyCompleted() {

        if (remoteMedia != null) {

            if (loadPhase == LOAD_PHASE_LOADED && provider != null) {
                MediaInfo mediaInfo = remoteMedia.getMediaInfo();
                if (mediaInfo != null) {
                    if (!provider.matches(mediaInfo)) {
                        // the receiver holds a different stream
                        postError(4, 19, "stream suspended");
                        return;
                    }
                }
            }

            MediaStatus mediaStatus = remoteMedia.getMediaStatus();
            if (mediaStatus != null) {
                // Only FINISHED reaches the superclass completion; CANCELED and ERROR become
                // posted errors; any other reason falls through to the state check below.
                switch (mediaStatus.getIdleReason()) {
                    case MediaStatus.IDLE_REASON_FINISHED:
                        super.notifyCompleted();
                        break;
                    case MediaStatus.IDLE_REASON_CANCELED:
                        postError(4, 19, "remote canceled");
                        break;
                    case MediaStatus.IDLE_REASON_ERROR:
                        postError(4, 19, "remote error");
                        break;
                    default:
                        break;
                }
            }

            int remoteState = getRemoteState();
            // Forwards only when the remote state changes, so repeated identical updates do not
            // fire: the player follows a pause or play made on the receiver.
            if (lastState != remoteState) {
                lastState = remoteState;
                if (remoteState == MediaStatus.PLAYER_STATE_PLAYING) {
                    notifyStarted();
                } else if (remoteState == MediaStatus.PLAYER_STATE_PAUSED) {
                    notifyPaused();
                }
            }
        }
    }

    /**
     * Returns UNKNOWN when there is no player or no status yet, so callers always get a state
     * value.
     */
    private int getRemoteState() {
        int remoteState = MediaStatus.PLAYER_STATE_UNKNOWN;
        if (remoteMedia != null) {
            MediaStatus mediaStatus = remoteMedia.getMediaStatus();
            if (mediaStatus != null) {
                remoteState = mediaStatus.getPlayerState();
            }
        }
        return remoteState;
    }

    /**
     * Reads width and height from the receiver metadata and notifies only when both are positive
     * and differ from the stored size. Example: stored 1280x720 and metadata 1920x1080 updates the
     * fields and calls notifyVideoSize(1920, 1080); metadata 1280x720 or 0x720 changes nothing.
     */
    protected void updateVideoSize() {
        if (remoteMedia != null) {
            MediaInfo mediaInfo = remoteMedia.getMediaInfo();
            if (mediaInfo != null) {
                MediaMetadata metadata = mediaInfo.getMetadata();

                if (metadata != null) {
                    int videoWidth = metadata.getInt(
                            MediaMetadata.KEY_WIDTH);
                    int videoHeight = metadata.getInt(
                            MediaMetadata.KEY_HEIGHT);

                    if (videoWidth > 0 && videoHeight > 0) {
                        if (this.videoWidth != videoWidth || this.videoHeight != videoHeight) {

                            this.videoWidth = videoWidth;
                            this.videoHeight = videoHeight;

                            notifyVideoSize(videoWidth, videoHeight);
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops polling and drops queued posted errors (message what 1) before reporting, so a direct
     * error is not followed later by a pending posted one.
     */
    @Override
    protected void notifyError(int errorType, int errorCode, String name) {

        if (pollHandler != null) {
            pollHandler.removeCallbacks(statusPollTask);
            pollHandler = null;
        }
        if (errorHandler != null) {
            errorHandler.removeMessages(1);
        }

        super.notifyError(errorType, errorCode, name);
    }

    /**
     * Defers the error through a Handler on the calling thread's looper, so a command returns
     * before the error is delivered; the Handler is created at first use, which needs a Looper on
     * that thread.
     */
    protected void postError(final int errorType, final int errorCode, String name) {
        if (errorHandler == null) {
            errorHandler = new Handler(
                    new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            notifyError(message.arg1, message.arg2, (String)message.obj);
                            return true;
                        }
                    }
            );
        }

        // Message what 1 matches the removeMessages(1) in notifyError; arg1 and arg2 carry the
        // error type and code, and obj the name.
        errorHandler.sendMessage(errorHandler.obtainMessage(1, errorType, errorCode, name));
    }

    /**
     * Uses the Cast status message as the error name, which is null when the result or its status
     * is null; the error is reported directly, not posted.
     */
    private void reportResultError(int errorType, int errorCode, RemoteMediaPlayer.MediaChannelResult channelResult) {

        String errorMsg = null;

        if (channelResult != null) {
            Status status = channelResult.getStatus();
            if (status != null) {
                errorMsg = status.getStatusMessage();
            }
        }

        notifyError(errorType, errorCode, errorMsg);
    }

    /**
     * Receives status and metadata pushes from the connection while registered, from prepare until
     * release.
     */
    private final CastMediaConnection.CastListener listener2 = new CastMediaConnection.CastListener() {

        @Override
        public void onStatusUpdated() {

            // Ready is true only while the receiver reports BUFFERING; setReady forwards only
            // changes.
            setReady(MediaStatus.PLAYER_STATE_BUFFERING ==
                    getRemoteState());

            // INIT starts the load on the first push, LOADED forwards each later push, and LOADING
            // ignores pushes until a load result arrives.
            switch (loadPhase) {
                case LOAD_PHASE_INIT:
                    loadMedia();
                    break;
                case LOAD_PHASE_LOADED:
                    notifyCompleted();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onMetadataUpdated() {
            updateVideoSize();
        }
    };

    private boolean ready;

    /**
     * notifyBuffering fires only on a change: a run of BUFFERING statuses reports true once, and
     * the first other state reports false once.
     */
    private void setReady(boolean ready) {
        if (ready != this.ready) {
            this.ready = ready;

            notifyBuffering(this.ready);
        }
    }
}
