/*
 * Factory returning the module's current LoaderState, which injectWith sets for one injection and
 * resets to null afterwards.
 */
package com.garlavo.app.core.application;

import dagger.internal.Factory;

import com.garlavo.asyncload.LoaderState;

public final class RequestQueueProvider implements Factory<LoaderState> {
  private final ApplicationModule module;

  public RequestQueueProvider(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public LoaderState get() {
    return provideRequestQueue();
  }

  public LoaderState provideRequestQueue() {
    return module.getRequestQueue();
  }
}
