package com.evvolia.needforspeed.Engines.Engine.SaveGame;

import com.evvolia.needforspeed.Engines.Engine.Vector.Vector2;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One saved Vector2 under a key (see SaveGameFile).
 */
public class Vector2Pair implements Serializable {

    @Expose
    private String key;
    @Expose
    private Vector2 value;

    public Vector2Pair(String key, Vector2 value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Vector2 getValue() {
        return value;
    }

    public void setValue(Vector2 value) {
        this.value = value;
    }
}
