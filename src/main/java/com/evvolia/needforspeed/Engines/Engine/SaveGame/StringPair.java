/*
 * Binds a String value to a key through the Pair base constructor.
 */
package com.evvolia.needforspeed.Engines.Engine.SaveGame;

/**
 * One saved string under a key.
 */
public class StringPair extends Pair<String> {

    public StringPair(String key, String value) {
        super(key, value);
    }
}
