package com.garlavo.android.chromecast.session;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The media queue of the receiver, as its last media status reports it. Empty without a cast
 * session.
 */
public class CastQueue {
    /**
     * One shared instance; each method reads the receiver's status afresh, so two calls may see
     * different statuses.
     */
    private static final CastQueue INSTANCE = new CastQueue();

    /**
     * Protected so a subclass can supply its own status through getStatus.
     */
    protected CastQueue() {
    }

    public static CastQueue getInstance() {
        return INSTANCE;
    }

    protected MediaStatus getStatus() {
        try {
            final RemoteMediaPlayer player = VideoCastManager.getInstance().getRemoteMediaPlayer();
            // Null both without a remote player and before the receiver has sent any status.
            return player == null ? null : player.getMediaStatus();
        } catch (IllegalStateException e) {
            // VideoCastManager not initialised: casting is off.
            return null;
        }
    }

    /** Whether the receiver runs a queue (queue requests then add to it). */
    public boolean isEnabled() {
        return hasQueue();
    }

    public boolean hasQueue() {
        return getSize() > 0;
    }

    public int getSize() {
        return getItems().size();
    }

    public List<MediaQueueItem> getItems() {
        final MediaStatus status = getStatus();
        final List<MediaQueueItem> items = status == null ? null : status.getQueueItems();
        // A copy, so callers can change or keep the list while later statuses arrive; empty, never
        // null, without a status or queue.
        return items == null ? Collections.<MediaQueueItem>emptyList() : new ArrayList<MediaQueueItem>(items);
    }

    public List<MediaQueueItem> getQueueItems() {
        return getItems();
    }

    public int getCurrentItemId() {
        final MediaStatus status = getStatus();
        // INVALID_ITEM_ID without a status, which matches no item, so getCurrentItem then returns
        // null.
        return status == null ? MediaQueueItem.INVALID_ITEM_ID : status.getCurrentItemId();
    }

    public MediaQueueItem getCurrentItem() {
        final int currentItemId = getCurrentItemId();
        for (final MediaQueueItem item : getItems()) {
            if (item.getItemId() == currentItemId) {
                return item;
            }
        }
        return null;
    }

    /** Index of the playing item; 0 when there is no queue, -1 when the playing item is not in it. */
    public int getCurrentIndex() {
        return hasQueue() ? indexOf(getCurrentItem()) : 0;
    }

    public MediaQueueItem getItemAt(int index) {
        final List<MediaQueueItem> items = getItems();
        // Null for an index out of range, including every index while the queue is empty.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public int indexOf(MediaQueueItem item) {
        if (item != null) {
            final List<MediaQueueItem> items = getItems();
            for (int i = 0; i < items.size(); i++) {
                // Matches by item id, not by equality, since each call builds new lists from the
                // latest status.
                if (items.get(i).getItemId() == item.getItemId()) {
                    return i;
                }
            }
        }
        return -1;
    }
}
