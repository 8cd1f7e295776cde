/*
 * A mutable point whose setters and Local operations return this vector, so calls can be chained.
 * Both distance overloads share the private squared-difference helper. toArray and clone make new
 * objects, and toJAVARuntime passes this vector to a new JAVARuntime.Vector3.
 */
package com.evvolia.needforspeed.Engines.Engine.Vector;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Locale;

/**
 * Mutable 3-component vector. Methods ending in "Local" change this vector in place.
 * equals/hashCode stay identity-based: lists of points remove a point by its object, not by its value.
 */
public class Vector3 implements Serializable {
    @Expose public float x, y, z;

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Reads the first three values of the array (x, y, z).
     */
    public Vector3(float[] xyz) {
        // Needs at least three elements; any beyond three are ignored.
        this(xyz[0], xyz[1], xyz[2]);
    }

    public Vector3 set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    /**
     * Sets all three components to the same value.
     */
    public Vector3 set(float v) {
        return set(v, v, v);
    }

    /**
     * Copies values only, so this vector and v stay separate objects.
     */
    public Vector3 set(Vector3 v) {
        return set(v.x, v.y, v.z);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setZ(float z) {
        this.z = z;
    }

    public Vector3 addLocal(Vector3 v) {
        return set(x + v.x, y + v.y, z + v.z);
    }

    public Vector3 subLocal(float x, float y, float z) {
        return set(this.x - x, this.y - y, this.z - z);
    }

    public Vector3 mulLocal(float f) {
        return set(x * f, y * f, z * f);
    }

    /**
     * Dividing by 0 gives infinities or NaN under float rules; normalizeLocal checks the length
     * first.
     */
    public Vector3 divLocal(float f) {
        return set(x / f, y / f, z / f);
    }

    /**
     * Scales this vector to length 1; a zero vector stays zero.
     */
    public Vector3 normalizeLocal() {
        float l = length();
        // (3, 0, 4) has length 5 and becomes (0.6, 0, 0.8).
        if (l > 0) divLocal(l);
        return this;
    }

    private float length() {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    public float dot(Vector3 v) {
        return x * v.x + y * v.y + z * v.z;
    }

    public float distance(Vector3 v) {
        return distance(v.x, v.y, v.z);
    }

    public float distance(float x, float y, float z) {
        // From (0, 0, 0) to (1, 2, 2) the squared distance is 9, so the distance is 3.
        return (float) Math.sqrt(sqrtDistance(x, y, z));
    }

    /**
     * Squared distance to v (no square root).
     */
    public float sqrtDistance(Vector3 v) {
        return sqrtDistance(v.x, v.y, v.z);
    }

    /**
     * distance takes the square root of this result, and sqrtDistance returns it unchanged.
     */
    private float sqrtDistance(float x, float y, float z) {
        float dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public float[] toArray() {
        return new float[]{x, y, z};
    }

    public JAVARuntime.Vector3 toJAVARuntime() {
        return new JAVARuntime.Vector3(this);
    }

    @Override
    public Vector3 clone() {
        // Copies the three components into a new vector without going through Object.clone.
        return new Vector3(x, y, z);
    }

    /**
     * "(x, y, z)" with the given number of decimals.
     */
    public String toString(int decimals) {
        String f = "%." + decimals + "f";
        // Locale.US fixes '.' as the decimal point on every device: decimals 2 turns (1, 0.5, 3)
        // into "(1.00, 0.50, 3.00)".
        return String.format(Locale.US, "(" + f + ", " + f + ", " + f + ")", x, y, z);
    }

    @Override
    public String toString() {
        // Uses Java's float-to-string, so 1 prints as 1.0.
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
