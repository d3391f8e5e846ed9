/*
 * Calls a listener at intervals defined by a schema string, using delayed Handler messages on the
 * thread whose Looper the TimerHandler was created on. Each tick adds its delay to elapsedSeconds;
 * once the current interval's upper bound is reached, the settings move on to the next interval.
 * Pausing stores the unexpired part of the delay in pendingDelay, which the next scheduleTick uses
 * instead of the interval's own delay. Callers construct, call start, then pause or stop; start
 * after a pause resumes.
 */
package com.garlavo.android.tracking.ga;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.garlavo.android.tracking.core.base.TrackLog;

class HeartbeatTimer {

    public interface TimerListener {

        /**
         * The callback function, which will be called on every time interval expires.
         * Depending on the timer settings, the first call may not be dispatched immediately
         */
        void onInterval();
    }

    /**
     * Timer Schema: [From - To: elapsed seconds], [Next: trigger schedule in seconds]
     * eg: `0 - 30, 10` means the timer interval is 10 seconds while 0~30 seconds have elapsed
     * eg: `180+, 45` means the timer interval is 45 seconds from 180 elapsed seconds on
     * eg: `0 - 30, 10 | 60 - 120, 20 | 180+, 45` lists several settings, applied one after the other
     */
    private static class TimerSettings {

        private class TimerInterval {
            /**
             * for representing: Next: trigger schedule
             */
            private int nextSeconds;

            /**
             * for representing: From: elapsed seconds [to maxElapsed]
             */
            private int minElapsed;

            private int maxElapsed;

            public TimerInterval(String tis) {
                int split = tis.indexOf(",");
                boolean to_all = tis.contains("+");
                // The upper bound is read after the '-' unless a '+' marks an open range.
                int to_index = to_all ? tis.indexOf("+") :tis.indexOf("-");
                nextSeconds = Integer.valueOf(tis.substring(split + 1).trim());
                // Example: "0 - 30, 10" gives next 10, min 0, max 30; "180+, 45" gives next 45,
                // min 180 and max Integer.MAX_VALUE.
                minElapsed = Integer.valueOf(tis.substring(0, to_index).trim());
                if (to_all) {
                    maxElapsed = Integer.MAX_VALUE;
                } else {
                    maxElapsed = Integer.valueOf(tis.substring(to_index + 1, split).trim());
                }
            }
        }

        private TimerInterval[] intervals;

        /**
         * Only moves forward and never wraps; a new TimerSettings starts again at the first
         * interval.
         */
        private int index = 0;

        public TimerInterval current() {
            // An empty schema leaves intervals null, so current is null and scheduleTick does
            // nothing.
            return intervals == null ? null : intervals[index];
        }

        public TimerInterval advance() {
            if (intervals != null && index + 1 < intervals.length) {
                index++;
                return intervals[index];
            }
            return null;
        }

        public TimerSettings(String schema) {
            TrackLog.debug("GA_Timer", "Settings: " + schema);

            if (!TextUtils.isEmpty(schema)) {
                String[] trss = schema.split("\\|");
                intervals = new TimerInterval[trss.length];

                for (int index = 0; index < trss.length; index++) {
                    String tris = trss[index];
                    intervals[index] = new TimerInterval(tris);
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private class TimerHandler extends Handler {

        private int state;

        private int scheduledDelay;

        @Override
        public void handleMessage(Message msg) {
            // arg1 holds this tick's delay in seconds, set in scheduleTick.
            elapsedSeconds += msg.arg1;

            if (elapsedSeconds < settings.current().maxElapsed) {
                scheduleTick();
            } else {
                TimerSettings.TimerInterval nextInterval = settings.advance();
                // Example: with "0 - 30, 10 | 60 - 120, 20", ticks come at 10, 20 and 30. At 30
                // the timer moves to the second interval, but 30 is below its min of 60, so no
                // further tick is scheduled after this call.
                if (nextInterval == null || elapsedSeconds < nextInterval.minElapsed || elapsedSeconds > nextInterval.maxElapsed) {
                    // ignore the update
                } else {
                    scheduleTick();
                }
            }

            TrackLog.debug("GA_Timer", "onInterval [next time=" + settings.current().nextSeconds + "s]");

            // The listener is notified on each tick, including the last one that schedules nothing
            // further.
            if (listener != null) {
                listener.onInterval();
            }
        }

        public void scheduleTick() {
            if (settings == null || settings.current() == null) {
                return;
            }

            // remove pending messages before added new
            cancelTick();

            state = 1; // running

            // use the delay stored by a pause, if any
            int delay;
            // pendingDelay is non-zero only after a pause that still had time left.
            if (pendingDelay == 0) {
                delay = settings.current().nextSeconds;
            } else {
                delay = pendingDelay;
            }

            Message tick = obtainMessage(1);
            tick.arg1 = delay;
            // The delay is in seconds and the Handler expects milliseconds.
            sendMessageDelayed(tick, delay * 1000);
            scheduledDelay = delay;
            // lastStart lets pauseTimer work out how much of the delay has passed.
            lastStart = SystemClock.uptimeMillis();
            pendingDelay = 0;
        }

        public void pauseTimer() {
            // Pausing has an effect only while a tick is running; a cancelled or already paused
            // timer is left as it is.
            if (state == 1) {
                // pause and store the delay for resume
                removeMessages(1);
                state = 3; // paused
                // Example: a 10 s delay paused 4.5 s in gives (4500 / 1000) = 4 s passed, so
                // pendingDelay is 6 and elapsedSeconds grows by 4.
                pendingDelay = Math.max(0, scheduledDelay - (int) ((SystemClock.uptimeMillis() - lastStart) / 1000));
                elapsedSeconds += scheduledDelay - pendingDelay;
                lastStart = 0;
            }
        }

        public void cancelTick() {
            state = 2; // cancelled
            removeMessages(1);
        }
    }

    private TimerHandler handler;

    private int elapsedSeconds = 0;

    private long lastStart;

    private int pendingDelay;

    private String settingsSpec;

    private TimerSettings settings;

    private TimerListener listener;

    public HeartbeatTimer(String schema, TimerListener listener) {
        this.listener = listener;
        handler = new TimerHandler();
        this.settingsSpec = schema;
        this.settings = new TimerSettings(this.settingsSpec);
    }

    public void updateSettings(String newSpec) {
        // An identical spec keeps the current settings and their position; a different one starts
        // again at the first interval, while elapsedSeconds is kept.
        if (settingsSpec == null || !settingsSpec.equals(newSpec)) {
            settingsSpec = newSpec;
            settings = new TimerSettings(settingsSpec);
        }
    }

    public void start() {
        // After a pause this resumes with the stored remaining delay.
        handler.scheduleTick();
    }

    public void pause() {
        handler.pauseTimer();
    }

    public void stop() {
        // Stopping removes the pending tick but keeps elapsedSeconds and any pendingDelay.
        handler.cancelTick();
    }
}
