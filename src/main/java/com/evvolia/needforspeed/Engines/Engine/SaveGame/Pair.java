/*
 * Both fields are exposed, so a Gson configured for exposed fields writes key and value. The key
 * has no setter and stays as constructed, while setValue replaces the stored value in place.
 */
package com.evvolia.needforspeed.Engines.Engine.SaveGame;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One saved value under a key (see SaveGameFile); each value type has its subclass.
 */
public abstract class Pair<T> implements Serializable {

    @Expose
    private String key;
    @Expose
    private T value;

    protected Pair(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
