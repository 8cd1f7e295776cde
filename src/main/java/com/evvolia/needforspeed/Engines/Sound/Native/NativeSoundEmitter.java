/*
 * Static no-op hooks, update and lostContext, keep sound emitters in the engine loop's per-frame
 * and lost-context calls.
 */
package com.evvolia.needforspeed.Engines.Sound.Native;

/**
 * The sound emitters of the engine. No code in the game makes any, so there is nothing to update
 * or release.
 */
public class NativeSoundEmitter {

    /**
     * Once a frame on the engine thread.
     */
    public static void update() {
    }

    public static void lostContext() {
    }
}
