/*
 * A frame layout that turns system window insets into its own padding, but only while the
 * enclosing VideoView reports its full screen system UI as visible. On attach it finds the nearest
 * VideoView among its ancestors, registers a callback and reads the current state. On detach it
 * removes that callback. The callback tracks the state and clears the padding when the system UI
 * hides. The public setPadding does nothing, so padding changes only through super.setPadding,
 * called from the inset path and the callback.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.garlavo.media.control.VideoView;
import com.garlavo.media.control.compat.SystemUiCompat;

/**
 * Applies the system window insets as padding while the enclosing {@link VideoView}
 * has its full screen system UI enabled.
 */
public class CommonFitSystemWindowsLayout extends FrameLayout {

  private boolean fullScreenEnabled;

  private final VideoView.FullScreenSystemUiCallback fullScreenCallbacks = new VideoView.FullScreenSystemUiCallback() {
    @Override
    public void onSystemUiVisible() {
      fullScreenEnabled = true;
    }

    @Override
    public void onSystemUiHidden() {
      fullScreenEnabled = false;
      // Clears the padding at once. Otherwise the inset padding would stay until the next
      // fitSystemWindows pass.
      CommonFitSystemWindowsLayout.super.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onFullScreenEntered() {
      // Do nothing.
    }

    @Override
    public void onFullScreenExited() {
      // Do nothing.
    }
  };

  public CommonFitSystemWindowsLayout(Context context) {
    super(context);
    initialize(context);
  }

  public CommonFitSystemWindowsLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context);
  }

  public CommonFitSystemWindowsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize(context);
  }

  private void initialize(final Context context) {
    // Makes the view take part in system window inset dispatch, so fitSystemWindows below is
    // called.
    SystemUiCompat.setFitsWindows(this, true);
  }

  @Override
  public void setPadding(int left, int top, int right, int bottom) {
    // Forbid setting padding manually.
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Reset before the lookup, so a layout with no VideoView ancestor keeps the default inset
    // handling.
    fullScreenEnabled = false;

    VideoView videoView = findVideoView(this);
    if (videoView != null) {
      videoView.addFullScreenSystemUiCallbacks(fullScreenCallbacks);
      fullScreenEnabled = videoView.isFullScreenSystemUiEnabled();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    fullScreenEnabled = false;

    VideoView videoView = findVideoView(this);
    if (videoView != null) {
      videoView.removeFullScreenSystemUiCallbacks(fullScreenCallbacks);
    }
  }

  @Override
  protected boolean fitSystemWindows(final Rect insets) {
    boolean consume;

    if (fullScreenEnabled) {
      super.setPadding(insets.left, insets.top, insets.right, insets.bottom);
      // Returning false leaves the insets unconsumed, so other views still receive them.
      consume = false;
    } else {
      consume = super.fitSystemWindows(insets);
    }

    return consume;
  }

  /**
   * Walks up through parents that are ViewGroups. It returns null once a parent is missing or is
   * not a ViewGroup.
   */
  private static VideoView findVideoView(final View view) {
    VideoView result;

    if (view instanceof VideoView) {
      result = (VideoView) view;
    } else {
      final ViewParent parent =  view.getParent();
      result = parent instanceof ViewGroup ? findVideoView((ViewGroup) parent) : null;
    }

    return result;
  }

}
