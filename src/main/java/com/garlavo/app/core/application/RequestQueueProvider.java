package com.garlavo.app.core.application;

import com.garlavo.asyncload.LoaderState;

/**
 * Returns null except during an injectWith call.
 */
public final class RequestQueueProvider implements b.a_2 {
  private final ApplicationModule module;

  public RequestQueueProvider(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Object get() {
    return provideRequestQueue();
  }

  public LoaderState provideRequestQueue() {
    return module.getRequestQueue();
  }
}
