/*
 * A float kept inside a range: the constructor stores the bounds before clamping, and every write
 * goes through setValue.
 */
package JAVARuntime;

import com.google.gson.annotations.Expose;

/**
 * A float kept between a minimum and a maximum (an inspector slider).
 */
public class FloatSlider {
    @Expose private float value, min, max;

    public FloatSlider(float value, float min, float max) {
        // The bounds are set first because setValue reads them; if min is above max, the stored
        // value is always min.
        this.min = min;
        this.max = max;
        setValue(value);
    }

    public float getValue() {
        return value;
    }

    /**
     * Stores value clamped to [min, max].
     */
    public void setValue(float value) {
        this.value = java.lang.Math.max(min, java.lang.Math.min(max, value));
    }
}
