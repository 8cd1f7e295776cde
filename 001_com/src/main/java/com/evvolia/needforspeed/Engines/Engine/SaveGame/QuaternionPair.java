package com.evvolia.needforspeed.Engines.Engine.SaveGame;

import com.evvolia.needforspeed.Engines.Engine.Quaternion.Quaternion;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One saved Quaternion under a key (see SaveGameFile).
 */
public class QuaternionPair implements Serializable {

    @Expose
    private String key;
    @Expose
    private Quaternion value;

    public QuaternionPair(String key, Quaternion value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Quaternion getValue() {
        return value;
    }

    public void setValue(Quaternion value) {
        this.value = value;
    }
}
