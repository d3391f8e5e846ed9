/*
 * Shows advertisement progress in up to three optional text views and wires an optional stop
 * control that can release the player. View IDs come from XML attributes and are resolved in
 * onFinishInflate, or views can be bound later through the chainable bind and set methods. On each
 * tick from the base controller, onAdvertisementTick writes the ad counter, the total remaining
 * time and the remaining time of the current segment through one shared ProgressFormatter. A stop
 * click goes through requestStop, where an optional StopHandler can keep the player from being
 * released.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.AdvertisementController;

public class CommonAdvertisementController extends AdvertisementController {

    /**
     * Each ID stays -1 when its attribute is absent, and onFinishInflate treats -1 as "do not
     * bind".
     */
    private int stopButtonId;
    private int counterId;
    private int remainingId;
    private int currentRemainingId;
    private StopHandler stopListener;

    private TextView counterView;
    private TextView remainingView;
    private TextView currentRemainingView;

    private ProgressFormatter format;

    /**
     * Returning false from shouldStop keeps the player running; returning true, or setting no
     * handler at all, lets requestStop release it.
     */
    public interface StopHandler {
        boolean shouldStop(CommonAdvertisementController advertisementController);
    }

    public CommonAdvertisementController(Context context) {
        super(context);
        init(context, null);
    }

    public CommonAdvertisementController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CommonAdvertisementController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet set) {
        stopButtonId = -1;
        counterId = -1;
        remainingId = -1;
        currentRemainingId = -1;
        loadAttributes(context, set);
    }

    private void loadAttributes(Context context, AttributeSet set) {
        if (set != null) {
            // getResourceId below returns the passed default when an attribute is missing, so
            // absent attributes keep their -1.
            TypedArray attrs = context.obtainStyledAttributes(set, R.styleable.M_CommonAdvertisementController, 0, 0);
            stopButtonId = attrs.getResourceId(R.styleable.M_CommonAdvertisementController_m_stop, stopButtonId);
            counterId = attrs.getResourceId(R.styleable.M_CommonAdvertisementController_m_counter, counterId);
            remainingId = attrs.getResourceId(R.styleable.M_CommonAdvertisementController_m_remaining, remainingId);
            currentRemainingId = attrs.getResourceId(R.styleable.M_CommonAdvertisementController_m_currentRemaining, currentRemainingId);
            attrs.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        // Binding waits until inflation finishes because findViewById can only find child views
        // once they have been added.
        super.onFinishInflate();

        if (stopButtonId != -1) {
            bindStopButton(stopButtonId);
        }
        if (counterId != -1) {
            bindCounter(counterId);
        }
        if (remainingId != -1) {
            bindRemaining(remainingId);
        }
        if (currentRemainingId != -1) {
            bindCurrentRemaining(currentRemainingId);
        }
    }

    @Override
    protected void onAdvertisementTick(AdvertisementProgress progress) {
        // Fetched once so all three views use the same formatter, which is created lazily on first
        // use.
        ProgressFormatter format = getFormat();
        if (counterView != null) {
            // The progress index is zero-based while the counter shows a one-based position: index
            // 0 of 3 ads is passed to formatRange as 1 and 3.
            int index = progress.getCurrentIndex() + 1;
            int count = progress.getCount();
            counterView.setText(format.formatRange(index, count));
        }

        if (remainingView != null) {
            long value = progress.getRemainingDuration();
            remainingView.setText(format.formatPosition(value));
        }

        if (currentRemainingView != null) {
            long value = progress.getRemainingInSegment();
            currentRemainingView.setText(format.formatPosition(value));
        }
    }

    @Override
    protected boolean hasAdvertisement() {
        // Reports an advertisement only when the base class does and at least one progress view is
        // bound.
        return super.hasAdvertisement() && (counterView != null || remainingView != null || currentRemainingView != null);
    }

    public CommonAdvertisementController bindStopButton(int resId) {
        return bindStopView(findViewById(resId));
    }

    public CommonAdvertisementController bindStopView(View view) {
        // A null view, such as one for an ID not found in the layout, is ignored, and this
        // controller is still returned for chaining.
        if (view != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestStop();
                }
            });
        }
        return this;
    }

    public CommonAdvertisementController bindCounter(int resId) {
        return setCounterView(findTextView(resId));
    }

    public CommonAdvertisementController setCounterView(TextView view) {
        // A null view turns this display off, because onAdvertisementTick skips null views.
        counterView = view;
        refreshTicker();
        return this;
    }

    public CommonAdvertisementController bindRemaining(int resId) {
        return setRemainingView(findTextView(resId));
    }

    public CommonAdvertisementController setRemainingView(TextView view) {
        remainingView = view;
        refreshTicker();
        return this;
    }

    public CommonAdvertisementController bindCurrentRemaining(int resId) {
        return setCurrentRemainingView(findTextView(resId));
    }

    public CommonAdvertisementController setCurrentRemainingView(TextView view) {
        currentRemainingView = view;
        refreshTicker();
        return this;
    }

    public void setFormat(ProgressFormatter format) {
        // Rejecting null keeps getFormat from ever handing a null formatter to
        // onAdvertisementTick.
        if (format == null) {
            throw new NullPointerException("Format must not be null.");
        }
        this.format = format;
    }

    public ProgressFormatter getFormat() {
        // Until setFormat is called, a default AdvertisementTextFormatter is created on first
        // access and then reused.
        if (format == null) {
            format = new AdvertisementTextFormatter();
        }
        return format;
    }

    public void requestStop() {
        // The player is released unless a listener is set and its shouldStop returns false.
        if (stopListener == null || stopListener.shouldStop(this)) {
            releasePlayer();
        }
    }

    private TextView findTextView(int resId) {
        View view = findViewById(resId);
        // An ID that points to a view of another type yields null, which leaves that display
        // unbound instead of throwing a ClassCastException.
        return (view instanceof TextView) ? (TextView) view : null;
    }

    public void setOnStopListener(StopHandler listener) {
        stopListener = listener;
    }

}
