/*
 * A preset ShaderFilter for the FSQPos/contrast shader; its default strength of 1.2 starts a
 * little above the unchanged value of 1.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters;

/** Contrast around mid grey by strength (1 = unchanged).
 * */
public class Contrast extends ShaderFilter {
    /**
     * Must match the name deserialize compares against, or saved instances load as null.
     */
    public static final String SERIALIZED_NAME = "Contrast";

    public Contrast() { super(SERIALIZED_NAME, "FSQPos/contrast", 1.2f); }
}
