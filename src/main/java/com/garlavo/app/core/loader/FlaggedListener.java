/*
 * Result callback base that carries one boolean flag; setFlag returns the listener, so the flag
 * can be set by chaining at construction.
 */
package com.garlavo.app.core.loader;

import com.garlavo.engine.ui.task.ResultCallback;

public abstract class FlaggedListener<T> implements ResultCallback<T> {

  private boolean flag;

  public FlaggedListener<T> setFlag(boolean flag) {
    this.flag = flag;
    return this;
  }

  public boolean getFlag() {
    return flag;
  }
}
