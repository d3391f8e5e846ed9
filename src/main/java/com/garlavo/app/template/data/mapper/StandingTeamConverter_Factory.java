package com.garlavo.app.template.data.mapper;

/**
 * A factory for constructing StandingTeamConverter instances.
 */
public final class StandingTeamConverter_Factory implements b.a_2 {
  /**
   * Runs member injection on every converter this factory creates.
   */
  private final b.b_2<StandingTeamConverter> membersInjector;

  @Override
  public Object get() {
    return newInstance();
  }

  public StandingTeamConverter_Factory(b.b_2<StandingTeamConverter> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  /**
   * A new converter is built on every call; callers sharing one instance depend on the provider
   * that wraps this factory.
   */
  public StandingTeamConverter newInstance() {
    StandingTeamConverter instance = new StandingTeamConverter();
    membersInjector.a(instance);
    return instance;
  }

  public static b.a_2<StandingTeamConverter> create(b.b_2<StandingTeamConverter> membersInjector) {
    return new StandingTeamConverter_Factory(membersInjector);
  }
}
