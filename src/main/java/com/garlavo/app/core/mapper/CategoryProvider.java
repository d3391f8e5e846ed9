package com.garlavo.app.core.mapper;

import b.a_2;
import b.b_2;

/**
 * Builds a fresh CategoryConverter on every get call and runs the members injector on it before
 * handing it out.
 */
public final class CategoryProvider implements a_2<CategoryConverter> {
  private final b_2<CategoryConverter> membersInjector;

  public CategoryProvider(b_2<CategoryConverter> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override public CategoryConverter get() {
    CategoryConverter instance = new CategoryConverter();
    // Injection must finish before the instance is returned, or callers would see unset fields.
    membersInjector.a(instance);
    return instance;
  }

  public static a_2<CategoryConverter> create(
      b_2<CategoryConverter> membersInjector) {
    return new CategoryProvider(membersInjector);
  }
}
