package com.garlavo.common.image;

/**
 * The ticket used to load images.
 */
public final class LoadTicket {

    /**
     * The given ticket is invalid, shouldn't load it.
     */
    public static final int INVALID = 0;
    /**
     * The given ticket is valid, load it if should.
     */
    public static final int NORMAL = 1;
    /**
     * The given ticket is valid, load it as soon.
     */
    public static final int URGENT = 2;
    /**
     * The given ticket is invalid, load it later.
     */
    public static final int RETRY = 3;

    /**
     * Synchronous tickets go straight to URGENT and never wake the fetchers from start, finish or
     * retry.
     */
    private final boolean synchronous;

    private byte state;
    private boolean paused;

    public LoadTicket() {
        this(false);
    }

    public LoadTicket(boolean synchronous) {
        this.synchronous = synchronous;
        this.state = INVALID;
    }

    /**
     * Start loading.
     */
    public LoadTicket start() {
        // Only URGENT and NORMAL let loading proceed; a new ticket stays INVALID until this is
        // called.
        this.state = (byte) (synchronous ? URGENT : NORMAL);
        return this;
    }

    /**
     * Finish loading.
     */
    public LoadTicket finish() {
        this.state = URGENT;

        if (!synchronous) {
            // Waking every fetcher lets queued requests waiting on this ticket see the new URGENT
            // state.
            ImageFetcher.resumeAll();
        }

        return this;
    }

    /**
     * Retry loading later.
     */
    public LoadTicket retry() {
        byte previousState = this.state;
        this.state = RETRY;

        // Fetchers are woken only when leaving NORMAL, since only then could waiting requests now
        // act on the change.
        if (!synchronous && previousState == NORMAL) {
            ImageFetcher.resumeAll();
        }

        return this;
    }

    /**
     * Mark as loading.
     */
    public LoadTicket markLoading() {
        this.state = URGENT;
        return this;
    }

    /**
     * Mark as ready to load.
     */
    public LoadTicket markReady() {
        this.state = (byte) (synchronous ? URGENT : NORMAL);
        return this;
    }

    /**
     * Restart the loading immediately.
     */
    public LoadTicket resumeLoad() {
        this.paused = false;
        // Wakes fetchers only when the ticket is URGENT or RETRY; a NORMAL or INVALID ticket has
        // nothing new to run.
        if (!synchronous && this.state > NORMAL) {
            ImageFetcher.resumeAll();
        }

        return this;
    }

    /**
     * Pause the loading immediately.
     */
    public LoadTicket pauseLoad() {
        this.paused = true;
        return this;
    }

    /**
     * Cancel the loading immediately.
     */
    public LoadTicket cancel() {
        this.state = INVALID;
        // Sets INVALID first so any worker reading the state sees the cancel before queued
        // requests are removed.
        ImageFetcher.cancelTicketAll(this);

        return this;
    }

    /**
     * Called to test if this ticket accepts the given request.
     */
    protected boolean accepts(ImageRequest request) {
        // Accepts every request; subclasses override it to filter.
        return true;
    }

    /**
     * Gets the state of this ticket.
     */
    int getState() {
        byte localState = this.state;
        // A paused live ticket reports NORMAL, downgrading URGENT or RETRY, while INVALID is
        // reported unchanged.
        return paused && localState != INVALID ? NORMAL : localState;
    }
}
