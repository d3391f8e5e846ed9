/*
 * Runs a repeating tick on an Android Handler and calls TickListener.onTick with an increasing
 * count every periodMs. The state moves among NONE, RUNNING, PAUSED and STOPPED. start() begins
 * from NONE or STOPPED, or continues from PAUSED. pause() remembers how long was left until the
 * next tick, and stop or destroy cancel queued ticks. A period that ends up non-positive disables
 * every operation.
 */
package com.garlavo.android.tracking.qos;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.garlavo.android.tracking.core.base.TrackLog;

class PeriodicTimer {

    private final TickListener listener;
    private final TickHandler handler;
    private long periodMs;
    private int state = STATE_NONE;
    private int tickCount = 0;
    /**
     * Holds the uptime of the next tick while running, the remaining delay in ms while paused, and
     * -1 after stop or destroy.
     */
    private long nextTickTime = -1L;

    public PeriodicTimer(TickListener tickListener, long period) {
        listener = tickListener;
        // The no-argument Handler binds to the Looper of the thread that constructs the timer, so
        // ticks run on that thread.
        handler = new TickHandler();
        setPeriod(period);
    }

    public void reset() {
        state = STATE_NONE;
    }

    public void start() {
        schedule(periodMs);
    }

    private void schedule(long period) {
        if (isEnabled()) {
            if (state == STATE_NONE || state == STATE_STOPPED) {
                state = STATE_RUNNING;
                // The delay that is scheduled comes from the argument, but the expected tick time
                // always uses periodMs.
                nextTickTime = SystemClock.uptimeMillis() + periodMs;
                handler.scheduleTick(period);
                TrackLog.verbose("QoS_Timer", "Timer be started! period: " + periodMs + " ms");
            } else if (state == STATE_PAUSED) {
                resumeTimer();
            }

        }
    }

    private void resumeTimer() {
        if (isEnabled() && nextTickTime >= 0) {
            state = STATE_RUNNING;
            // At this point nextTickTime holds the remaining delay that pause() computed, not an
            // absolute time.
            handler.scheduleTick(nextTickTime);
            TrackLog.verbose("QoS_Timer", "Timer resume ," + "next timer will be " + nextTickTime + " ms later.");
        }
    }

    public void pause() {
        if (isEnabled() && nextTickTime > 0) {
            state = STATE_PAUSED;
            // Converts the absolute tick time into the remaining delay. Anything under 1000 ms
            // becomes 0, so a resume then ticks at once.
            nextTickTime -= SystemClock.uptimeMillis();
            if (nextTickTime < 0 || nextTickTime < 1000) {
                nextTickTime = 0;
            }
            handler.cancelTicks();
            TrackLog.verbose("QoS_Timer", "Timer pause.");
        }
    }

    public void stop() {
        if (isEnabled()) {
            state = STATE_STOPPED;
            nextTickTime = -1L;
            handler.cancelTicks();
            TrackLog.verbose("QoS_Timer", "Timer stop.");
        }
    }

    public void destroy() {
        if (isEnabled()) {
            state = STATE_NONE;
            nextTickTime = -1L;
            handler.cancelTicks();
            TrackLog.verbose("QoS_Timer", "Timer destroy.");
        }
    }

    public void setPeriod(long period) {
        if (period <= 0) {
            TrackLog.error("QoS_Timer", "period time is less or equal 0!");
        }
        // Values above 1000 are taken as milliseconds and anything else is multiplied by 1000. For
        // example, 5 becomes 5000 ms, while 1500 stays 1500.
        periodMs = period > 1000 ? period : (1000 * period);
    }

    public boolean isPaused() {
        return isEnabled() && state == STATE_PAUSED;
    }

    public boolean isRunning() {
        // A paused timer also counts as running here.
        return isEnabled() && state != STATE_NONE && state != STATE_STOPPED;
    }

    private boolean isEnabled() {
        return periodMs > 0;
    }

    public interface TickListener {
        void onTick(int num);
    }

    @SuppressLint("HandlerLeak")
    private class TickHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Queues the next tick before calling the listener, so the chain continues until
            // cancelTicks removes it. The listener is called only while isRunning().
            sendEmptyMessageDelayed(1, periodMs);
            nextTickTime = SystemClock.uptimeMillis() + periodMs;
            if (isRunning()) {
                listener.onTick(tickCount++);
            } else {
                TrackLog.verbose("QoS_Timer", "Timer exit.");
            }
        }

        public void scheduleTick(long period) {
            removeTicks();
            sendEmptyMessageDelayed(1, period);
        }

        public void cancelTicks() {
            removeTicks();
        }

        private void removeTicks() {
            removeMessages(1);
        }

    }

    private static final int STATE_NONE = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_STOPPED = 3;

}
