/*
 * Plain Gson-exposed fields that SUICoordinatorWorker's view reads on every pass: width and height
 * measure the child, and the two margins place it.
 */
package com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts.Types.Coordinator;

import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Utils.SUIUnit;
import com.google.gson.annotations.Expose;

/**
 * Parameters of a rect inside a coordinator layout: its size, and its place as margins from the
 * parent's left and bottom edges. The default fills the parent.
 */
public class SUICoordinatorInjection extends SUILayoutInjection {

    /**
     * Each value is read with its own unit type: with a 400-pixel-wide parent, width 50 in
     * Percentage gives 200 pixels, and in Pixel gives 50.
     */
    @Expose
    public int width = 100;
    @Expose
    public SUIUnit.UnitType widthUnitType = SUIUnit.UnitType.Percentage;
    @Expose
    public int height = 100;
    @Expose
    public SUIUnit.UnitType heightUnitType = SUIUnit.UnitType.Percentage;
    @Expose
    public int leftMargin = 0;
    @Expose
    public SUIUnit.UnitType leftMarginUnitType = SUIUnit.UnitType.Pixel;
    @Expose
    public int bottomMargin = 0;
    @Expose
    public SUIUnit.UnitType bottomMarginUnitType = SUIUnit.UnitType.Pixel;
}
