/*
 * A colour matrix whose rows come from the public matrix field each time the filter draws, not
 * from the constructor.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters;

import com.google.gson.annotations.Expose;

/** Colour matrix of the user's own rows.
 * */
public class Custom extends ColorFilter {
    /**
     * Must match the name deserialize compares against, or saved instances load as null.
     */
    public static final String SERIALIZED_NAME = "Custom";

    /**
     * The red, green and blue rows, each (r, g, b, offset); identity by default. Any other count
     * than 12 values draws as the identity.
     */
    public @Expose float[] matrix = IDENTITY.clone();

    /**
     * The rows passed up go unused because getRows is overridden; IDENTITY only fills the base
     * field.
     */
    public Custom() { super(SERIALIZED_NAME, IDENTITY); }

    @Override
    protected float[] getRows() {
        // A null matrix also falls back to IDENTITY.
        return matrix != null && matrix.length == 12 ? matrix : IDENTITY;
    }
}
