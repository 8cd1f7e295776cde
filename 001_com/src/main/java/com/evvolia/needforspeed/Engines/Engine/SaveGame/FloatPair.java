package com.evvolia.needforspeed.Engines.Engine.SaveGame;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One saved float under a key (see SaveGameFile).
 */
public class FloatPair implements Serializable {

    @Expose
    private String key;
    @Expose
    private float value;

    public FloatPair(String key, float value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
