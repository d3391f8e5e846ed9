/*
 * Drives a periodic progress readout for an advertisement playlist. setPlaylist builds an
 * AdvertisementProgress, which precomputes each item's start and end on one cumulative timeline,
 * and then starts the ticker. On each tick while a progress object is held, the ticker refreshes
 * it from the playlist's current index and position and passes it to onAdvertisementTick for
 * subclasses to display. After clearAdvertisement the ticker's next delay comes back negative.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.garlavo.media.control.assist.PeriodicTask;

/**
 * Tracks the timing progress of an advertisement {@linkplain Playlist playlist}
 * for the attached player.
 */
public class AdvertisementController extends FrameLayout {
    private final PeriodicTask ticker = new PeriodicTask() {
        @Override
        protected long getNextDelay() {
            // The delay stays -1 when no progress object is held. Otherwise the state is refreshed
            // and handed to onAdvertisementTick before 500 is returned, so every tick both updates
            // and reports.
            long delay = -1;
            if (hasAdvertisement()) {
                delay = 500;
                AdvertisementProgress state = AdvertisementController.this.state;
                state.refresh();
                onAdvertisementTick(state);
            }
            return delay;
        }
    };

    protected PlayerControl player;
    protected AdvertisementProgress state;

    public AdvertisementController(Context context) {
        super(context);
    }

    public AdvertisementController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvertisementController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void setPlayer(PlayerControl player) {
        this.player = player;
    }

    protected void clearPlayer() {
        this.player = null;
    }

    protected void setPlaylist(Playlist playlist) {
        // Each playlist gets a new progress object, so offsets are recomputed from scratch.
        // refreshTicker runs after state is set because it checks that field.
        state = new AdvertisementProgress(playlist);
        refreshTicker();
    }

    protected void clearAdvertisement() {
        state = null;
    }

    protected void onAdvertisementTick(AdvertisementProgress state) {
    }

    public final PlayerControl getPlayer() {
        return player;
    }

    public final AdvertisementProgress getAdvertisementState() {
        return state;
    }

    public void releasePlayer() {
        PlayerControl player = getPlayer();
        if (player != null) {
            player.releaseMedia();
        }
    }

    protected boolean hasAdvertisement() {
        return state != null;
    }

    protected void refreshTicker() {
        if (hasAdvertisement()) {
            ticker.start();
        }
    }

    public interface ProgressFormatter {
        CharSequence formatRange(int current, int item);

        CharSequence formatPosition(long position);
    }

    public static class AdvertisementProgress {
        void refresh() {
            Playlist source = this.source;
            int currentIndex = source.getCurrentIndex();
            // The position is clamped into [0, segmentEnd]. It is compared against the item's own
            // length, not the cumulative end of the segment.
            if (currentIndex >= 0 && currentIndex < count) {
                long currentPosition = source.getCurrentPosition();
                long currentSegmentEnd = segmentEnds[currentIndex] - segmentStarts[currentIndex];
                // Example: with item lengths 10, 20, 30 and playlist position 25 on index 1, both
                // the segment end and the stored position become 20. A negative position becomes
                // 0.
                currentPosition = Math.min(currentPosition, currentSegmentEnd);
                currentPosition = Math.max(currentPosition, 0);
                this.currentIndex = currentIndex;
                this.currentPosition = currentPosition;
                this.currentSegmentEnd = currentSegmentEnd;
            } else {
                // An out-of-range index is pulled into [0, count - 1], and the position and
                // segment end are zeroed. With three items, index 5 becomes 2 and index -1 becomes
                // 0.
                currentIndex = Math.min(currentIndex, count - 1);
                currentIndex = Math.max(currentIndex, 0);
                this.currentIndex = currentIndex;
                this.currentPosition = 0;
                this.currentSegmentEnd = 0;
            }
        }

        private final int count;
        private int currentIndex;
        private long currentPosition;
        private long currentSegmentEnd;
        private final long[] segmentStarts;
        private final long[] segmentEnds;
        private final long totalDuration;
        private final Playlist source;

        /**
         * Each item's getItemPosition value is added as its length, so lengths 10, 20, 30 give
         * starts 0, 10, 30, ends 10, 30, 60 and a total of 60. refresh runs last because it reads
         * count, the offset arrays and source.
         */
        AdvertisementProgress(Playlist playlist) {
            int count = playlist.getCount();
            long[] segmentStarts = new long[count];
            long[] segmentEnds = new long[count];
            long totalDuration = 0;
            for (int index = 0; index < count; index++) {
                segmentStarts[index] = totalDuration;
                totalDuration += playlist.getItemPosition(index);
                segmentEnds[index] = totalDuration;
            }
            this.count = count;
            this.totalDuration = totalDuration;
            this.segmentEnds = segmentEnds;
            this.segmentStarts = segmentStarts;
            this.source = playlist;
            refresh();
        }

        public int getCount() {
            return count;
        }

        public int getCurrentIndex() {
            return currentIndex;
        }

        /**
         * Subtracts the current item's start and the position within it from the total. With the
         * offsets above, index 1 at position 5 leaves 60 - 10 - 5 = 45.
         */
        public long getRemainingDuration() {
            long totalDuration = this.totalDuration;
            long currentStart = this.segmentStarts[currentIndex];
            long currentPosition = this.currentPosition;
            return totalDuration - currentStart - currentPosition;
        }

        /**
         * currentSegmentEnd holds the current item's own length, so index 1 at position 5 leaves
         * 20 - 5 = 15.
         */
        public long getRemainingInSegment() {
            long segmentEnd = currentSegmentEnd;
            long currentPosition = this.currentPosition;
            return segmentEnd - currentPosition;
        }
    }
}
