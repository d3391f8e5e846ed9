/*
 * Shared base for the loaders in this package: it hands the context and loader state to
 * TaskContext and holds a preset task state.
 */
package com.garlavo.app.core.loader;

import android.content.Context;

import com.garlavo.asyncload.LoaderState;
import com.garlavo.engine.ui.task.TaskContext;
import com.garlavo.engine.ui.task.TaskState;

/**
 * base loader
 */
public class BaseLoader extends TaskContext {

  private static final TaskState defaultOptions = createDefaultOptions();

  /**
   * The preset describes a load not yet done: loading, not refreshing, empty, with DATA_NOT_FOUND
   * as the error.
   */
  private static TaskState createDefaultOptions() {
    TaskState options = new TaskState();
    options.setLoading(true);
    options.setRefreshing(false);
    options.setEmpty(true);
    options.setError(TaskState.ErrorType.DATA_NOT_FOUND);
    return options;
  }

  public BaseLoader(Context ctx, LoaderState manager) {
    super(ctx, manager);
  }
}
