/*
 * An immutable pair of screen fractions; for example, 0.5 and 0.25 mean half the width and a
 * quarter of the height.
 */
package com.evvolia.needforspeed.Activities.Editor.Interface.Objects;

/**
 * A size given as fractions of the screen: 1 is the full width or height.
 */
public class PercentageRect {

    private final float w;
    private final float h;

    public PercentageRect(float w, float h) {
        this.w = w;
        this.h = h;
    }

    public float getW() {
        return w;
    }

    public float getH() {
        return h;
    }
}
