/*
 * Runs keyed actions at once or holds them, depending on an integer state, keeping at most one
 * pending runnable per action key. Setting the state to 3 runs all held actions and clears them,
 * setting it to 0 drops them, and any other state leaves them held.
 */
package com.garlavo.engine.ui.state;

import android.util.SparseArray;

public class StateGatedRunner {

    /**
     * Starts at 0. isReady is true below 3 and isInitializing below 2, so states 0 and 1 satisfy
     * both.
     */
    private int state = 0;
    private SparseArray<Runnable> pending;

    public boolean isReady() {
        return state < 3;
    }

    public boolean isInitializing() {
        return state < 2;
    }

    /**
     * Runs at once only when isReady is false, i.e. state 3 or higher, and then also drops any
     * held entry for that key. Below 3 the runnable is stored under its action, replacing an
     * earlier one. A null runnable cancels the held entry. Example: in state 1, runOrDefer(5, a)
     * then runOrDefer(5, b) keeps only b, and runOrDefer(5, null) removes it.
     */
    public void runOrDefer(int action, Runnable runnable) {
        boolean cancel = true;
        if (runnable != null) {
            if (!isReady()) {
                runnable.run();
            } else {
                SparseArray<Runnable> pending = this.pending;
                if (pending == null) {
                    this.pending = pending = new SparseArray<Runnable>();
                }
                pending.put(action, runnable);
                cancel = false;
            }
        }
        if (cancel) {
            SparseArray<Runnable> pending = this.pending;
            if (pending != null) {
                pending.remove(action);
            }
        }
    }

    public void setState(int state) {
        if (this.state != state) {
            this.state = state;
            // Only 0 and 3 reach the clearing below: 0 discards held actions, 3 runs them first.
            // Any other new state returns early and keeps them.
            switch (state) {
                case 0: {
                    break;
                }
                case 3: {
                    final SparseArray<Runnable> pending = this.pending;
                    if (pending != null) {
                        // SparseArray keeps keys sorted, so held actions run in ascending key
                        // order, not in the order they were deferred.
                        for (int i = 0, size = pending.size(); i < size; ++i) {
                            pending.valueAt(i).run();
                        }
                    }
                    break;
                }
                default: {
                    return;
                }
            }

            final SparseArray<Runnable> pending = this.pending;
            if (pending != null) {
                pending.clear();
            }
        }
    }

}
