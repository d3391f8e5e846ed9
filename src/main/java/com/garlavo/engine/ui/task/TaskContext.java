/*
 * Provides a Context and a LoaderState that ResultTask loaders register with. ResultTask turns the
 * loader's hooks into ResultCallback calls, each carrying a per-task TaskState. release destroys
 * the LoaderState and drops both references.
 */
package com.garlavo.engine.ui.task;

import android.content.Context;

import com.garlavo.asyncload.AsyncLoader;
import com.garlavo.asyncload.LoadError;
import com.garlavo.asyncload.LoaderState;
import com.garlavo.common.error.CommonException;
import com.garlavo.common.exception.CacheException;
import com.garlavo.common.exception.LoadException;

public class TaskContext {

    protected Context context;
    protected LoaderState taskManager;

    /**
     * When no LoaderState is given, it makes its own and calls pause on it. That is the same call
     * the delegates make on resume.
     */
    public TaskContext(final Context context, final LoaderState taskManager) {
        this.context = context;
        if (taskManager != null) {
            this.taskManager = taskManager;
        } else {
            this.taskManager = new LoaderState();
            this.taskManager.pause();
        }
    }

    /**
     * After this, taskManager is null, so any ResultTask built later passes null to AsyncLoader.
     */
    public void release() {
        this.taskManager.destroy();
        this.taskManager = null;
        this.context = null;
    }

    public abstract class ResultTask<Result> extends AsyncLoader<Result> {

        /**
         * One TaskState per task, reused across runs. shouldLoad resets it at each start, so a
         * callback never sees an earlier run's error.
         */
        private TaskState state = new TaskState();
        private ResultCallback<Result> callback;

        public ResultTask(final ResultCallback<Result> callback) {
            // Reads the enclosing context's taskManager at construction, so the task must be made
            // before release.
            super(taskManager);
            this.callback = callback;
        }

        /**
         * Returns true in every case, so it never vetoes a load; it only notifies the callback.
         */
        @Override
        protected boolean shouldLoad(final boolean loading) {
            state.reset();
            state.setLoading(loading);
            if (callback != null) {
                callback.onStart2(state);
            }
            return true;
        }

        @Override
        protected abstract Result loadData() throws LoadException, CacheException, CommonException;

        /**
         * Returns true for every result and error.
         */
        @Override
        protected boolean shouldRefreshAfter(final Result result, final LoadError error) {
            return true;
        }

        @Override
        protected void onError(final LoadError error, final boolean loading) {
            state.setLoading(loading);
            // Any LoadError other than the three mapped below leaves UNKNOWN_ERROR. Switching on a
            // null error would throw NullPointerException.
            TaskState.ErrorType errorType = TaskState.ErrorType.UNKNOWN_ERROR;
            switch (error) {
                case DATA_NOT_FOUND:
                    errorType = TaskState.ErrorType.DATA_NOT_FOUND;
                    break;
                case CONNECTION_ERROR:
                    errorType = TaskState.ErrorType.CONNECTION_ERROR;
                    break;
                case DATA_PARSE_ERROR:
                    errorType = TaskState.ErrorType.DATA_PARSE_ERROR;
                    break;
            }
            state.setError(errorType);
            if (callback != null) {
                callback.onError(state);
            }
        }

        @Override
        protected void onLoaded(final Result result, final boolean loading) {
            state.setLoading(loading);
            if (callback != null) {
                callback.onResult(result, state);
            }
        }
    }
}
