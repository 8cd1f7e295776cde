/*
 * Binds a Vector3 value to a string key by handing both to the Pair constructor.
 */
package com.evvolia.needforspeed.Engines.Engine.SaveGame;

import com.evvolia.needforspeed.Engines.Engine.Vector.Vector3;

/**
 * One saved Vector3 under a key.
 */
public class Vector3Pair extends Pair<Vector3> {

    public Vector3Pair(String key, Vector3 value) {
        super(key, value);
    }
}
