/*
 * Colour preset with no offsets: green is scaled to 1.2, blue to 1.1 plus a fifth of green, and
 * red drops to 0.9.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters;

/** Colour preset: Vivid greens and blues.
 * */
public class Pikmin extends ColorFilter {
    /**
     * Must match the name deserialize compares against, or saved instances load as null.
     */
    public static final String SERIALIZED_NAME = "Pikmin";

    public Pikmin() { super(SERIALIZED_NAME, new float[]{0.9f, 0.2f, 0, 0, 0, 1.2f, 0, 0, 0, 0.2f, 1.1f, 0}); }
}
