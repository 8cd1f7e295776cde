/*
 * Binds a Quaternion value to a string key by passing both to the Pair base constructor.
 */
package com.evvolia.needforspeed.Engines.Engine.SaveGame;

import com.evvolia.needforspeed.Engines.Engine.Quaternion.Quaternion;

/**
 * One saved Quaternion under a key.
 */
public class QuaternionPair extends Pair<Quaternion> {

    public QuaternionPair(String key, Quaternion value) {
        super(key, value);
    }
}
