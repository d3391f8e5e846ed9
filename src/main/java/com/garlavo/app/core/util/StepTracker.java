/*
 * Calls a listener once every named step given to the Builder has been marked. markStep marks a
 * step at once, and markStepDelayed marks it later through a Handler message. cancel stops both
 * the listener and pending delayed marks. The check runs after each mark, so once every step is
 * set, each further mark calls the listener again until cancel.
 */
package com.garlavo.app.core.util;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public class StepTracker {
    /**
     * Shared with the Builder rather than copied, so steps the Builder adds after build also
     * appear here.
     */
    private final Map<String, Boolean> steps;
    private final boolean strict;
    private final OnAllStepsDoneListener listener;
    /**
     * Created on the first delayed mark with the Looper of the calling thread, so that thread
     * needs a Looper, and delayed marks run on it.
     */
    private Handler handler;

    private boolean finished;

    private StepTracker(Builder builder) {
        this.steps = builder.steps;
        this.strict = builder.strict;
        this.listener = builder.listener;
    }

    public StepTracker markStep(String step) {
        validateStep(step);

        steps.put(step, true);
        checkAllMarked();

        return this;
    }

    public interface OnAllStepsDoneListener {
        void onAllStepsDone();
    }

    public StepTracker markStepDelayed(String step, long delayMillis) {
        validateStep(step);
        if(handler == null) {
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    boolean handled = msg.what == 1;
                    if(handled) {
                        steps.put((String) msg.obj, true);
                        checkAllMarked();
                    }
                    return handled;
                }
            });
        }

        Message msg = handler.obtainMessage(1, step);
        // A delay of zero or less still goes through the message queue, so the step is marked
        // later, not during this call.
        if(delayMillis <= 0) {
            handler.sendMessage(msg);
        } else {
            handler.sendMessageDelayed(msg, delayMillis);
        }

        return this;
    }

    public void cancel() {
        finished = true;
        if(handler != null) {
            // Only queued what=1 marks are dropped; later markStep calls still update the map but
            // never reach the listener, because finished stays true.
            handler.removeMessages(1);
        }
    }

    private void validateStep(String step) {
        if(step == null || ((step = step.trim()).length() == 0)) {
            throw new IllegalArgumentException("Step is empty.");
        }

        if(strict && !steps.containsKey(step)) {
            throw new IllegalArgumentException("No such step: " + step);
        }
    }

    private void checkAllMarked() {
        if(finished) {
            return;
        }

        for (Map.Entry<String, Boolean> step : steps.entrySet()) {
            Boolean stepStatus = step.getValue();
            if (stepStatus == null || !stepStatus) {
                return;
            }
        }

        listener.onAllStepsDone();
    }

    public static class Builder {
        final Map<String, Boolean> steps = new HashMap<>();
        /**
         * With strict on, marking a name not added here throws; with it off, such a mark adds the
         * name as a new marked step.
         */
        boolean strict = true;
        OnAllStepsDoneListener listener;

        public Builder setStrict(boolean strict) {
            this.strict = strict;
            return this;
        }

        public Builder setListener(OnAllStepsDoneListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder addStep(String step) {
            if(step == null || ((step = step.trim()).length() == 0)) {
                throw new NullPointerException("Step is empty.");
            }

            steps.put(step, null);

            return this;
        }

        public StepTracker build() {
            if(listener == null) {
                throw new IllegalStateException("OnStepsMarkedListener has not been set.");
            }

            if(steps.isEmpty()) {
                throw new IllegalStateException("No steps added.");
            }

            return new StepTracker(this);
        }
    }
}
