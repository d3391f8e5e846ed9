/*
 * Routes job lifecycle messages to Job methods: postMessage queues a what code with a job, and
 * dispatchMessage maps MSG_START to start(), MSG_DELIVERING to notifyStarted() and MSG_CANCEL to
 * notifyCanceled(). HandlerJobDispatcher posts these to a Handler on the main looper, so jobs
 * start and are notified on the main thread, and it builds that Handler lazily on the first post.
 */
package com.garlavo.job;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers start, delivering and cancel messages of jobs.
 */
public abstract class JobDispatcher {

    public static final int MSG_START = 1;

    public static final int MSG_DELIVERING = 2;

    public static final int MSG_CANCEL = 3;

    protected abstract void cancelMessages(final int what);

    protected abstract void postMessage(final int what, final Job job);

    /**
     * Returns true when the message was handled; an unknown what code returns false without
     * touching the job.
     */
    protected static boolean dispatchMessage(final int what, final Job job) {
        boolean ret;
        switch (what) {
        case MSG_START:
            try {
                job.start();
                ret = true;
            } catch (final Exception e) {
                // an interruption escaping start() marks the message as not handled
                if (!(e instanceof InterruptedException)) {
                    throw e;
                }
                ret = false;
            }
            break;

        case MSG_DELIVERING:
            job.notifyStarted();
            ret = true;
            break;

        case MSG_CANCEL:
            job.notifyCanceled();
            ret = true;
            break;
        default:
            ret = false;
        }

        return ret;
    }

    public final static class HandlerJobDispatcher extends JobDispatcher
            implements Handler.Callback {

        private Handler handler;

        @Override
        public void postMessage(final int what, final Job job) {
            final Handler handler = getHandler(true);
            handler.sendMessage(handler.obtainMessage(what, job));
        }

        @Override
        public void cancelMessages(final int what) {
            final Handler handler = getHandler(false);
            if (handler != null) {
                handler.removeMessages(what);
            }
        }

        @Override
        public boolean handleMessage(final Message msg) {
            // A message whose obj is not a Job is reported as unhandled.
            if (msg.obj instanceof Job) {
                return dispatchMessage(msg.what, (Job) msg.obj);
            } else {
                return false;
            }
        }

        /**
         * Synchronized so concurrent posts share one Handler; with create false it never builds
         * one, so cancelMessages before any post does nothing.
         */
        private synchronized Handler getHandler(final boolean create) {
            Handler handler = this.handler;
            if (create && handler == null) {
                handler = new Handler(Looper.getMainLooper(), this);
                this.handler = handler;
            }

            return handler;
        }
    }
}
