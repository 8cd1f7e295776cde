/*
 * Colour preset that raises green to 1.1 and red to 1.05, lowers blue to 0.95, and adds small
 * offsets of 0.02 to 0.03.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters;

/** Colour preset: A soft spring tint.
 * */
public class Flora extends ColorFilter {
    /**
     * Must match the name deserialize compares against, or saved instances load as null.
     */
    public static final String SERIALIZED_NAME = "Flora";

    public Flora() { super(SERIALIZED_NAME, new float[]{1.05f, 0.05f, 0, 0.02f, 0, 1.1f, 0, 0.02f, 0.05f, 0, 0.95f, 0.03f}); }
}
