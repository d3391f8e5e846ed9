package com.garlavo.media.core;

/**
 * A worker thread whose run loop checks isRunning(); stopAndWait() ends the loop and joins it.
 */
public class ThreadEx extends Thread {
    private volatile boolean mRunning = false;

    @Override
    public synchronized void start() {
        mRunning = true;
        super.start();
    }

    public boolean isRunning() {
        return mRunning;
    }

    public void stopAndWait() {
        mRunning = false;
        // A thread that joins itself would wait forever, so from the worker this only clears the
        // flag.
        if (Thread.currentThread() == this) {
            return;
        }
        try {
            join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller; the worker may still be running when
            // this returns.
            Thread.currentThread().interrupt();
        }
    }
}
