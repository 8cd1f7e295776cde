/*
 * Colour preset that raises red to 1.2 and green to 1.15, subtracts small amounts of the other
 * channels, and lifts the red and green offsets.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters;

/** Colour preset: Warm, bright and saturated.
 * */
public class Happy extends ColorFilter {
    /**
     * Must match the name deserialize compares against, or saved instances load as null.
     */
    public static final String SERIALIZED_NAME = "Happy";

    public Happy() { super(SERIALIZED_NAME, new float[]{1.2f, -0.1f, 0, 0.05f, -0.05f, 1.15f, -0.05f, 0.04f, 0, -0.1f, 1f, 0}); }
}
