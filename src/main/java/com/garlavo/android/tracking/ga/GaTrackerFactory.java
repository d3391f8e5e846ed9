/*
 * Wraps a GaTracker in a playback tracker whose sessions are GaMediaTracker objects. Each session
 * is fed by a player and reports to the tracker's Google Analytics Tracker. createSession starts
 * position updates on a new session, and setSession flushes the owning tracker and stops updates
 * on the latest session.
 */
package com.garlavo.android.tracking.ga;

import android.content.Context;

import com.garlavo.android.tracking.core.Tracker2;
import com.garlavo.android.tracking.core.base.PlaybackTracker;
import com.garlavo.media.control.Analytics2;
import com.garlavo.media.control.PlayerControl;

class GaTrackerFactory {

	public static PlaybackTracker.PlaybackTrackerBase create(GaTracker tracker) {
		return new GaPlaybackTracker(tracker);
	}

	private static class GaPlaybackTracker extends PlaybackTracker.PlaybackTrackerBase implements Analytics2 {
		private final Context context;
		private final Tracker2 tracker;
		private final com.google.android.gms.analytics.Tracker analytics;
		private GaMediaTracker mediaCollector;

		public GaPlaybackTracker(GaTracker tracker) {
			super();
			this.context = tracker.getContext();
			this.tracker = tracker;
			this.analytics = tracker.getGoogleTracker();
		}

		@Override
		public AnalyticsListener createSession(PlayerControl pc) {
			// Only the latest session is referenced, so setSession stops updates on that one
			// alone.
			mediaCollector = new GaMediaTracker(context, pc, analytics);
			mediaCollector.startPositionUpdates();
			return mediaCollector;
		}
		@Override
		public void setSession(AnalyticsListener session) {
			// The flush runs on every call, even when no session was ever created.
			tracker.flush();
			if (mediaCollector != null) {
				mediaCollector.stopPositionUpdates();
			}
		}
	}
}
