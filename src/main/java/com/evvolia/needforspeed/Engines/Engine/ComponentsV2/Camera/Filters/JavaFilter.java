/*
 * A Filter with no overrides besides its title: it passes only its serialized name up to Filter
 * and returns that name as its title, so its drawing is whatever Filter does by default.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters;

import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filter;

/** JavaFilter filter. It has no options and draws nothing yet, so the camera image passes unchanged.
 * */
public class JavaFilter extends Filter {
    /**
     * Must match the name deserialize compares against, or saved instances load as null.
     */
    public static final String SERIALIZED_NAME = "JavaFilter";

    public JavaFilter() { super(SERIALIZED_NAME); }

    @Override
    public String getTittle() { return SERIALIZED_NAME; }
}
