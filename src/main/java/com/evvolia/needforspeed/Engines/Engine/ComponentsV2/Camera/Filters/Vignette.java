/*
 * A darkening or brightening pass whose direction comes from the sign of edge, which
 * VignetteAverse flips to -1.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters;

import static com.evvolia.needforspeed.Engines.Graphics.OGL.GL.*;

/** Darkens the edges by strength, from 0.35 to 0.6 of the way from the centre (the shader's
 * u_options = (intensity, start, end)).
 * */
public class Vignette extends ShaderFilter {
    /**
     * Must match the name deserialize compares against, or saved instances load as null.
     */
    public static final String SERIALIZED_NAME = "Vignette";

    /**
     * 1 darkens the edges, -1 brightens them.
     */
    private final float edge;

    /**
     * Defaults are edge 1, which darkens, and strength 0.8.
     */
    public Vignette() { this(SERIALIZED_NAME, 1f, 0.8f); }

    protected Vignette(String serialisedType, float edge, float strength) {
        super(serialisedType, "FSQPos/vignette", strength);
        this.edge = edge;
    }

    @Override
    protected void setUniforms(int program) {
        // Replaces the base upload and skips super, so u_strength is never sent. The intensity is
        // edge × strength, for example 1 × 0.8 = 0.8 here and -1 × 0.5 = -0.5 in VignetteAverse.
        glUniform3f(glGetUniformLocation(program, "u_options"), edge * strength, 0.35f, 0.6f);
    }
}
