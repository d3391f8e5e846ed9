/*
 * A text view that shows each debug information string it receives from the video controller,
 * replacing the previous text every time. It has no state of its own.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garlavo.media.control.VideoController;

public class CommonDebugRender extends TextView implements VideoController.DebugInformationReceiver {

  public CommonDebugRender(Context context) {
    super(context);
  }

  public CommonDebugRender(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CommonDebugRender(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void setDebugInformation(final String debugInformation) {
    setText(debugInformation);
  }

}
