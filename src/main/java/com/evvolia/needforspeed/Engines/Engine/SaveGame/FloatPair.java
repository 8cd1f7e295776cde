/*
 * Fixes Pair's value type to Float under a key.
 */
package com.evvolia.needforspeed.Engines.Engine.SaveGame;

/**
 * One saved float under a key.
 */
public class FloatPair extends Pair<Float> {

    public FloatPair(String key, Float value) {
        super(key, value);
    }
}
