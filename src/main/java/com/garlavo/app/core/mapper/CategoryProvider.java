/*
 * Dagger factory that creates a CategoryConverter with new and passes it through the members
 * injector before returning it, so each get call yields a fresh instance.
 */
package com.garlavo.app.core.mapper;

import dagger.internal.Factory;
import dagger.MembersInjector;

public final class CategoryProvider implements Factory<CategoryConverter> {
  private final MembersInjector<CategoryConverter> membersInjector;

  public CategoryProvider(MembersInjector<CategoryConverter> membersInjector) {
    // The assert runs only when assertions are enabled with -ea; otherwise a null injector is
    // stored and get throws NullPointerException.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override public CategoryConverter get() {
    CategoryConverter instance = new CategoryConverter();
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<CategoryConverter> create(
      MembersInjector<CategoryConverter> membersInjector) {
    return new CategoryProvider(membersInjector);
  }
}
