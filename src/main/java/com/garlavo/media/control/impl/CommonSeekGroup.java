/*
 * A RelativeLayout that finds a seek bar and two text views by ids from XML attributes, and pushes
 * each SeekState from the controller into them. It also reports the seek bar's touch tracking to a
 * seek-state listener. The children are looked up in onFinishInflate, so the ids must name
 * descendants of this group. Children that are themselves SelectorHolders are not stored here and
 * are left to handle the state themselves. A seek bar that is a SeekStateSource keeps its own
 * listener.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

public class CommonSeekGroup extends RelativeLayout 
    implements VideoController.SelectorHolder, VideoController.SeekStateSource {

    private SeekBar seekBar;
    private TextView durationView;
    private TextView positionView;

    private int seekBarId;
    private int positionId;
    private int durationId;

    private boolean useSeekPosition;

    private VideoController.SeekStateSource.SeekStateChangeListener seekStateListener;

    /**
     * Reports 2 only for progress changes made by the user, so progress set by updateState
     * produces no seek event.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                notifySeekState(2);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            notifySeekState(1);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            notifySeekState(0);
        }
    };

    public CommonSeekGroup(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonSeekGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // -1 means no child id is configured. Showing the center text while seeking is the
        // default.
        useSeekPosition = true;
        seekBarId = -1;
        positionId = -1;
        durationId = -1;
        loadStyleable(context, attrs);
    }

    private void loadStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.M_CommonSeekGroup, 0, 0);
            seekBarId = a.getResourceId(R.styleable.M_CommonSeekGroup_m_seekBarId, seekBarId);
            durationId = a.getResourceId(R.styleable.M_CommonSeekGroup_m_durationId, durationId);
            positionId = a.getResourceId(R.styleable.M_CommonSeekGroup_m_positionId, positionId);

            a.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (seekBarId != -1) {
            // findViewById returns null when no descendant has the id, and each setter accepts
            // null.
            setSeekBar((SeekBar) findViewById(seekBarId));
        }
        if (durationId != -1) {
            setDuration((TextView) findViewById(durationId));
        }
        if (positionId != -1) {
            setPosition((TextView) findViewById(positionId));
        }
    }

    @Override
    public float getPercent() {
        final SeekBar seekBar = this.seekBar;
        // 0 when no seek bar is held, which includes the case where the bar is a SelectorHolder.
        return seekBar != null ? (float) seekBar.getProgress() / seekBar.getMax() : 0;
    }

    @Override
    public void setOnSeekStateChangeListener(SeekStateChangeListener listener) {
        this.seekStateListener = listener;
    }

    @Override
    public void updateState(VideoController.SeekState state) {
        boolean supportSeek = state.seekable;

        final TextView durationView = this.durationView;
        if (durationView != null) {
            durationView.setEnabled(supportSeek);
            // The left text goes to the duration view.
            durationView.setText(state.leftText);
        }

        final TextView positionView = this.positionView;
        if (positionView != null) {
            positionView.setEnabled(supportSeek);
            // Shows the center text unless the seek position is turned off and a seek is in
            // progress, in which case it shows the right text.
            if (!useSeekPosition && state.seeking) {
                positionView.setText(state.rightText);
            } else {
                positionView.setText(state.centerText);
            }
        }

        final SeekBar seekBar = this.seekBar;
        if (seekBar != null) {
            seekBar.setEnabled(supportSeek);
            if (supportSeek) {
                seekBar.setProgress((int) (seekBar.getMax() * state.percent));
            } else {
                // Without seeking, the bar is either full or empty, depending on maxPercent.
                seekBar.setProgress(state.maxPercent >= 1 ? seekBar.getMax() : 0);
            }
        }
    }

    public void setUseSeekPosition(boolean useSeekPosition) {
        this.useSeekPosition = useSeekPosition;
    }

    public void setSeekBar(SeekBar seekBar) {
        // Assigning the same bar again does nothing. Moving to a new bar clears the listener on
        // the previous one.
        if (this.seekBar != seekBar) {
            final SeekBar last = this.seekBar;
            if (last != null) {
                last.setOnSeekBarChangeListener(null);
            }
            // Bars that are SeekStateSources report seek state themselves, so this group's
            // listener is not attached to them.
            if (seekBar != null && !(seekBar instanceof VideoController.SeekStateSource)) {
                seekBar.setOnSeekBarChangeListener(seekBarListener);
            }

            // A SelectorHolder bar receives updateState on its own, so it is not stored and this
            // group neither sets its progress nor reads its percent.
            if (seekBar instanceof VideoController.SelectorHolder) {
                this.seekBar = null;
            } else {
                this.seekBar = seekBar;
            }
        }
    }

    public void setDuration(TextView duration) {
        // Text views that are SelectorHolders are dropped for the same reason, so updateState
        // skips them.
        if (duration instanceof VideoController.SelectorHolder) {
            this.durationView = null;
        } else {
            this.durationView = duration;
        }
    }

    public void setPosition(TextView position) {
        if (position instanceof VideoController.SelectorHolder) {
            this.positionView = null;
        } else {
            this.positionView = position;
        }
    }

    // state: 0 tracking stopped, 1 tracking started, 2 progress changed by the user
    private void notifySeekState(int state) {
        if (seekStateListener != null) {
            seekStateListener.onSeekStateChanged(this, state);
        }
    }
    
}
