/*
 * Hands out consecutive integers from min through max inclusive, then wraps back to min.
 */
package com.garlavo.media.control.assist;

public class CyclicCounter {

    private final int min;
    private final int max;

    private int current;

    public CyclicCounter() {
        this(0, 0xFFFF);
    }

    public CyclicCounter(int min, int max) {
        if (min >= max) {
            throw new IllegalArgumentException("Illegal min/max value.");
        }
        this.min = min;
        this.max = max;

        this.current = min;
    }

    public int next() {
        final int value = current;
        // With min 0 and max 2, successive calls return 0, 1, 2, 0.
        current = value >= max ? min : value + 1;
        return value;
    }
}
