/*
 * Runs each load through a subclass's doRequest, giving every load its own JobExecutor backed by a
 * handler dispatcher.
 */
package com.garlavo.network.task;

import com.garlavo.job.JobCanceledException;
import com.garlavo.job.JobDispatcher;
import com.garlavo.job.JobExecutor;
import com.garlavo.asyncload.AsyncLoader;
import com.garlavo.asyncload.LoaderState;

public abstract class ScopedTask<Result> extends AsyncLoader<Result> {
    public ScopedTask(LoaderState loaderState) {
        super(loaderState);
    }

    /**
     * Cancellation yields a null result instead of an exception, and the executor is shut down on
     * every exit, whether the request finishes normally, is canceled or fails.
     */
    @Override protected final Result loadData() {
        JobExecutor executor = new JobExecutor(new JobDispatcher.HandlerJobDispatcher());
        try {
            return doRequest(executor);
        } catch (JobCanceledException e) {
            return null;
        } finally {
            executor.shutdown();
        }
    }

    protected abstract Result doRequest(JobExecutor executor) throws JobCanceledException;
}
