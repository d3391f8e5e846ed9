package com.garlavo.app.core.mapper;

import b.a_2;
import b.b_2;

/**
 * Builds a fresh HeadLineConverter per get call and injects imageUrls before returning it.
 */
public final class HeadLineProvider implements a_2<HeadLineConverter> {
  private final b_2<HeadLineConverter> membersInjector;

  public HeadLineProvider(b_2<HeadLineConverter> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override public HeadLineConverter get() {
    HeadLineConverter instance = new HeadLineConverter();
    membersInjector.a(instance);
    return instance;
  }

  public static a_2<HeadLineConverter> create(
      b_2<HeadLineConverter> membersInjector) {
    return new HeadLineProvider(membersInjector);
  }
}
