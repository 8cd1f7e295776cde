package com.evvolia.needforspeed.Engines.Engine.SaveGame;

import com.evvolia.needforspeed.Engines.Engine.Color.ColorINT;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One saved colour under a key (see SaveGameFile).
 */
public class ColorPair implements Serializable {

    @Expose
    private String key;
    @Expose
    private ColorINT value;

    public ColorPair(String key, ColorINT value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public ColorINT getValue() {
        return value;
    }

    public void setValue(ColorINT value) {
        this.value = value;
    }
}
