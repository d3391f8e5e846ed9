/*
 * Dagger factory that builds a HeadLineConverter through its package-private constructor, injects
 * its image path builder and returns a new instance on each get call.
 */
package com.garlavo.app.core.mapper;

import dagger.internal.Factory;
import dagger.MembersInjector;

public final class HeadLineProvider implements Factory<HeadLineConverter> {
  private final MembersInjector<HeadLineConverter> membersInjector;

  public HeadLineProvider(MembersInjector<HeadLineConverter> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override public HeadLineConverter get() {
    HeadLineConverter instance = new HeadLineConverter();
    // Injection must come before use, since convert dereferences the injected builder.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<HeadLineConverter> create(
      MembersInjector<HeadLineConverter> membersInjector) {
    return new HeadLineProvider(membersInjector);
  }
}
