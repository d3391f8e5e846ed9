/*
 * Shows a text animation of zero to three dots while the view is on screen. Each instance owns a
 * PeriodicTask whose getNextDelay advances the frame and returns 750 as the next delay, or -1 once
 * the view is not shown. startTicker starts the task when the view is attached or its visibility
 * changes, but only if the task is not already running and the view is shown.
 */
package com.garlavo.media.control.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garlavo.media.control.assist.PeriodicTask;

public class WaitingView extends TextView {

    private static final String[] frames = { "", ".", "..", "..." };
    private static final long WAITPERIOD = 750;

    private int frameIndex;
    private final PeriodicTask ticker;

    public WaitingView(Context context) {
        super(context);
        ticker = new PeriodicTask() {
            @Override
            protected long getNextDelay() {
                if (!isShownToUser()) {
                    return -1L;
                }

                // startTicker sets the index to -1, so the first tick shows frame 0, the empty
                // string; after that the index wraps, for example 3 becomes (3 + 1) % 4 = 0.
                frameIndex = frameIndex < 0 ? 0 : (frameIndex + 1) % frames.length;
                WaitingView.this.setText(frames[frameIndex]);

                return WAITPERIOD;
            }
        };
    }

    public WaitingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ticker = new PeriodicTask() {
            @Override
            protected long getNextDelay() {
                if (!isShownToUser()) {
                    return -1L;
                }

                frameIndex = frameIndex < 0 ? 0 : (frameIndex + 1) % frames.length;
                WaitingView.this.setText(frames[frameIndex]);

                return WAITPERIOD;
            }
        };
    }

    public WaitingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ticker = new PeriodicTask() {
            @Override
            protected long getNextDelay() {
                if (!isShownToUser()) {
                    return -1L;
                }

                frameIndex = frameIndex < 0 ? 0 : (frameIndex + 1) % frames.length;
                WaitingView.this.setText(frames[frameIndex]);

                return WAITPERIOD;
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTicker();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        startTicker();
    }

    private void startTicker() {
        // The ticker null check covers calls from the superclass constructor, which can reach
        // onVisibilityChanged before the field is assigned.
        if (ticker != null && !ticker.isRunning() && isShownToUser()) {
            frameIndex = -1;
            ticker.start();
        }
    }

    /**
     * isShown is true only when this view and all of its ancestors are visible and the view is
     * attached.
     */
    private boolean isShownToUser() {
        return isShown();
    }
}
