/*
 * A reusable latch: threads block in safeAwait until countDown has been called the initial number
 * of times, and reset rearms it, all under the object's monitor.
 */
package com.evvolia.needforspeed.Engines.Utils;

/**
 * A count-down latch that can be reset to its first count and reused, e.g. once per frame.
 */
public class ResettableCountDownLatch {
    private final int initialCount;
    private int count;

    public ResettableCountDownLatch(int count) {
        this.initialCount = count;
        this.count = count;
    }

    public synchronized void countDown() {
        // The positive check stops extra calls from going below zero, and waiters are woken only
        // on the step to zero.
        if (count > 0 && --count == 0) notifyAll();
    }

    /**
     * Waits until the count reaches zero. An interrupt ends the wait early and keeps the
     * thread's interrupt flag set.
     */
    public synchronized void safeAwait() {
        while (count > 0) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Sets the count back to its first value.
     */
    public synchronized void reset() {
        count = initialCount;
    }
}
