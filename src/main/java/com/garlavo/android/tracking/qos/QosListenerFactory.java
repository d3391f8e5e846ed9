/*
 * Supplies the QoS tracker's playback listener, whose createSession builds a QosTracker2 for each
 * player using the tracker's context and its single QosSettings object. Building the listener
 * flushes the tracker. Each setSession call flushes it again and stops position updates on the
 * QosTracker2 that createSession built most recently.
 */
package com.garlavo.android.tracking.qos;

import android.content.Context;

import com.garlavo.android.tracking.core.Tracker2;
import com.garlavo.android.tracking.core.base.PlaybackTracker.PlaybackTrackerBase;
import com.garlavo.media.control.Analytics2.AnalyticsListener;
import com.garlavo.media.control.PlayerControl;

class QosListenerFactory
{

    public static PlaybackTrackerBase create(QosTracker tracker) {
        return new QosPlayerListener(tracker);
    }

    public static class QosPlayerListener extends PlaybackTrackerBase
    {

        private final Context context;

        private final QosSettings settings;

        private final Tracker2 tracker;

        /**
         * Only the latest session is kept, and an earlier one can no longer be reached from here
         * after createSession runs again.
         */
        private QosTracker2 mediaListener;

        public QosPlayerListener(QosTracker tracker) {
            this.tracker = tracker;
            this.context = tracker.getContext();
            this.settings = tracker.getSettings();

            tracker.flush();
        }

        @Override
        public AnalyticsListener createSession(PlayerControl player) {
            return mediaListener = new QosTracker2(context, player, settings);
        }

        @Override
        public void setSession(AnalyticsListener analytics) {
            tracker.flush();

            if (mediaListener != null) {
                mediaListener.stopPositionUpdates();
            }
        }
    }
}
