package com.garlavo.common.image;

/**
 * Provides a thread for performing image fetch operations.
 */
final class FetcherThread extends Thread {
    private final RequestQueue queue;
    private final ImageLoadTask loader;

    private volatile boolean running = true;

    /**
     * Creates a fetcher thread that will process requests from the
     * queue using the given loader.
     *
     * @param queue main queue.
     * @param loader the loader of fetching requests.
     */
    FetcherThread(RequestQueue queue, ImageLoadTask loader) {
        super("Image Fetcher");

        this.queue = queue;
        this.loader = loader;
        // The priority is one below normal so that fetching yields to the UI thread.
        setPriority(NORM_PRIORITY - 1);
    }

    /**
     * Stops this thread by clearing the running flag and interrupting it.
     */
    void quit() {
        // The flag is cleared before the interrupt, so a thread that is between requests also
        // stops after its current load.
        running = false;
        if (!isInterrupted()) interruptSafely();
    }

    void interruptSafely() {
        try {
            interrupt();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        final RequestQueue queue = this.queue;

        while (running) {
            ImageRequest request = null;
            try {
                try {
                    request = queue.take();
                } catch (InterruptedException e) {
                    // Interrupted: quit the thread.
                    return;
                }

                try {
                    // Throwable is caught so that an Error raised by one request does not end the
                    // whole fetcher thread.
                    loader.load(request);
                } catch (Throwable t) {
                    // Failures of a single request are ignored.
                }
            } finally {
                // Always recycle the request.
                if (request != null) request.recycle();
            }
        }
    }
}
