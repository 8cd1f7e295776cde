/*
 * Binds a Vector2 value to a string key by handing both to the Pair constructor.
 */
package com.evvolia.needforspeed.Engines.Engine.SaveGame;

import com.evvolia.needforspeed.Engines.Engine.Vector.Vector2;

/**
 * One saved Vector2 under a key.
 */
public class Vector2Pair extends Pair<Vector2> {

    public Vector2Pair(String key, Vector2 value) {
        super(key, value);
    }
}
