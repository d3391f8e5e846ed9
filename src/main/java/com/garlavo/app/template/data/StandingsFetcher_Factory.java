/*
 * Creates StandingsFetcher objects for injection: each get builds a new instance and runs the
 * members injector on it before returning, so the converter field is filled in first.
 */
package com.garlavo.app.template.data;

import dagger.MembersInjector;
import dagger.internal.Factory;

/**
 * A factory for constructing StandingsFetcher instances.
 */
public final class StandingsFetcher_Factory implements Factory<StandingsFetcher> {
  private final MembersInjector<StandingsFetcher> membersInjector;

  @Override
  public StandingsFetcher get() {
    return newInstance();
  }

  public StandingsFetcher_Factory(MembersInjector<StandingsFetcher> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  public StandingsFetcher newInstance() {
    StandingsFetcher instance = new StandingsFetcher();
    membersInjector.injectMembers(instance);
    return instance;
  }

  /**
   * Static entry point that simply wraps the injector; the constructor's null assert only fires
   * when assertions are enabled.
   */
  public static Factory<StandingsFetcher> create(MembersInjector<StandingsFetcher> membersInjector) {
    return new StandingsFetcher_Factory(membersInjector);
  }
}
