/*
 * Colour preset that lifts red to 1.1 with a 0.05 offset, lowers green to 0.9, and keeps blue near
 * unchanged at 0.95.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters;

/** Colour preset: A pink tint.
 * */
public class Rose extends ColorFilter {
    /**
     * Must match the name deserialize compares against, or saved instances load as null.
     */
    public static final String SERIALIZED_NAME = "Rose";

    public Rose() { super(SERIALIZED_NAME, new float[]{1.1f, 0.1f, 0.05f, 0.05f, 0, 0.9f, 0.05f, 0, 0.05f, 0.05f, 0.95f, 0.03f}); }
}
