/*
 * A preset ShaderFilter for FSQPos/saturation; its default of 1.3 is above the unchanged value of
 * 1, so colours start out more saturated.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters;

/** Saturation by strength (0 = grey, 1 = unchanged).
 * */
public class Saturation extends ShaderFilter {
    /**
     * Must match the name deserialize compares against, or saved instances load as null.
     */
    public static final String SERIALIZED_NAME = "Saturation";

    public Saturation() { super(SERIALIZED_NAME, "FSQPos/saturation", 1.3f); }
}
