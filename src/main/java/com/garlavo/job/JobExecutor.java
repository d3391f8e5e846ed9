package com.garlavo.job;

import com.garlavo.job.Job.AsyncJob;
import com.garlavo.job.Job.SyncJob;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import lombok.SneakyThrows;

/**
 * Runs jobs either on a lazily created cached thread pool or through a JobDispatcher. After
 * shutdown it rejects every new submit and await with JobCanceledException.
 */
public final class JobExecutor {

    private ExecutorService executor;

    private final JobDispatcher dispatcher;

    private final Set<Thread> executingThreads = Collections.newSetFromMap(new ConcurrentHashMap<Thread, Boolean>());

    private boolean acceptable = true;

    public JobExecutor(final JobDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Prepares the job and runs it on the executor's thread pool, and returns the input job for convenience.
     * 
     * @param job
     *            the job to run.
     * 
     * @see #await(Job)
     */
    public <T extends AsyncJob> T submit(final T job) {
        prepareJob(job);
        // Preparing happens before submission, so the latch already exists when the worker thread
        // or the caller awaits it.
        getExecutor().submit(new JobRunnable<T>(this, job));

        return job;
    }

    /**
     * Starts the job through the dispatcher and blocks the calling thread until it has finished.
     * 
     * @param job
     *            the job to run.
     * 
     * @see #await(Job)
     */
    public <T extends SyncJob> T execute(final T job) {
        prepareJob(job);

        // The job starts on the dispatcher's thread while this thread blocks in await. Calling
        // this from the dispatcher's own thread would block the start message behind the wait.
        final Thread current = Thread.currentThread();
        executingThreads.add(current);
        try {
            runSyncJob(this, job, dispatcher);
        } finally {
            executingThreads.remove(current);
        }

        return job;
    }

    /**
     * Starts the job on the calling thread and blocks until it has finished.
     * 
     * @param job
     *            the job to run.
     */
    public <T extends AsyncJob> T runInline(final T job) {
        prepareJob(job);

        runAsyncJob(this, job);

        return job;
    }

    /**
     * Blocks the calling thread until the job has finished.
     * 
     * @param job
     *            the job to wait for.
     */
    @SneakyThrows
    public <T extends Job> T await(final T job) {
        checkAccepting(job);

        try {
            job.awaitFinish();
        } catch (final InterruptedException e) {
            throw new JobCanceledException(job, e);
        }

        return job;
    }

    /**
     * Stops accepting jobs, drops pending start messages and interrupts the running jobs of this executor.
     */
    public void shutdown() {
        acceptable = false;

        // Only pending start messages are dropped. Cancel and delivering messages still reach the
        // jobs.
        dispatcher.cancelMessages(JobDispatcher.MSG_START);

        // Callers blocked in execute are interrupted, so they leave await with a
        // JobCanceledException even when their start message was dropped.
        for (final Thread thread : executingThreads) {
            thread.interrupt();
        }

        if (executor != null) {
            // shutdownNow interrupts worker threads. A worker blocked in await then gets a
            // JobCanceledException, which JobRunnable ignores.
            executor.shutdownNow();
        }
    }

    /**
     * The pool is created on first use, so an executor used only for execute or runInline starts
     * no threads.
     */
    private ExecutorService getExecutor() {
        ExecutorService executor = this.executor;
        if (executor == null) {
            executor = Executors.newCachedThreadPool(new NamedThreadFactory());
            this.executor = executor;
        }

        return executor;
    }

    private void prepareJob(final Job job) {
        checkAccepting(job);
        job.prepare();
    }

    @SneakyThrows
    private void checkAccepting(final Job job) {
        if (!acceptable) {
            throw new JobCanceledException(job);
        }
    }

    static void runSyncJob(final JobExecutor executor, final SyncJob job,
            final JobDispatcher dispatcher) {
        try {
            dispatcher.postMessage(JobDispatcher.MSG_START, job);
            executor.await(job);
        } catch (final Throwable t) {
            // Any failure, including cancellation while waiting, makes the dispatcher call
            // onCanceled before the exception is rethrown.
            dispatcher.postMessage(JobDispatcher.MSG_CANCEL, job);
            throw t;
        }
        // Success is reported through the dispatcher, so onStarted runs on the dispatcher's thread
        // rather than the caller's.
        dispatcher.postMessage(JobDispatcher.MSG_DELIVERING, job);
    }

    @SneakyThrows
    static void runAsyncJob(final JobExecutor executor, final AsyncJob job) {
        try {
            try {
                job.start();
            } catch (final Exception e) {
                // an interruption escaping start() cancels the job
                if (!(e instanceof InterruptedException)) {
                    throw e;
                }
                throw new JobCanceledException(job, (InterruptedException) e);
            }
            executor.await(job);
        } catch (final Throwable t) {
            // The job's onCanceled hook runs on the failing thread for any throwable, then the
            // throwable propagates unchanged.
            job.notifyCanceled();
            throw t;
        }

        // This is reached only after finish has released the latch, so onStarted always follows
        // completion.
        job.notifyStarted();
    }

    private static final class NamedThreadFactory implements ThreadFactory {

        private final ThreadFactory delegate;

        {
            delegate = Executors.defaultThreadFactory();
        }

        NamedThreadFactory() {
        }

        @Override
        public Thread newThread(final Runnable r) {
            final Thread thread = delegate.newThread(r);
            // Adds a prefix to the default pool thread name.
            thread.setName("[JOB] " + thread.getName());
            return thread;
        }
    }

    private static final class JobRunnable<T extends AsyncJob> implements
            Runnable {

        private final JobExecutor executor;

        private final T job;

        JobRunnable(final JobExecutor executor, final T job) {
            this.executor = executor;
            this.job = job;
        }

        @Override
        public void run() {
            try {
                runAsyncJob(executor, job);
            } catch (final Exception e) {
                // a canceled job ends quietly
                if (!(e instanceof JobCanceledException)) {
                    throw e;
                }
            }
        }

    }
}
