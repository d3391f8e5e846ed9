/*
 * A linear layout whose visibility combines the controller's show/hide requests with two flags,
 * supported and requestedVisible. It counts as effectively visible only while both flags are true.
 * `shown` records the last show/hide request. `suppressed` stays true until the first show or
 * hide, so flag changes before then never touch visibility. showNow and hideNow first cancel any
 * running animation, then set visibility, and may play the matching animation. When a hide
 * animation ends, its listener sets GONE unless the bar was shown again or the animation was
 * cleared.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

/**
 * This class is a base class which can be used as a control bar view.
 * <p><strong>Related XML Attributes</strong>
 * <ul>
 * <li>{@link R.styleable#M_CommonControlBar_m_supported m_supported}
 * <li>{@link R.styleable#M_CommonControlBar_m_showAnimation m_showAnimation}
 * <li>{@link R.styleable#M_CommonControlBar_m_hideAnimation m_hideAnimation}
 * </ul>
 */
public class CommonControlBar extends LinearLayout implements VideoController.ToggleableVisibility {

  /**
   * Holds the animate argument of the most recent show, reused when a flag change makes the bar
   * visible again.
   */
  private boolean lastVisibility;

  /**
   * While true, updateFlags does not apply visibility, and the first hide skips its animation.
   */
  private boolean suppressed;

  private boolean shown;

  private boolean supported;

  private boolean requestedVisible;

  /**
   * Set only around clearAnimation, so an end callback raised by cancelling does not set GONE.
   */
  private boolean clearingAnimation;

  private Animation showAnimation;

  private Animation hideAnimation;

  private final Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      if (!clearingAnimation && !shown) {
        setVisibility(GONE);
      }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
      // Do nothing.
    }
  };

  public CommonControlBar(final Context context) {
    super(context);
    init(context, null);
  }

  public CommonControlBar(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  private void init(final Context context, final AttributeSet attrs) {
    // Defaults come before loadAttributes so XML can override supported. The updateFlags call
    // below changes nothing on screen, because suppressed is still true.
    suppressed = true;
    supported = true;
    requestedVisible = true;
    loadAttributes(context, attrs);

    setClickable(true);
    setAnimationCacheEnabled(false);
    updateFlags(supported, requestedVisible);
  }

  private void loadAttributes(final Context context, final AttributeSet attrs) {
    if (attrs != null) {
      TypedArray a = context.obtainStyledAttributes(attrs,
          R.styleable.M_CommonControlBar, 0, 0);
      supported = a.getBoolean(R.styleable.M_CommonControlBar_m_supported, supported);
      int resId = a.getResourceId(R.styleable.M_CommonControlBar_m_showAnimation, -1);
      if (resId != -1) setShowAnimation(resId);
      resId = a.getResourceId(R.styleable.M_CommonControlBar_m_hideAnimation, -1);
      if (resId != -1) setHideAnimation(resId);
      a.recycle();
    }
  }

  @Override
  public boolean isEffectivelyVisible() {
    return supported && requestedVisible;
  }

  @Override
  public void setSupported(boolean supported) {
    if (this.supported != supported) {
      updateFlags(supported, requestedVisible);
    }
  }

  @Override
  public void setRequestedVisible(boolean requestedVisible) {
    if (this.requestedVisible != requestedVisible) {
      updateFlags(supported, requestedVisible);
    }
  }

  @Override
  public void show(boolean animate) {
    lastVisibility = animate;

    // Only the first call, or a call while hidden, acts. Repeated shows only update
    // lastVisibility.
    if (suppressed || !shown) {
      suppressed = false;
      shown = true;

      if (isEffectivelyVisible()) {
        showNow(animate);
      } else {
        // shown is still set to true here, so a later flag change to visible brings the bar up
        // through applyRequestedVisibility.
        hideNow(false);
      }
    }
  }

  @Override
  public void hide(boolean animate) {
    boolean wasSuppressed = suppressed;

    if (wasSuppressed || shown) {
      suppressed = false;
      shown = false;

      // If hide is the first call, the animation is skipped: hide(true) right after construction
      // gives hideNow(false), which sets GONE at once.
      hideNow(animate && !wasSuppressed);
    }
  }

  public void setShowAnimation(final int resId) {
    setShowAnimation(AnimationUtils.loadAnimation(getContext(), resId));
  }

  public void setShowAnimation(final Animation animation) {
    this.showAnimation = animation;
  }

  public void setHideAnimation(final int resId) {
    setHideAnimation(AnimationUtils.loadAnimation(getContext(), resId));
  }

  public void setHideAnimation(final Animation animation) {
    hideAnimation = animation;
    // Only the hide animation gets the listener, since only hiding has to finish with GONE.
    if (animation != null) {
      animation.setAnimationListener(hideAnimationListener);
    }
  }

  protected void showNow(boolean animate) {
    cancelAnimations();
    setVisibility(VISIBLE);
    playAnimation(showAnimation, animate);
  }

  protected void hideNow(boolean animate) {
    cancelAnimations();
    // The hide animation plays only while the bar is effectively visible. When it plays, GONE is
    // left to the listener.
    if (!isEffectivelyVisible() || !playAnimation(hideAnimation, animate)) {
      setVisibility(GONE);
    }
  }

  protected void applyRequestedVisibility(boolean visible) {
    if (visible) {
      // A flag change to visible restores the bar only if the last request was show.
      if (shown) {
        showNow(lastVisibility);
      }
    } else {
      hideNow(false);
    }
  }

  /**
   * Compares isEffectivelyVisible before and after, so visibility changes only when supported &&
   * requestedVisible flips.
   */
  private void updateFlags(boolean newMSupported, boolean newMRequestedVisible) {
    boolean desiredVisibility = isEffectivelyVisible();
    supported = newMSupported;
    requestedVisible = newMRequestedVisible;
    boolean newDesiredVisibility = isEffectivelyVisible();

    // Example: with both flags true, setSupported(false) moves the desired visibility from true to
    // false, so this calls hideNow(false).
    if (newDesiredVisibility != desiredVisibility && !suppressed) {
      applyRequestedVisibility(newDesiredVisibility);
    }
  }

  private boolean playAnimation(final Animation animation,
                                final boolean animate) {
    boolean played = false;
    if (animate && animation != null) {
      // Reset so a reused Animation instance starts again from its beginning.
      animation.reset();
      startAnimation(animation);
      played = true;
    }
    return played;
  }

  private void cancelAnimations() {
    clearingAnimation = true;
    // The finally block clears the flag even if clearAnimation throws.
    try {
      clearAnimation();
    } finally {
      clearingAnimation = false;
    }
  }
}
