/*
 * Runs work in a Handler loop: each message calls getNextDelay, which does the work and returns
 * the wait before the next call, or a negative value to stop.
 */
package com.garlavo.media.control.assist;

import android.os.Handler;
import android.os.Message;

public abstract class PeriodicTask {

    private final static int MSG_DO = 1;

    /**
     * A negative delay means none: minDelay(-1, 500) is 500, minDelay(200, 500) is 200, and two
     * negatives give d2.
     */
    public static long minDelay(long d1, long d2) {
        long delay;
        if (d1 < 0) {
            delay = d2;
        } else if (d2 < 0) {
            delay = d1;
        } else {
            delay = Math.min(d1, d2);
        }
        return delay;
    }

    protected abstract long getNextDelay();

    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean handled = false;
            if (msg.what == MSG_DO) {
                handled = true;
                long delayedTime = getNextDelay();
                if (delayedTime >= 0) {
                    handler.sendEmptyMessageDelayed(MSG_DO, delayedTime);
                }
            }
            return handled;
        }
    });

    public void start() {
        stop();
        handler.sendEmptyMessage(MSG_DO);
    }

    public void stop() {
        handler.removeMessages(MSG_DO);
    }

    public boolean isRunning() {
        // Returns false while getNextDelay runs, because the message has already left the queue.
        return handler.hasMessages(MSG_DO);
    }

}
