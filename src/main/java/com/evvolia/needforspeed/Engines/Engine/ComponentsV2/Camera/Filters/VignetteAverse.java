/*
 * A Vignette with edge -1 and strength 0.5, so the shader gets an intensity of -0.5; start and end
 * stay at 0.35 and 0.6.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters;

/** The vignette turned around: brightens the edges by strength.
 * */
public class VignetteAverse extends Vignette {
    /**
     * Must match the name deserialize compares against, or saved instances load as null.
     */
    public static final String SERIALIZED_NAME = "VignetteAverse";

    public VignetteAverse() { super(SERIALIZED_NAME, -1f, 0.5f); }
}
