/*
 * Stand-in for the Cast Companion Library (not served): Utils, queue helpers.
 */
package com.google.android.libraries.cast.companionlibrary.utils;

import com.google.android.gms.cast.MediaQueueItem;

import java.util.List;

public final class Utils {
    private Utils() {
    }

    /** The items of a queue as new items (no item ids), ready to be loaded again. */
    public static MediaQueueItem[] rebuildQueue(List<MediaQueueItem> items) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        MediaQueueItem[] rebuilt = new MediaQueueItem[items.size()];
        for (int i = 0; i < items.size(); i++) {
            rebuilt[i] = new MediaQueueItem.Builder(items.get(i)).clearItemId().build();
        }
        return rebuilt;
    }

    /** rebuildQueue with the given item added at the end. */
    public static MediaQueueItem[] rebuildQueueAndAppend(List<MediaQueueItem> items, MediaQueueItem currentItem) {
        if (items == null || items.isEmpty()) {
            return new MediaQueueItem[]{currentItem};
        }
        MediaQueueItem[] rebuilt = new MediaQueueItem[items.size() + 1];
        for (int i = 0; i < items.size(); i++) {
            rebuilt[i] = new MediaQueueItem.Builder(items.get(i)).clearItemId().build();
        }
        rebuilt[items.size()] = currentItem;
        return rebuilt;
    }
}
