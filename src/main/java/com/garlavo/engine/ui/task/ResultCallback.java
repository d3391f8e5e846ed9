/*
 * Gets a task's start, result and error, each with its TaskState.
 */
package com.garlavo.engine.ui.task;

public interface ResultCallback<T> {

    public void onStart2(final TaskState state);

    public void onResult(final T result, final TaskState state);

    public void onError(final TaskState state);
}
