/*
 * A ShaderFilter preset that only picks the FSQPos/chromaticAberration shader and a default
 * strength of 0.01, which ShaderFilter sends as u_strength.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters;

/** Splits red and blue apart away from the centre, strength uv units at the edges.
 * */
public class ChromaticAberration extends ShaderFilter {
    /**
     * Must match the name deserialize compares against, or saved instances load as null.
     */
    public static final String SERIALIZED_NAME = "ChromaticAberration";

    public ChromaticAberration() { super(SERIALIZED_NAME, "FSQPos/chromaticAberration", 0.01f); }
}
