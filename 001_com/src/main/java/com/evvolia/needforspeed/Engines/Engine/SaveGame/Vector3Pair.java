package com.evvolia.needforspeed.Engines.Engine.SaveGame;

import com.evvolia.needforspeed.Engines.Engine.Vector.Vector3;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One saved Vector3 under a key (see SaveGameFile).
 */
public class Vector3Pair implements Serializable {

    @Expose
    private String key;
    @Expose
    private Vector3 value;

    public Vector3Pair(String key, Vector3 value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Vector3 getValue() {
        return value;
    }

    public void setValue(Vector3 value) {
        this.value = value;
    }
}
