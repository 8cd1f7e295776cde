/*
 * A preset ShaderFilter that pairs the FSQPos/blur shader with a default strength of 0.002, so the
 * taps sit very close together.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters;

/** Blurs the image over 9 taps strength uv units apart.
 * */
public class GaussianBlur extends ShaderFilter {
    /**
     * Must match the name deserialize compares against, or saved instances load as null.
     */
    public static final String SERIALIZED_NAME = "GaussianBlur";

    public GaussianBlur() { super(SERIALIZED_NAME, "FSQPos/blur", 0.002f); }
}
