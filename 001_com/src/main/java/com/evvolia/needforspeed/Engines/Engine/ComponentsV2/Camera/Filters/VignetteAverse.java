package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters;

import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filter;

/** VignetteAverse filter. It has no options and draws nothing yet, so the camera image passes unchanged.
 * */
public class VignetteAverse extends Filter {
    /**
     * Must match the name deserialize compares against, or saved instances load as null.
     */
    public static final String SERIALIZED_NAME = "VignetteAverse";

    public VignetteAverse() { super(SERIALIZED_NAME); }

    @Override
    public String getTittle() { return SERIALIZED_NAME; }
}
