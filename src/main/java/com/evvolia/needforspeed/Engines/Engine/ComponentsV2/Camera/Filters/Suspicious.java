/*
 * Defines a colour filter preset that hands ColorFilter its serialized name and a fixed array of
 * twelve coefficients.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters;

/** Colour preset: A washed-out greenish sepia.
 * */
public class Suspicious extends ColorFilter {
    public static final String SERIALIZED_NAME = "Suspicious";

    public Suspicious() { super(SERIALIZED_NAME, new float[]{0.35f, 0.5f, 0.1f, 0, 0.3f, 0.55f, 0.1f, 0.03f, 0.2f, 0.4f, 0.1f, 0}); }
}
