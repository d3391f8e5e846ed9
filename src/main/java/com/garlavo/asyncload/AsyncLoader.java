package com.garlavo.asyncload;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.garlavo.common.error.CommonException;
import com.garlavo.common.exception.CacheException;
import com.garlavo.common.exception.LoadException;

import java.util.HashSet;
import java.util.concurrent.Executor;

/**
 * Loads objects asynchronously and delivers the result.
 * 
 * 
 * @param <Result>
 *            The type of content which is to be loaded.
 */
public abstract class AsyncLoader<Result> {

    /**
     * Hides the API-level difference in how an AsyncTask is started.
     */
    private interface TaskExecutor {
        void executeTask(AsyncTask<Void, Void, ?> task, Executor executor);
    }

    private static TaskExecutor taskExecutor;

    static {
        // executeOnExecutor exists only from API 11. Older devices use execute, which ignores any
        // executor that was set.
        if (Build.VERSION.SDK_INT >= 11) {
            taskExecutor = new HoneycombExecutor();
        } else {
            taskExecutor = new LegacyExecutor();
        }
    }

    private final LoaderState loaderState;

    private Executor executor;

    private LoadTask task;

    private DelayedRefresh delayedRefresh;

    /**
     * @param loaderState
     *            the state of the loader. You should pass in a valid one if you want to handle the pause/resume/destroy
     *            lifecycles.
     */
    public AsyncLoader(final LoaderState loaderState) {
        this.loaderState = loaderState;
    }

    /**
     * @param executor
     *            defines the executor which to execute the task.
     */
    public void setExecutor(final Executor executor) {
        this.executor = executor;
    }

    /**
     * @return true if a task is currently running.
     */
    public boolean isTaskRunning() {
        return task != null && task.getStatus() == AsyncTask.Status.RUNNING;
    }

    /**
     * Execute the loading job.
     */
    public void execute() {
        // Cancels any pending refresh and running task first, so only one task per loader is live.
        destroy();
        startTask(false);
    }

    /**
     * Use {@link #refresh(long, boolean)} , default <code>immediately</code> is <code>false</code>.
     * 
     * @param delayMillis
     *            the delay (in milliseconds) to wait before refresh.
     */
    public void refresh(final long delayMillis) {
        refresh(delayMillis, false);
    }

    /**
     * Loads now and keeps refreshing with the given delay while {@link #shouldRefreshAfter(Object, LoadError)} allows it.
     * 
     * @param delayMillis
     *            the delay (in milliseconds) to wait before refresh.
     */
    public void refresh(final long delayMillis, final boolean immediately) {
        scheduleRefresh(delayMillis, immediately, true);
    }

    /**
     * Stops refresh and loading.
     */
    public void destroy() {
        cancelTasks(true);
    }

    /**
     * Decides whether another refresh is scheduled after a result has been delivered; returns false by default.
     */
    protected boolean shouldRefreshAfter(final Result data, final LoadError error) {
        return false;
    }

    protected boolean isResultValid(final Result data) {
        return true;
    }

    /**
     * Returns the delay before the next refresh; when <code>isAdjustable</code> is true it is at least 100 milliseconds.
     */
    protected long adjustDelay(final long delayMillis, final boolean isAdjustable) {
        // Raises a short delay to 100 ms, so 20 becomes 100 and 250 stays 250. Non-adjustable
        // delays pass through unchanged.
        return isAdjustable ? Math.max(delayMillis, 100) : delayMillis;
    }

    protected void scheduleRefresh(final long delayMillis,
            final boolean adjustable, final boolean cancelLast) {

        if (cancelLast) {
            // The previous cancellation also unregisters this loader, which is added back a few
            // lines below.
            destroy();
        }

        if (delayMillis < 0) {
            throw new IllegalArgumentException("Error delayMillis.");
        }

        if (loaderState.handler == null) {
            // new Handler() binds to the calling thread's looper, so the first scheduling must
            // happen on a looper thread.
            loaderState.handler = new Handler();
        }

        if (loaderState.loaders == null) {
            loaderState.loaders = new HashSet<AsyncLoader<?>>();
        }

        // bind the loader to the loader state, so that destroying the state cancels this loader.
        loaderState.loaders.add(this);

        delayedRefresh = new DelayedRefresh(delayMillis, adjustable);
        // A refresh loads immediately; delayMillis governs only the reschedules that follow each
        // delivered result.
        startTask(false);
    }

    void cancelTasks(final boolean fromDestroy) {
        if (delayedRefresh != null) {
            delayedRefresh.cancelScheduled();
            delayedRefresh = null;
        }

        if (task != null) {
            // A running task is interrupted through cancel(true). A finished one is only dropped.
            if (task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(true);
            }

            task = null;
        }

        // LoaderState.destroy passes false because it clears the set itself; removing here while
        // it iterates would fail.
        if (fromDestroy && loaderState.loaders != null) {
            loaderState.loaders.remove(this);
        }
    }

    protected void startTask(final boolean forceRefresh) {
        task = new LoadTask(forceRefresh);
        taskExecutor.executeTask(task, executor);
    }

    /**
     * Perform the loading in background thread.
     * 
     * @return the loaded data, or null if there is none.
     */
    protected abstract Result loadData() throws LoadException, CacheException, CommonException;

    protected abstract void onLoaded(Result result, boolean forceRefresh);

    protected abstract boolean shouldLoad(boolean forceRefresh);

    protected abstract void onError(LoadError error, boolean forceRefresh);

    private static class HoneycombExecutor implements TaskExecutor {
        @Override
        @TargetApi(11)
        public void executeTask(final AsyncTask<Void, Void, ?> task, Executor executor) {
            if (executor == null) {
                executor = AsyncTask.THREAD_POOL_EXECUTOR;
            }

            // A null executor falls back to the shared AsyncTask thread pool.
            task.executeOnExecutor(executor, (Void) null);
        }
    }

    private static class LegacyExecutor implements TaskExecutor {
        @Override
        public void executeTask(final AsyncTask<Void, Void, ?> task, final Executor executor) {
            task.execute((Void) null);
        }
    }

    private class DelayedRefresh implements Runnable {

        private final long delayMillis;

        private final boolean useAdjustedDelay;

        private DelayedRefresh(final long delayMillis,
                final boolean useAdjustedDelay) {
            this.delayMillis = delayMillis;
            this.useAdjustedDelay = useAdjustedDelay;
        }

        private void reschedule(final boolean fromDestroy) {
            if (loaderState.handler != null) {
                // Here fromDestroy is the adjustable flag; true sets a minimum delay of 100 ms.
                final long delay = adjustDelay(delayMillis, fromDestroy);
                loaderState.handler.postDelayed(this, delay);
            }
        }

        private void cancelScheduled() {
            if (loaderState.handler != null) {
                loaderState.handler.removeCallbacks(this);
            }
        }

        @Override
        public void run() {
            // A stale instance, replaced or cancelled since posting, stops itself instead of
            // loading.
            if (!loaderState.destroyed && delayedRefresh == this) {
                // The refresh flag is named immediately in refresh. When it is false and the state
                // is active, the load is skipped and the run is retried at least 100 ms later.
                if (!useAdjustedDelay && loaderState.active) {
                    reschedule(true);
                } else {
                    startTask(true);
                }
            } else {
                cancelScheduled();
            }
        }
    }

    /**
     * Task that loads data in the background, and delivers the result.
     * <p/>
     * Here performs the data loading in the background thread, and passes the result back to UI thread.
     */
    private class LoadTask extends AsyncTask<Void, Void, LoadResult<Result>> {

        private boolean forceRefresh;

        private LoadTask(final boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
        }

        @Override
        protected void onPreExecute() {
            // destroy cancels this task before doInBackground, so neither loading nor delivery
            // happens.
            if (loaderState.destroyed || !shouldLoad(forceRefresh)) {
                destroy();
            }
        }

        @Override
        protected LoadResult<Result> doInBackground(final Void... params) {
            return doLoad(params);
        }

        @Override
        protected void onPostExecute(final LoadResult<Result> result) {
            deliverResult(result);
        }

        protected LoadResult<Result> doLoad(final Void... params) {
            LoadResult<Result> result;

            try {
                final Result data = loadData();
                // Null or invalid data is reported the same way as a cache failure.
                if (data != null && isResultValid(data)) {
                    result = new LoadResult<Result>(data);
                } else {
                    // Any other exception type is not caught and propagates out of the background
                    // work.
                    result = new LoadResult<Result>(LoadError.DATA_NOT_FOUND);
                }

            } catch (final CacheException e) {
                result = new LoadResult<Result>(LoadError.DATA_NOT_FOUND);
            } catch (final LoadException e) {
                result = new LoadResult<Result>(LoadError.CONNECTION_ERROR);
            } catch (final CommonException e) {
                result = new LoadResult<Result>(LoadError.DATA_PARSE_ERROR);
            }

            return result;
        }

        protected void deliverResult(final LoadResult<Result> result) {

            if (!loaderState.destroyed) {

                if (result.data != null) {
                    onLoaded(result.data, forceRefresh);
                } else {
                    onError(result.error, forceRefresh);
                }

                if (delayedRefresh != null) {
                    // Returning here keeps the loader registered. Every other outcome destroys it,
                    // ending the refresh cycle.
                    if (shouldRefreshAfter(result.data, result.error)) {
                        delayedRefresh.reschedule(false);
                        return;
                    }
                }
            }

            destroy();
        }
    }
}
