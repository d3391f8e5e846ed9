/*
 * ImageButton that serves as a caption on/off toggle for a VideoController closed caption
 * selector. The controller drives it through reset, enable and select, which all go through
 * updateState to store the enabled flag and the selected option and to refresh the checked look. A
 * click while enabled switches captions between options 1 and 0 and reports the choice to the
 * registered listener.
 */
package com.garlavo.app.core.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.garlavo.media.control.VideoController;

/**
 * An {@link android.widget.ImageButton} used as a switch to turn on and off captions
 */
@SuppressWarnings("unused")
public class TigoClosedCaptionSwitchSelector extends ImageButton implements
    VideoController.ClosedCaptionSelector {

    private OnClickListener externalClickListener;

    private VideoController.ClosedCaptionSelector.ClosedCaptionListener changeListener;

    /**
     * The selected caption option; any value above 0 counts as captions on.
     */
    private int state;
    private boolean ccEnabled;

    public TigoClosedCaptionSwitchSelector(Context context) {
        super(context);
        initView(context, null);

    }

    public TigoClosedCaptionSwitchSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context ctx, AttributeSet attrs) {
        // Installs the internal handler in the real listener slot. clickHandler is already set
        // here because field initializers run before the constructor body calls this method.
        super.setOnClickListener(clickHandler);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Only stores the caller's listener, so the internal handler stays installed and runs
        // first on each click.
        externalClickListener = onClickListener;
    }

    @Override
    public void setOnSelectorChangeListener(
        VideoController.SelectorController.SelectorChangeListener listener) {

    }

    @Override
    public void setOnClosedCaptionChangeListener(
        VideoController.ClosedCaptionSelector.ClosedCaptionListener listener) {
        changeListener = listener;
    }

    @Override
    public void reset() {
        // Keeps the current option but disables toggling by click.
        updateState(false, state);
    }

    @Override
    public void enable(int ccOption) {
        updateState(true, ccOption);
    }

    @Override
    public void select(int ccOption) {
        updateState(ccEnabled, ccOption);
    }

    protected void updateState(boolean enabled, int selection) {
        ccEnabled = enabled;
        state = selection;
        VideoController.setChecked(this, isCaptionOn());
    }

    protected boolean isCaptionOn() {
        return state > 0;
    }

    private final OnClickListener clickHandler = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ccEnabled) {
                // Nothing is toggled when no caption listener is registered, even while enabled.
                VideoController.ClosedCaptionSelector.ClosedCaptionListener l = changeListener;
                if (l != null) {
                    final boolean enabled = !isCaptionOn();
                    // 1 turns captions on, 0 turns them off
                    final int option = enabled ? 1 : 0;
                    // The listener is told first, then the view's own state moves to the same
                    // option.
                    l.onCaptionSelected(option);
                    updateState(true, option);
                }
            }
            // The external listener runs on every click, whether or not captions were toggled.
            if (externalClickListener != null) {
                externalClickListener.onClick(view);
            }
        }
    };
}
