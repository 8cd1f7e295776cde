/*
 * Holds a named x, y pair in one Vector2 that setValue overwrites in place, and lazily builds one
 * JAVARuntime.Axis wrapper that every later toJAVARuntime call returns.
 */
package com.evvolia.needforspeed.Engines.Input.VOS;

import com.evvolia.needforspeed.Engines.Engine.Vector.Vector2;

/**
 * A named two-dimensional input value, e.g. written by a slide area and read by scripts.
 */
public class Axis {

    private final String name;
    private final Vector2 value = new Vector2();
    private JAVARuntime.Axis run;

    public Axis(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The live value.
     */
    public Vector2 getValue() {
        // The same object setValue writes, so a caller keeping it sees later values, and a caller
        // changing it changes the axis.
        return value;
    }

    public void setValue(float x, float y) {
        value.x = x;
        value.y = y;
    }

    public JAVARuntime.Axis toJAVARuntime() {
        if (run == null)
            run = new JAVARuntime.Axis(this);
        return run;
    }
}
