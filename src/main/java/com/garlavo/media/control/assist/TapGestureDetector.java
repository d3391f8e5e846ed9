/*
 * Groups rapid taps into one sequence. The first tap of a sequence triggers onTapStart and every
 * tap reports onTapPosition. Once the system double-tap timeout passes with no further tap,
 * onTapConfirmed ends the sequence. The handler binds to the constructing thread's looper, so the
 * detector must be built on a thread that has one.
 */
package com.garlavo.media.control.assist;

import android.os.Handler;
import android.os.Message;
import android.view.ViewConfiguration;

public abstract class TapGestureDetector {

    private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    private final Handler handler;

    private boolean pending;

    public TapGestureDetector() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        pending = false;
                        onTapConfirmed();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public final void onTap(int action) {
        if (!pending) {
            pending = true;
            onTapStart();
        }

        onTapPosition(action);

        final Handler handler = this.handler;
        // Removing the pending message first restarts the timeout from this tap.
        handler.removeMessages(1);
        handler.sendMessageDelayed(handler.obtainMessage(1), doubleTapTimeout);
    }

    protected abstract void onTapStart();

    protected abstract void onTapConfirmed();

    protected abstract void onTapPosition(int action);

    protected abstract void onTapCancelled();
}
