/*
 * Bounded pool of FetcherThread workers sharing one RequestQueue and one ImageLoadTask. state
 * packs a running or stopped flag into bits 29 and 30 and the worker count into the low 29 bits,
 * so one int read answers both. enqueue starts a new worker per request until maxSize are running.
 * pauseQueue switches to stopped, empties the queue and quits every worker, after which enqueue
 * recycles incoming requests.
 */
package com.garlavo.common.image;

final class ThreadPool {

	private final int maxSize;
	private volatile int state;

	private final RequestQueue queue;
	private final ImageLoadTask taskRunner;

	private final FetcherThread[] workers;

	ThreadPool(int maxSize, ImageLoadTask taskRunner) {
		// The worker count must fit in the 29-bit field below the flag bits.
		if(maxSize > (1<<29)-1) {
			throw new IllegalArgumentException("Too large pool size.");
		}

		this.maxSize = maxSize;
		this.queue = new RequestQueue();
		this.taskRunner = taskRunner;

		this.workers = new FetcherThread[maxSize];
		this.state = combineState(STATE_RUNNING, 0);
	}

	void enqueue(ImageRequest request) {
		FetcherThread worker;

		synchronized (this) {
			if(!isAccepting(this.state)) {
				request.recycle();
				return;
			}

			this.queue.enqueue(request);

			int activeCount = activeCount(this.state);

			if(activeCount >= this.maxSize) {
				return;
			}

			worker = new FetcherThread(queue, taskRunner);
			workers[activeCount] = worker;
			// Incrementing the packed int bumps only the low-bit worker count while it stays under
			// the mask.
			state++;
		}

		// The worker is started outside the lock, so state is rechecked afterwards, and a worker
		// started after pauseQueue ran gets interrupted.
		worker.start();

		// If the state changed previously , stop the worker.
		if(!isAccepting(state) && !worker.isInterrupted()) {
			worker.interruptSafely();
		}
	}

	void resumeQueue() {
		queue.wakeWaiters();
	}

	void cancelTicket(LoadTicket ticket) {
		queue.removeByTag(ticket);
	}

	void pauseQueue() {
		synchronized (this) {
			this.state = combineState(STATE_STOPPED, 0);

			this.queue.clear();

			for(int i = 0; i < workers.length; i++) {
				FetcherThread worker = workers[i];
				// Workers fill slots from index 0 without gaps, so the first null ends the scan.
				if(worker == null) break;

				worker.quit();
				workers[i] = null;
			}
		}
	}

	// The state bits sit above the worker count held in the low 29 bits.
	private static final int STATE_RUNNING  = 1<<29;
	private static final int STATE_STOPPED  = 1<<30;
	private static final int COUNT_MASK     = (1<<29)-1;

	private static int activeCount(int combinedState) {
		return COUNT_MASK & combinedState;
	}

	private static int combineState(int state, int activeCount) {
		return state | activeCount;
	}

	private static boolean isAccepting(int state) {
		// Running is 1<<29 plus a count below 1<<29, always under 1<<30, so this holds exactly
		// while not stopped.
		return state < STATE_STOPPED;
	}

}
