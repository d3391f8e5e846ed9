/*
 * Holds pending image requests as a singly linked list through poolNext, sorted by startTime and
 * guarded by this object's monitor. enqueue inserts in order and wakes one waiter, and take blocks
 * in wait() until pollReady finds a request to hand out. The LoadTicket state decides each
 * request's fate: requests with no ticket leave at once, state 0 ones are recycled, and state 3 or
 * state 2 tickets may release a later request of the same ticket that the ticket accepts.
 * removeByTag and clear recycle every request they remove.
 */
package com.garlavo.common.image;

class RequestQueue {

    private ImageRequest head;
    private ImageRequest tail;

    /**
     * Removes and returns the next ready request.
     * Blocks if no ready request is available.
     */
    ImageRequest take() throws InterruptedException {
        // The loop polls again after each wakeup because a notify does not guarantee a ready
        // request; wait() releases the monitor, and an interrupt propagates to the caller.
        for (;;) {
            synchronized (this) {
                final ImageRequest r = pollReady();
                if (r != null) {
                    return r;
                }
                wait();
            }
        }
    }

    /**
     * Adds a request into the queue. The queue orders requests according to their
     * start time, so that requests with a smaller start time will execute
     * before those with a larger one.
     */
    void enqueue(ImageRequest r) {
        synchronized (this) {
            ImageRequest pre = null;
            ImageRequest cur = head;

            final ImageRequest tail = this.tail;
            if (cur == null) {
                this.tail = r;
                head = r;
                r.poolNext = null;
            } else if (tail.startTime > r.startTime) {
                final long seq = r.startTime;
                ImageRequest next;
                while (true) {
                    // r goes before the first strictly larger startTime, so equal times keep
                    // arrival order; with times 1,3,5, inserting 2 stops at 3 with cur 1 and links
                    // 1,2,3, while inserting 0 stops at the head with cur null, so r becomes the
                    // head.
                    if (cur.startTime > seq) {
                        next = cur;
                        cur = pre;
                        break;
                    }
                    next = cur.poolNext;
                    if (next == null) {
                        break;
                    }
                    pre = cur;
                    cur = next;
                }
                r.poolNext = next;
                if (cur == null) {
                    head = r;
                } else {
                    cur.poolNext = r;
                }
                if (next == null) {
                    this.tail = r;
                }
            } else {
                // Fast path when appending a larger start time
                this.tail = r;
                // Fast path: a startTime equal to or larger than the tail's is appended.
                tail.poolNext = r;
                r.poolNext = null;
            }
            // One waiting take() is woken per enqueued request.
            notify();
        }
    }

    void removeByTag(LoadTicket tag) {
        synchronized (this) {
            ImageRequest head = this.head;
            if (head == null) {
                return;
            }

            ImageRequest r = head;
            ImageRequest cur;
            ImageRequest pre = null;
            do {
                cur = r.poolNext;
                // Tickets are compared by identity.
                if (r.ticket == tag) {
                    if (pre == null) {
                        head = cur;
                    } else {
                        pre.poolNext = cur;
                    }

                    r.poolNext = null;
                    r.recycle();
                } else {
                    pre = r;
                }
                r = cur;
            } while (r != null);

            this.head = head;
            // pre ends as the last kept request, or null when all were removed, which keeps tail
            // correct.
            tail = pre;
        }
    }

    /**
     * Clear the queue.
     */
    void clear() {
        synchronized (this) {
            for (ImageRequest cur = head; cur != null;) {
                final ImageRequest temp = cur.poolNext;
                cur.recycle();
                cur = temp;
            }
            tail = null;
            head = null;
        }
    }

    /**
     * Wakes one blocked take() so it rescans the list without a new request being added.
     */
    void wakeWaiters() {
        synchronized (this) {
            notify();
        }
    }

    /**
     * Removes and returns the next request to run; callers hold the lock.
     */
    private ImageRequest pollReady() {
        ImageRequest cur = head;
        if (cur == null) {
            return null;
        }

        ImageRequest pre = null;
        ImageRequest best = null;
        ImageRequest preBest = null;

        do {
            final LoadTicket ticket = cur.ticket;
            // The first request without a ticket is returned as soon as the scan reaches it.
            if (ticket == null) {
                return unlink(pre, cur);
            }
            final int state = ticket.getState();
            switch (state) {
                // State 0: the request is unlinked and recycled; pre stays put because cur was
                // removed.
                case 0: {
                    // Unlink and recycle the request.
                    ImageRequest next = cur.poolNext;
                    if (pre == null) {
                        head = next;
                    } else {
                        pre.poolNext = next;
                    }
                    if (next == null) {
                        tail = pre;
                    }

                    cur.poolNext = null;
                    cur.recycle();
                    cur = next;
                    break;
                }

                // The first state 3 request ends the scan.
                case 3:
                    return findMatching(pre, cur, ticket);

                default: {
                    // Remember the first request of a ticket in state 2.
                    if (state == 2 && (best == null || best.ticket != ticket)) {
                        best = cur;
                        preBest = pre;
                    }
                    ImageRequest next = cur.poolNext;
                    pre = cur;
                    cur = next;
                    break;
                }
            }
        } while (cur != null);

        // With nothing eligible this returns null and take() waits.
        return best != null ? findMatching(preBest, best, best.ticket) : null;
    }

    private ImageRequest findMatching(ImageRequest pre, ImageRequest downLink, LoadTicket equal) {
        ImageRequest cur = downLink;
        ImageRequest curPre = pre;
        while (true) {
            final LoadTicket ticket = cur.ticket;
            // Searches from downLink itself to the tail for the first request of the same ticket
            // that the ticket accepts; if none matches, downLink itself is returned.
            if (ticket == equal && ticket.accepts(cur)) {
                return unlink(curPre, cur);
            }
            final ImageRequest next = cur.poolNext;
            if (next == null) {
                break;
            }
            curPre = cur;
            cur = next;
        }
        return unlink(pre, downLink);
    }

    private ImageRequest unlink(ImageRequest pre, ImageRequest downLink) {
        ImageRequest next = downLink.poolNext;
        if (pre == null) {
            head = next;
        } else {
            pre.poolNext = next;
        }

        // Removing the last node moves tail back to its predecessor.
        if (next == null) {
            tail = pre;
        }
        downLink.poolNext = null;
        return downLink;
    }
}
