package com.evvolia.needforspeed.Engines.Engine.SaveGame;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One saved int under a key (see SaveGameFile).
 */
public class IntPair implements Serializable {

    @Expose
    private String key;
    @Expose
    private int value;

    public IntPair(String key, int value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
