/*
 * Converts a layout value to pixels. Percentages use integer arithmetic, so results truncate
 * toward zero.
 */
package com.evvolia.needforspeed.Engines.Engine.SupremeUI.Utils;

/**
 * Units of the layout values.
 */
public class SUIUnit {

    public enum UnitType {
        /**
         * Screen pixels.
         */
        Pixel,
        /**
         * Percent of the parent's width (horizontal values) or height (vertical values).
         */
        Percentage
    }

    /**
     * The value in pixels; parentSize is the parent's size along the value's direction.
     */
    public static int toPixels(int value, UnitType type, int parentSize) {
        // The multiply comes before the divide to keep precision: 33 percent of 250 gives 8250 /
        // 100 = 82.
        if (type == UnitType.Percentage)
            return value * parentSize / 100;
        return value;
    }
}
