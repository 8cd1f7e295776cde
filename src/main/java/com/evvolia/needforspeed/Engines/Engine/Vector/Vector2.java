/*
 * A mutable pair whose two fields Gson serialises through @Expose; toString uses Java's default
 * float formatting.
 */
package com.evvolia.needforspeed.Engines.Engine.Vector;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Mutable 2-component vector.
 */
public class Vector2 implements Serializable {
    @Expose public float x, y;

    public Vector2() {
    }

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Squared length of (x, y), with no square root: compare it against a squared distance.
     */
    public static float sqrtLength(float x, float y) {
        // (3, 4) gives 25, which compares against a radius of 5 squared.
        return x * x + y * y;
    }

    public JAVARuntime.Vector2 toJAVARuntime() {
        return new JAVARuntime.Vector2(this);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
