package com.garlavo.job;

import java.util.concurrent.CountDownLatch;

/**
 * A unit of work that threads can wait for through a one-shot latch. Each job can be prepared only
 * once, and prepare must come before awaitFinish or finish.
 */
public abstract class Job {

    public enum JobState {
        FINISHED, WAITING
    }

    private volatile CountDownLatch preparedLatch;

    private boolean started;

    /**
     * The executor never reads this value; it is only held for callers through getState and
     * setState.
     */
    private volatile int state = -2;

    Job() {
    }

    /**
     * Prepares the job so that it can be awaited and finished.
     */
    final void prepare() {
        // A second prepare would replace the latch and strand threads already waiting on the old
        // one, so it is rejected.
        if (preparedLatch != null) {
            throw new IllegalStateException(
                    "Cannot prepare job: the job has already been prepared.");
        }

        preparedLatch = new CountDownLatch(1);
    }

    /**
     * Blocks until {@link #finish()} has been called for this job.
     * 
     * @throws InterruptedException
     *             if the waiting thread is interrupted.
     */
    final void awaitFinish() throws InterruptedException {
        // The latch is read once into a local so the null check and the await use the same
        // instance.
        final CountDownLatch finishLatch = preparedLatch;
        if (finishLatch == null) {
            throw new IllegalStateException(
                    "Cannot await job: the job has not been prepared.");
        }

        finishLatch.await();
    }

    /**
     * Marks the job as started and runs its work, finishing it right away if the work returns
     * FINISHED.
     */
    final void start() {
        // started controls whether notifyStarted and notifyCanceled call their hooks. A job never
        // passed to start gets no callbacks.
        started = true;

        if (doWork() == JobState.FINISHED) {
            finish();
        }
    }

    /**
     * Calls {@link #onStarted()} if the job has been started.
     */
    final void notifyStarted() {
        if (started) {
            onStarted();
        }
    }

    /**
     * Calls {@link #onCanceled()} if the job has been started.
     */
    final void notifyCanceled() {
        if (started) {
            onCanceled();
        }
    }

    /**
     * Runs the job's work.
     * @return FINISHED when done, WAITING when the job calls finish() later itself
     */
    protected abstract JobState doWork();

    public int getState() {
        return state;
    }

    public void setState(final int state) {
        this.state = state;
    }

    /**
     * Releases every thread waiting for this job. The job must have been prepared.
     */
    public final void finish() {
        final CountDownLatch finishLatch = preparedLatch;
        if (finishLatch == null) {
            throw new IllegalStateException(
                    "Cannot finish job: the job has not been prepared.");
        }

        // Counting down an already released latch does nothing, so repeated calls are harmless.
        finishLatch.countDown();
    }

    /**
     * Called after a started job has finished. Does nothing by default.
     */
    protected void onStarted() {
    };

    /**
     * Called when a started job fails or is canceled. Does nothing by default.
     */
    protected void onCanceled() {
    };

    public static abstract class AsyncJob extends Job {

        public AsyncJob() {
        }
    }

    public static abstract class SyncJob extends Job {

        public SyncJob() {
        }
    }
}
