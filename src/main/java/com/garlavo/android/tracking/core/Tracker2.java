/*
 * Contract that TrackingManager drives: trackers are started and stopped, receive params while
 * enabled, and may contribute media analytics.
 */
package com.garlavo.android.tracking.core;

import com.garlavo.android.tracking.core.params.TrackingParams;
import com.garlavo.media.control.Analytics2;

public interface Tracker2 {
  String getName();

  void setParams(TrackingParams params);

  boolean isEnabled();

  void start();

  void stop();

  Analytics2 getMediaInfo();

  void flush();
}
