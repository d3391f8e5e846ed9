/*
 * A popup layout that gives feedback for drag gestures: either a fraction shown on a progress bar,
 * or a time offset together with a time. Child view ids come from XML attributes and are resolved
 * in onFinishInflate. Any child may be absent, and an absent child is then skipped. Each gesture
 * entry point updates the views first, then opens the popup if it is not already showing. An
 * optional GestureStrategy receives the checkable child with each update and can toggle its
 * checked state; CheckableGestureStrategy checks it for positive progress or when the gesture time
 * reaches the bar time.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

public class CommonGesturePopupLayout extends CommonPopupLayout {

  /**
   * Static, so one formatter is shared by every instance.
   */
  private static final VideoController.TimeFormatter timeFormatter = new TimeTextFormatter();

  private GestureStrategy gestureStrategy;

  private int checkableParentId;

  private int seekBarId;

  private int scrollPositionId;

  private int currentPositionId;

  private ProgressBar seekBar;

  private TextView scrollPositionView;

  private TextView currentPositionView;

  private Checkable checkable;

  public CommonGesturePopupLayout(Context context) {
    super(context);
    initialize(context, null);
  }

  public CommonGesturePopupLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // An id left at -1 (View.NO_ID) makes findViewById return null, which turns that update off.
    seekBar = (ProgressBar) findViewById(seekBarId);
    scrollPositionView = (TextView) findViewById(scrollPositionId);
    currentPositionView = (TextView) findViewById(currentPositionId);
    checkable = (Checkable) findViewById(checkableParentId);
  }

  public void setGestureStrategy(final GestureStrategy gestureStrategy) {
    this.gestureStrategy = gestureStrategy;
  }

  public void onProgressGesture(final View view, final float progress) {
    setProgress(progress);
    // Values are updated before show, so the popup opens with current content.
    if (!isShowing()) setTargetToFrame().show(view);
  }

  public void onTimeGesture(final View view, final long gestureTime,
                            final long timeBar, final boolean rewind) {
    updateTimes(gestureTime, timeBar, rewind);
    if (!isShowing()) setTargetToFrame().show(view);
  }

  private void initialize(final Context context, final AttributeSet attrs) {
    if (attrs != null) {
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.M_GesturePopupLayout,
          0, 0);
      checkableParentId = a.getResourceId(R.styleable.M_GesturePopupLayout_m_gestureCheckableParentId, -1);
      seekBarId = a.getResourceId(R.styleable.M_GesturePopupLayout_m_gestureSeekBarId, -1);
      scrollPositionId = a.getResourceId(R.styleable.M_GesturePopupLayout_m_gestureScrollPositionId, -1);
      currentPositionId = a.getResourceId(R.styleable.M_GesturePopupLayout_m_gestureCurrentPositionId, -1);
      a.recycle();
    } else {
      checkableParentId = -1;
      seekBarId = -1;
      scrollPositionId = -1;
      currentPositionId = -1;
    }
  }

  private void setProgress(final float positionInPercent) {
    // progress is a fraction of the bar's max. With max 100 and 0.37 the result is 37. Without a
    // seek bar the raw cast gives 0.
    int progress = (int) positionInPercent;

    ProgressBar seekBar = this.seekBar;
    if (seekBar != null) {
      progress = (int) (seekBar.getMax() * positionInPercent);
      seekBar.setProgress(progress);
    }

    if (gestureStrategy != null) {
      // The strategy gets a null checkable when no checkable id was configured.
      gestureStrategy.onProgress(checkable, progress);
    }
  }

  private void updateTimes(final long gestureTime, final long timeBar,
                           final boolean rewind) {
    if (gestureStrategy != null) {
      gestureStrategy.onTime(checkable, gestureTime, timeBar);
    }

    TextView scrollPositionView = this.scrollPositionView;
    if (scrollPositionView != null) {
      // For a rewind the negated time is passed, along with the rewind flag.
      long time = rewind ? -gestureTime : gestureTime;
      scrollPositionView.setText(timeFormatter.formatTime(time, rewind));
    }

    TextView currentPositionView = this.currentPositionView;
    if (currentPositionView != null) {
      // During a rewind the current position shows zero instead of timeBar.
      long time = rewind ? 0L : timeBar;
      currentPositionView.setText(timeFormatter.formatTime(time, false));
    }
  }

  public static class CheckableGestureStrategy implements GestureStrategy {

    @Override
    public void onProgress(final Checkable checkable, final int progress) {
      checkable.setChecked(progress > 0);
    }

    @Override
    public void onTime(final Checkable checkable, final long gestureTime,
                       final long timeBar) {
      checkable.setChecked(gestureTime >= timeBar);
    }
  }

  public interface GestureStrategy {

    void onProgress(final Checkable checkable, final int progress);

    void onTime(final Checkable checkable, final long gestureTime,
                final long timeBar);
  }

}
