/*
 * Turns a 12-value row array into three vec4 uniforms for the colour matrix shader. Subclasses
 * pass fixed rows to the constructor, or override getRows to supply them at draw time.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters;

import static com.evvolia.needforspeed.Engines.Graphics.OGL.GL.*;

/**
 * A colour matrix pass (FSQPos/colorMatrix): each output channel is a row (r, g, b, offset) applied
 * to the pixel's colour, mixed with the original by strength (0 = unchanged). The colour presets
 * are this pass with their own rows.
 */
public abstract class ColorFilter extends ShaderFilter {
    /**
     * Rows that pass each channel through unchanged: red (1,0,0,0), green (0,1,0,0), blue
     * (0,0,1,0).
     */
    static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0};

    private final float[] rows;

    /**
     * @param rows 12 values: the red, green and blue rows, each (r, g, b, offset)
     */
    protected ColorFilter(String serialisedType, float[] rows) {
        super(serialisedType, "FSQPos/colorMatrix", 1f);
        this.rows = rows;
    }

    protected float[] getRows() {
        return rows;
    }

    @Override
    protected void setUniforms(int program) {
        // The base call sends u_strength, which sets how far the result is mixed in.
        super.setUniforms(program);
        // Read through getRows rather than the field, so a subclass such as Custom can swap in
        // rows every frame; an array of fewer than 12 values would throw an index error here.
        float[] m = getRows();
        glUniform4f(glGetUniformLocation(program, "u_red"), m[0], m[1], m[2], m[3]);
        glUniform4f(glGetUniformLocation(program, "u_green"), m[4], m[5], m[6], m[7]);
        glUniform4f(glGetUniformLocation(program, "u_blue"), m[8], m[9], m[10], m[11]);
    }
}
