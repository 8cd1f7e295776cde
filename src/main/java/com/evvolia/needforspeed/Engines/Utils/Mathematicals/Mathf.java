/*
 * Static float and int helpers over java.lang.Math, plus a factory for a zero-capacity direct
 * float buffer; every method is pure except getEmptyFB, which allocates on each call.
 */
package com.evvolia.needforspeed.Engines.Utils.Mathematicals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Float and int helpers. clamp takes (min, value, max).
 */
public class Mathf {

    public static float clamp(float min, float value, float max) {
        // If min exceeds max the result is min; e.g. clamp(2, 5, 1) gives 2. A NaN value comes
        // back as NaN.
        return Math.max(min, Math.min(max, value));
    }

    public static float clamp01(float value) {
        return clamp(0, value, 1);
    }

    /**
     * value, but never below 0.
     */
    public static float clampMin(float value) {
        return Math.max(0, value);
    }

    /**
     * value, but never below min.
     */
    public static int clampMin(int min, int value) {
        return Math.max(min, value);
    }

    /**
     * value, but never below min.
     */
    public static float clampMin(float min, float value) {
        return Math.max(min, value);
    }

    /**
     * value, but never above max.
     */
    public static int clampMax(int value, int max) {
        return Math.min(value, max);
    }

    public static int min(int a, int b) {
        return Math.min(a, b);
    }

    public static int max(int a, int b) {
        return Math.max(a, b);
    }

    public static float max(float a, float b) {
        return Math.max(a, b);
    }

    public static float ceil(float value) {
        return (float) Math.ceil(value);
    }

    /**
     * Nearest whole number (halves round up).
     */
    public static float round(float value) {
        // Math.round on a float gives an int, widened back to float; halves go toward positive
        // infinity, so -2.5 gives -2 and 2.5 gives 3.
        return Math.round(value);
    }

    /**
     * An empty direct float buffer (capacity 0), for an empty GL buffer object.
     */
    public static FloatBuffer getEmptyFB() {
        return ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
