/*
 * An image button that works as an on/off closed caption switch, where caption index 0 means off
 * and any positive index means on. Its own click listener flips the state and reports the new
 * index to the caption listener, and only while the switch is active. It then passes the click on
 * to any listener the app set. The reset, enable and select calls all go through updateState,
 * which stores the active flag and index and pushes the on/off state to the view. When XML gives
 * no drawable, a two-level drawable is built, tinted with the theme's activated color for the on
 * level.
 */
package com.garlavo.media.control.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.LevelListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

@SuppressLint("AppCompatCustomView")
public class CommonClosedCaptionSwitchSelector extends ImageButton implements VideoController.ClosedCaptionSelector {

  private VideoController.ClosedCaptionSelector.ClosedCaptionListener changeListener;

  private boolean active;

  private int state;

  private View.OnClickListener externalClickListener;

  /**
   * This listener is installed once and stays in place. The caption toggle always runs before the
   * app's own click callback.
   */
  private final View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      if (active) {
        final ClosedCaptionListener listener = changeListener;
        if (listener != null) {
          // From any positive index the next state is 0, and from 0 it is always 1. For example,
          // state 2 gives 0 and then state 0 gives 1.
          int nextState = isOn() ? 0 : 1;
          listener.onCaptionSelected(nextState);
          // State changes only when a caption listener is set, so without one a click leaves the
          // switch unchanged.
          updateState(true, nextState);
        }
      }

      if (externalClickListener != null) {
        externalClickListener.onClick(view);
      }
    }
  };

  public CommonClosedCaptionSwitchSelector(final Context context) {
    super(context);
    init(context, null);
  }

  public CommonClosedCaptionSwitchSelector(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  private void init(final Context context, final AttributeSet attrs) {
    // Calls super directly because the override below only stores an external listener and would
    // not install this one.
    super.setOnClickListener(clickListener);
    TypedArray a = context.obtainStyledAttributes(attrs, new int[] { R.attr.colorControlActivated });
    if (getDrawable() == null) {
      // Index 0 refers to the single attribute requested above.
      int defaultTint = a.getColor(0, Color.parseColor("#e6003e"));
      setupDrawable(context, defaultTint);
    }
    a.recycle();
  }

  private void setupDrawable(final Context context, final int tint) {
    LevelListDrawable drawable = new LevelListDrawable();
    drawable.addLevel(0, 0, DrawableTintHelper.tint(ContextCompat.getDrawable(
        context, R.drawable.m_closed_caption_switch),
        AppCompatResources.getColorStateList(context, R.color.m_closed_caption_switch_tint_colors)));
    drawable.addLevel(1, 1, DrawableTintHelper.tint(ContextCompat.getDrawable(
        context, R.drawable.m_closed_caption_switch), createTintList(context, tint)));
    setImageDrawable(drawable);
  }

  private ColorStateList createTintList(final Context context, final int tint) {
    // A ColorStateList uses the first state set that matches, so disabled beats pressed.
    // EMPTY_STATE comes last as the fallback, with the theme tint.
    int[][] stateArray = new int[][] { DrawableTintHelper.STATE_DISABLED, DrawableTintHelper.STATE_PRESSED, DrawableTintHelper.EMPTY_STATE };
    int[] colorArray = new int[] {
        ContextCompat.getColor(context, R.color.m_closed_caption_switch_disabled_tint_color),
        ContextCompat.getColor(context, R.color.m_closed_caption_switch_pressed_tint_color),
        tint };
    return new ColorStateList(stateArray, colorArray);
  }

  @Override
  public void setOnClickListener(OnClickListener externalClickListener) {
    this.externalClickListener = externalClickListener;
  }

  @Override
  public void setOnSelectorChangeListener(VideoController.SelectorController.SelectorChangeListener l) {
    // Do nothing.
  }

  @Override
  public void setOnClosedCaptionChangeListener(
      final VideoController.ClosedCaptionSelector.ClosedCaptionListener listener) {
    changeListener = listener;
  }

  @Override
  public void reset() {
    // Keeps the current index but marks the switch inactive, so clicks stop reporting captions.
    updateState(false, state);
  }

  @Override
  public void enable(final int captionIndex) {
    updateState(true, captionIndex);
  }

  @Override
  public void select(final int captionIndex) {
    updateState(active, captionIndex);
  }

  /**
   * There is no change check here: every call stores both values and applies the checked state
   * again.
   */
  protected void updateState(final boolean active, final int captionIndex) {
    this.active = active;
    this.state = captionIndex;
    VideoController.setChecked(this, isOn());
  }

  protected boolean isOn() {
    return state > 0;
  }

}
