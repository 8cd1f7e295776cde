/*
 * Fixes Pair's value type to Integer under a key.
 */
package com.evvolia.needforspeed.Engines.Engine.SaveGame;

/**
 * One saved int under a key.
 */
public class IntPair extends Pair<Integer> {

    public IntPair(String key, Integer value) {
        super(key, value);
    }
}
