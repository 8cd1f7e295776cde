package com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Objects;

import com.evvolia.needforspeed.Engines.Engine.SupremeUI.ComponentExtras.SUIObjectReference;

/**
 * The object a constraint anchor ties to.
 */
public class SUIAnchorObject extends SUIObjectReference {
}
