package com.garlavo.job;

/**
 * Exception that is thrown when a {@link Job} is given to a {@link JobExecutor} that has been shut down, or if the
 * job was interrupted during its awaiting.
 * 
 */

public final class JobCanceledException extends Exception {

    /**
     * The message names only the job's class, for example "class com.example.MyJob has been
     * canceled."
     */
    public JobCanceledException(final Job job) {
        super(describeCanceledJob(job));
    }

    public JobCanceledException(final Job job,
            final InterruptedException e) {
        super(describeCanceledJob(job), e);
    }

    private static String describeCanceledJob(final Job job) {
        return job.getClass() + " has been canceled.";
    }
}
