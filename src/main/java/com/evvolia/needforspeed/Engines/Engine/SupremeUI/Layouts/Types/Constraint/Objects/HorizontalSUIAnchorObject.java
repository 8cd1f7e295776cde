/*
 * Adds one Gson-exposed field to the inherited object reference, picking which horizontal edge of
 * that object the anchor ties to.
 */
package com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Objects;

import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection;
import com.google.gson.annotations.Expose;

/**
 * A horizontal anchor: the object and which of its edges (left or right) is tied to.
 */
public class HorizontalSUIAnchorObject extends SUIAnchorObject {

    /**
     * Defaults to Left, so an anchor with no stored edge ties to the left edge.
     */
    @Expose
    public SUIConstraintInjection.HorizontalConstraintTarget constraintTarget = SUIConstraintInjection.HorizontalConstraintTarget.Left;
}
