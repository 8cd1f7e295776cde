/*
 * Static random helpers over ThreadLocalRandom, so each thread draws from its own generator.
 */
package com.evvolia.needforspeed.Engines.Utils.Mathematicals;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Random numbers, safe from any thread.
 */
public class RandomF {

    /**
     * Any int value.
     */
    public static int anyInt() {
        return ThreadLocalRandom.current().nextInt();
    }

    /**
     * A random int in [min, max], both included.
     */
    public static int intRange(int min, int max) {
        // Widened to long so max + 1 cannot overflow at Integer.MAX_VALUE; a min above max throws.
        return (int) ThreadLocalRandom.current().nextLong(min, (long) max + 1);
    }
}
