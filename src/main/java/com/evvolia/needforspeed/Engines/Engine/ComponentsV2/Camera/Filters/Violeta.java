/*
 * Colour preset that raises blue to 1.1 with the largest offset, 0.05, cuts green to 0.8, and
 * keeps red near unchanged.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters;

/** Colour preset: A violet tint.
 * */
public class Violeta extends ColorFilter {
    /**
     * Must match the name deserialize compares against, or saved instances load as null.
     */
    public static final String SERIALIZED_NAME = "Violeta";

    public Violeta() { super(SERIALIZED_NAME, new float[]{0.95f, 0.05f, 0.1f, 0.03f, 0, 0.8f, 0.05f, 0, 0.1f, 0.05f, 1.1f, 0.05f}); }
}
