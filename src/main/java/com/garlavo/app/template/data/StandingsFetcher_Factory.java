package com.garlavo.app.template.data;

/**
 * A factory for constructing StandingsFetcher instances.
 */
public final class StandingsFetcher_Factory implements b.a_2 {
  /**
   * Fills the injected fields of each new StandingsFetcher before it is handed out.
   */
  private final b.b_2<StandingsFetcher> membersInjector;

  @Override
  public Object get() {
    return newInstance();
  }

  public StandingsFetcher_Factory(b.b_2<StandingsFetcher> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  /**
   * Each call builds a new, fully injected fetcher; nothing is cached or shared.
   */
  public StandingsFetcher newInstance() {
    StandingsFetcher instance = new StandingsFetcher();
    membersInjector.a(instance);
    return instance;
  }

  public static b.a_2<StandingsFetcher> create(b.b_2<StandingsFetcher> membersInjector) {
    return new StandingsFetcher_Factory(membersInjector);
  }
}
