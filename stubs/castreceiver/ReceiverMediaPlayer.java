/*
 * Stand-in for the Cast receiver device (no network, no Play Services runtime): the media channel of the
 * stand-in receiver. It keeps what a receiver keeps - the loaded media, its queue, player state, idle
 * reason and position - answers load, play, pause, seek, stop, status and queue requests at once, and
 * tells the status / metadata listeners after each change, as the receiver's status messages would.
 * Loading an item reads its HLS stream (the custom data's publishPoint) for the stream duration.
 */
package castreceiver;

import android.os.SystemClock;

import com.google.android.gms.cast.CastStatusCodes;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReceiverMediaPlayer extends RemoteMediaPlayer {
    private final ReceiverApiClient apiClient;
    private OnStatusUpdatedListener statusListener;
    private OnMetadataUpdatedListener metadataListener;

    private final List<MediaQueueItem> queue = new ArrayList<MediaQueueItem>();
    private MediaInfo mediaInfo;
    private JSONObject appData;
    private int currentItemId;
    private int nextItemId = 1;
    private int repeatMode;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private long position;
    private long positionTime;

    public ReceiverMediaPlayer(ReceiverApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /**
     * In this stub the listener is called synchronously, from inside a successful load, play,
     * pause, seek, stop, requestStatus or queue call and before that call returns its result; in
     * the library it runs when a status message arrives from the receiver.
     */
    @Override
    public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
        statusListener = listener;
    }

    /**
     * Here the metadata listener is called only when an item starts, synchronously and just before
     * the status listener, not when the receiver sends a metadata change.
     */
    @Override
    public void setOnMetadataUpdatedListener(OnMetadataUpdatedListener listener) {
        metadataListener = listener;
    }

    @Override
    public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo media) {
        return load(client, media, true, 0, null);
    }

    @Override
    public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo media, boolean autoplay) {
        return load(client, media, autoplay, 0, null);
    }

    @Override
    public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo media, boolean autoplay, long playPosition) {
        return load(client, media, autoplay, playPosition, null);
    }

    /**
     * The customData argument is ignored here, as in every other request of this class, while the
     * library's load sends it to the receiver with the request; the returned result is already
     * complete, so a callback set on it runs at once.
     */
    @Override
    public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo media, boolean autoplay, long playPosition, JSONObject customData) {
        if (!usable(client) || media == null) {
            return failure();
        }
        MediaQueueItem item = new MediaQueueItem.Builder(media).setAutoplay(autoplay).build();
        return loadQueue(new MediaQueueItem[]{item}, 0, 0, playPosition);
    }

    @Override
    public PendingResult<MediaChannelResult> play(GoogleApiClient client) {
        return play(client, null);
    }

    @Override
    public PendingResult<MediaChannelResult> play(GoogleApiClient client, JSONObject customData) {
        if (!usable(client) || mediaInfo == null) {
            return failure();
        }
        position = currentPosition();
        setState(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE);
        return success();
    }

    @Override
    public PendingResult<MediaChannelResult> pause(GoogleApiClient client) {
        return pause(client, null);
    }

    @Override
    public PendingResult<MediaChannelResult> pause(GoogleApiClient client, JSONObject customData) {
        if (!usable(client) || mediaInfo == null) {
            return failure();
        }
        position = currentPosition();
        setState(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
        return success();
    }

    @Override
    public PendingResult<MediaChannelResult> stop(GoogleApiClient client) {
        return stop(client, null);
    }

    @Override
    public PendingResult<MediaChannelResult> stop(GoogleApiClient client, JSONObject customData) {
        if (!usable(client) || mediaInfo == null) {
            return failure();
        }
        endMedia(MediaStatus.IDLE_REASON_CANCELED);
        return success();
    }

    @Override
    public PendingResult<MediaChannelResult> seek(GoogleApiClient client, long toPosition) {
        return seek(client, toPosition, RESUME_STATE_UNCHANGED, null);
    }

    @Override
    public PendingResult<MediaChannelResult> seek(GoogleApiClient client, long toPosition, int resumeState) {
        return seek(client, toPosition, resumeState, null);
    }

    @Override
    public PendingResult<MediaChannelResult> seek(GoogleApiClient client, long toPosition, int resumeState, JSONObject customData) {
        if (!usable(client) || mediaInfo == null) {
            return failure();
        }
        long duration = mediaInfo.getStreamDuration();
        position = Math.max(0, duration > 0 ? Math.min(toPosition, duration) : toPosition);
        positionTime = SystemClock.elapsedRealtime();
        int state = playerState;
        if (resumeState == RESUME_STATE_PLAY) {
            state = MediaStatus.PLAYER_STATE_PLAYING;
        } else if (resumeState == RESUME_STATE_PAUSE) {
            state = MediaStatus.PLAYER_STATE_PAUSED;
        }
        setState(state, idleReason);
        return success();
    }

    /**
     * This stub answers at once from its local state by calling the status listener, where the
     * library sends a status request and waits for the receiver's reply.
     */
    @Override
    public PendingResult<MediaChannelResult> requestStatus(GoogleApiClient client) {
        if (!usable(client)) {
            return failure();
        }
        notifyStatus();
        return success();
    }

    @Override
    public PendingResult<MediaChannelResult> queueLoad(GoogleApiClient client, MediaQueueItem[] items, int startIndex, int repeatMode, JSONObject customData) {
        return queueLoad(client, items, startIndex, repeatMode, 0, customData);
    }

    @Override
    public PendingResult<MediaChannelResult> queueLoad(GoogleApiClient client, MediaQueueItem[] items, int startIndex, int repeatMode, long playPosition, JSONObject customData) {
        if (!usable(client) || items == null || items.length == 0 || startIndex < 0 || startIndex >= items.length) {
            return failure();
        }
        return loadQueue(items, startIndex, repeatMode, playPosition);
    }

    @Override
    public PendingResult<MediaChannelResult> queueInsertItems(GoogleApiClient client, MediaQueueItem[] items, int insertBeforeItemId, JSONObject customData) {
        if (!usable(client) || items == null || items.length == 0 || mediaInfo == null) {
            return failure();
        }
        int index = queue.size();
        if (insertBeforeItemId != MediaQueueItem.INVALID_ITEM_ID) {
            index = indexOf(insertBeforeItemId);
            if (index < 0) {
                return failure();
            }
        }
        queue.addAll(index, copyWithIds(items));
        notifyStatus();
        return success();
    }

    @Override
    public PendingResult<MediaChannelResult> queueNext(GoogleApiClient client, JSONObject customData) {
        return jumpBy(client, 1);
    }

    @Override
    public PendingResult<MediaChannelResult> queuePrev(GoogleApiClient client, JSONObject customData) {
        return jumpBy(client, -1);
    }

    @Override
    public PendingResult<MediaChannelResult> queueJumpToItem(GoogleApiClient client, int itemId, JSONObject customData) {
        int index = indexOf(itemId);
        if (!usable(client) || mediaInfo == null || index < 0) {
            return failure();
        }
        startItem(queue.get(index), 0);
        return success();
    }

    @Override
    public long getApproximateStreamPosition() {
        return mediaInfo == null ? 0 : currentPosition();
    }

    @Override
    public long getStreamDuration() {
        return mediaInfo == null ? 0 : mediaInfo.getStreamDuration();
    }

    @Override
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /**
     * A new MediaStatus is built from the local fields on every call, so this stub never returns
     * null, not even before any load (no media, player idle); the library's getMediaStatus gives
     * null until a status has been received.
     */
    @Override
    public MediaStatus getMediaStatus() {
        String customData = null;
        if (appData != null) {
            try {
                customData = new JSONObject().put("appdata", appData).toString();
            } catch (JSONException e) {
                customData = null;
            }
        }
        return new MediaStatus(mediaInfo, 1, currentItemId, 1.0, playerState, idleReason, currentPosition(),
                MediaStatus.COMMAND_PAUSE | MediaStatus.COMMAND_SEEK, 1.0, false, null,
                MediaQueueItem.INVALID_ITEM_ID, MediaQueueItem.INVALID_ITEM_ID, customData, repeatMode,
                new ArrayList<MediaQueueItem>(queue), false, null, null, null, null);
    }

    /** The receiver's session ends (the sender disconnected): whatever plays is stopped. */
    void endSession() {
        if (mediaInfo != null) {
            endMedia(MediaStatus.IDLE_REASON_INTERRUPTED);
        }
        apiClient.disconnect();
    }

    /** The loaded media plays to its end; the queue moves on to the next item, if any. */
    public void finishCurrentMedia() {
        if (mediaInfo != null) {
            int index = indexOf(currentItemId);
            if (index >= 0 && index + 1 < queue.size()) {
                startItem(queue.get(index + 1), 0);
            } else {
                endMedia(MediaStatus.IDLE_REASON_FINISHED);
            }
        }
    }

    private PendingResult<MediaChannelResult> loadQueue(MediaQueueItem[] items, int startIndex, int repeatMode, long playPosition) {
        queue.clear();
        queue.addAll(copyWithIds(items));
        this.repeatMode = repeatMode;
        startItem(queue.get(startIndex), playPosition);
        return success();
    }

    private void startItem(MediaQueueItem item, long playPosition) {
        mediaInfo = item.getMedia();
        if (mediaInfo.getStreamDuration() <= 0) {
            mediaInfo.setStreamDuration(streamDuration(mediaInfo));
        }
        currentItemId = item.getItemId();
        // The receiver application reports the sender's app data of the media it plays.
        appData = mediaInfo.getCustomData() == null ? null : mediaInfo.getCustomData().optJSONObject("appdata");
        position = playPosition;
        positionTime = SystemClock.elapsedRealtime();
        if (metadataListener != null) {
            metadataListener.onMetadataUpdated();
        }
        setState(item.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED,
                MediaStatus.IDLE_REASON_NONE);
    }

    /** The length (ms) of the stream: the #EXTINF sum of its (first variant's) media playlist; unknown if unread. */
    private static long streamDuration(MediaInfo media) {
        try {
            URL url = new URL(media.getCustomData() == null ? "" : media.getCustomData().optString("publishPoint"));
            String playlist = read(url);
            Matcher variant = Pattern.compile("#EXT-X-STREAM-INF:.*\n(.+)").matcher(playlist);
            if (variant.find()) {
                playlist = read(new URL(url, variant.group(1).trim()));
            }
            double seconds = 0;
            for (Matcher segment = Pattern.compile("#EXTINF:([0-9.]+)").matcher(playlist); segment.find(); ) {
                seconds += Double.parseDouble(segment.group(1));
            }
            return (long) (seconds * 1000);
        } catch (IOException e) {
            return MediaInfo.UNKNOWN_DURATION;
        }
    }

    private static String read(URL url) throws IOException {
        try (Scanner scanner = new Scanner(url.openStream(), "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    private PendingResult<MediaChannelResult> jumpBy(GoogleApiClient client, int step) {
        int index = indexOf(currentItemId) + step;
        if (!usable(client) || mediaInfo == null || index < 0 || index >= queue.size()) {
            return failure();
        }
        startItem(queue.get(index), 0);
        return success();
    }

    private void endMedia(int reason) {
        position = 0;
        mediaInfo = null;
        currentItemId = MediaQueueItem.INVALID_ITEM_ID;
        queue.clear();
        setState(MediaStatus.PLAYER_STATE_IDLE, reason);
    }

    private List<MediaQueueItem> copyWithIds(MediaQueueItem[] items) {
        List<MediaQueueItem> result = new ArrayList<MediaQueueItem>();
        for (MediaQueueItem item : Arrays.asList(items)) {
            result.add(new MediaQueueItem.Builder(item).setItemId(nextItemId++).build());
        }
        return result;
    }

    private int indexOf(int itemId) {
        for (int i = 0; i < queue.size(); i++) {
            if (queue.get(i).getItemId() == itemId) {
                return i;
            }
        }
        return -1;
    }

    private long currentPosition() {
        long result = position;
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            result += SystemClock.elapsedRealtime() - positionTime;
            long duration = mediaInfo == null ? 0 : mediaInfo.getStreamDuration();
            if (duration > 0) {
                result = Math.min(result, duration);
            }
        }
        return result;
    }

    private void setState(int state, int reason) {
        positionTime = SystemClock.elapsedRealtime();
        playerState = state;
        idleReason = reason;
        notifyStatus();
    }

    private void notifyStatus() {
        if (statusListener != null) {
            statusListener.onStatusUpdated();
        }
    }

    private boolean usable(GoogleApiClient client) {
        return client == apiClient && apiClient.isConnected();
    }

    private static ReceiverResult success() {
        return new ReceiverResult(CastStatusCodes.SUCCESS, null, null);
    }

    private static ReceiverResult failure() {
        return new ReceiverResult(CastStatusCodes.INVALID_REQUEST, "Invalid request", null);
    }
}
