/*
 * Adds one Gson-exposed field to the inherited object reference, picking which vertical edge of
 * that object the anchor ties to.
 */
package com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Objects;

import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection;
import com.google.gson.annotations.Expose;

/**
 * A vertical anchor: the object and which of its edges (top or bottom) is tied to.
 */
public class VerticalSUIAnchorObject extends SUIAnchorObject {

    /**
     * Defaults to Top, so an anchor with no stored edge ties to the top edge.
     */
    @Expose
    public SUIConstraintInjection.VerticalConstraintTarget constraintTarget = SUIConstraintInjection.VerticalConstraintTarget.Top;
}
