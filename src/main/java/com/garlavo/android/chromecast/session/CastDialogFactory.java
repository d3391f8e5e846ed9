/*
 * Supplies the media-route dialogs through one shared instance. The chooser is the stock fragment.
 * Each controller dialog gets a callback that answers readiness checks from whatever condition was
 * last passed to setCondition.
 */
package com.garlavo.android.chromecast.session;

import android.support.v7.app.MediaRouteChooserDialogFragment;
import android.support.v7.app.MediaRouteControllerDialogFragment;
import android.support.v7.app.MediaRouteDialogFactory;

import com.garlavo.android.chromecast.checks.ReadyCheck;
import com.garlavo.android.chromecast.ui.widget.NLMediaRouteControllerDialogFragment;

/**
 * Shared dialog factory whose controller dialogs consult the currently set condition.
 */
public class CastDialogFactory extends MediaRouteDialogFactory {

  private static final CastDialogFactory INSTANCE = new CastDialogFactory();
  /**
   * Shared by every controller dialog this instance creates, and replaced on each setCondition
   * call.
   */
  private ReadyCheck condition;
  // Delegates to the current condition; without one the dialog is always ready.
  private final ReadyCheck bridgeCondition = new ReadyCheck() {
    @Override public boolean isReady() {
      return condition == null ? true : condition.isReady();
    }
  };

  /**
   * Private, so setCondition is the only way to reach the instance.
   */
  private CastDialogFactory() {

  }

  /**
   * The condition is stored on the singleton, and the bridge reads the field at each check. A
   * later call therefore changes the answer for controller dialogs already created, and passing
   * null makes them ready.
   */
  public static CastDialogFactory setCondition(ReadyCheck condition) {
    INSTANCE.condition = condition;
    return INSTANCE;
  }

  @Override public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
    NLMediaRouteControllerDialogFragment fragment = new NLMediaRouteControllerDialogFragment();
    fragment.setControlCallback(bridgeCondition);
    return fragment;
  }

  @Override public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
    return new MediaRouteChooserDialogFragment();
  }
}
