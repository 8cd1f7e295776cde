package com.evvolia.needforspeed.Engines.Engine.SaveGame;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One saved string under a key (see SaveGameFile).
 */
public class StringPair implements Serializable {

    @Expose
    private String key;
    @Expose
    private String value;

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
