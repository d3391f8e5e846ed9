/*
 * Seek bar that shows the seek state's center text in a TextView inside its popup content, found
 * by the id from the m_popupPositionId attribute. The view is looked up after construction and
 * again whenever the popup view is replaced. The last text is cached, so a newly bound view shows
 * it at once.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

public class CommonPositionSeekBar extends CommonSeekBar {

    private int popupPositionId;

    private TextView positionView;

    private CharSequence positionText;

    public CommonPositionSeekBar(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonPositionSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CommonPositionSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // -1: no position view
        popupPositionId = -1;
        loadStyleable(context, attrs);
        // Binds after the attributes are read, since the id is needed for the lookup.
        bindPositionView(getPopupContent());
    }

    private void loadStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.M_CommonPositionSeekBar, 0, 0);
            popupPositionId = a.getResourceId(R.styleable.M_CommonPositionSeekBar_m_popupPositionId, popupPositionId);
            a.recycle();
        }
    }

    @Override
    protected void setPopupView(View view) {
        super.setPopupView(view);
        bindPositionView(view);
    }

    @Override
    public void updateState(VideoController.SeekState seekState) {
        // Cached before the null check, so a view bound later still gets the latest text.
        positionText = seekState.centerText;
        if (positionView != null) {
            positionView.setText(positionText);
        }

        super.updateState(seekState);
    }

    private void bindPositionView(View view) {
        if (view == null) {
            return;
        }

        // Without the attribute, the id stays -1 and no lookup happens.
        if (popupPositionId != -1) {
            positionView = view.findViewById(popupPositionId);
            if (positionView != null) {
                positionView.setText(positionText);
            }
        }
    }

}
