/*
 * Colour preset that keeps green at 1.05 while cutting red to 0.85 and blue to 0.75, each of them
 * borrowing a little green.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters;

/** Colour preset: A green tint.
 * */
public class Forest extends ColorFilter {
    /**
     * Must match the name deserialize compares against, or saved instances load as null.
     */
    public static final String SERIALIZED_NAME = "Forest";

    public Forest() { super(SERIALIZED_NAME, new float[]{0.85f, 0.1f, 0, 0, 0.05f, 1.05f, 0.05f, 0.02f, 0, 0.1f, 0.75f, 0}); }
}
