package android.support.v4.app;

import dagger.MembersInjector;

/**
 * Holds the injectors of FragmentActivity's package-private supertypes for Dagger_TigoComponent,
 * which cannot name those types from its own package. Support 25.3.1 has no
 * BaseFragmentActivityDonut: its bottom supertype is BaseFragmentActivityGingerbread, so the Donut
 * injector is typed on that class.
 */
public final class Dagger_TigoComponent__PackageProxy {
  /**
   * The field keeps its Donut name, but it is typed on BaseFragmentActivityGingerbread, the bottom
   * supertype here.
   */
  public MembersInjector<BaseFragmentActivityGingerbread> baseFragmentActivityDonutMembersInjector;

  /**
   * Both injectors are public so the component in another package can set and read them.
   */
  public MembersInjector<BaseFragmentActivityHoneycomb> baseFragmentActivityHoneycombMembersInjector;
}
