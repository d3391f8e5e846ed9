package com.garlavo.android.tracking.core.base;

import com.garlavo.media.control.Analytics2;

/**
 * Marker type for playback trackers; PlaybackTrackerBase lets one class serve as both PlaybackTracker and
 * Analytics2.
 */
public interface PlaybackTracker {
    public static abstract class PlaybackTrackerBase implements PlaybackTracker, Analytics2 {
    }
}
