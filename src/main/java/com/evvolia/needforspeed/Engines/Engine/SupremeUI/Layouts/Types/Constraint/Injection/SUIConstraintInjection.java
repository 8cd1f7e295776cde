/*
 * Holds only the two edge enums; the anchor objects store one of them as a field, defaulting to
 * Top or Left.
 */
package com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Injection;

/**
 * Constraint layouts tie a rect's edge to an edge of another object's rect; these are the edges
 * an anchor can target.
 */
public class SUIConstraintInjection {

    public enum VerticalConstraintTarget {
        Top,
        Bottom
    }

    public enum HorizontalConstraintTarget {
        Left,
        Right
    }
}
