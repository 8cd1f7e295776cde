/*
 * Colour preset that darkens every channel: red most, to 0.4, then green to 0.6, and blue least,
 * to 0.8, with a tiny blue offset.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters;

/** Colour preset: A dark blue-green night.
 * */
public class NightForest extends ColorFilter {
    /**
     * Must match the name deserialize compares against, or saved instances load as null.
     */
    public static final String SERIALIZED_NAME = "NightForest";

    public NightForest() { super(SERIALIZED_NAME, new float[]{0.4f, 0.1f, 0, 0, 0.05f, 0.6f, 0.1f, 0, 0.05f, 0.15f, 0.8f, 0.02f}); }
}
