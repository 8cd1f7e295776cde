/*
 * Its constant names must match SUIUnit.UnitType's, because SUIRect.setUnit converts by name.
 */
package JAVARuntime;

/**
 * Unit of a SUIRect layout value: screen pixels, or a percentage of the parent's size.
 */
public enum SUnitType {
    Pixel,
    Percentage
}
