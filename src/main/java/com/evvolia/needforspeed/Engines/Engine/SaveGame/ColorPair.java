/*
 * Fixes Pair's value type to ColorINT, so a colour can be stored with its key.
 */
package com.evvolia.needforspeed.Engines.Engine.SaveGame;

import com.evvolia.needforspeed.Engines.Engine.Color.ColorINT;

/**
 * One saved colour under a key.
 */
public class ColorPair extends Pair<ColorINT> {

    public ColorPair(String key, ColorINT value) {
        super(key, value);
    }
}
