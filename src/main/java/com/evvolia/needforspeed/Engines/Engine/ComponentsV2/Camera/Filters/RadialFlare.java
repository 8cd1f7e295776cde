/*
 * A preset ShaderFilter that pairs the FSQPos/radialFlare shader with a default strength of 0.5,
 * sent as u_strength by ShaderFilter.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters;

/** Adds a streak of the image towards the centre, strength strong.
 * */
public class RadialFlare extends ShaderFilter {
    /**
     * Must match the name deserialize compares against, or saved instances load as null.
     */
    public static final String SERIALIZED_NAME = "RadialFlare";

    public RadialFlare() { super(SERIALIZED_NAME, "FSQPos/radialFlare", 0.5f); }
}
