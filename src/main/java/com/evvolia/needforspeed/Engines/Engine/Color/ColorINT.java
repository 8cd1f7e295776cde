/*
 * Stores a colour twice, as four clamped channels and as one packed ARGB int. Every setter goes
 * through set(int, int, int, int), which clamps each channel and repacks intColor, so the two
 * forms never drift apart.
 */
package com.evvolia.needforspeed.Engines.Engine.Color;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * RGBA colour with 0..255 int channels. intColor is the same colour packed as ARGB
 * (0xAARRGGBB, as android.graphics.Color); the constructors and setters keep both in step.
 */
public class ColorINT implements Serializable {
    @Expose public int r = 255, g = 255, b = 255, a = 255;
    @Expose public int intColor = 0xFFFFFFFF;

    /**
     * Opaque white.
     */
    public ColorINT() {
    }

    /**
     * Opaque colour from 0..255 channels (clamped).
     */
    public ColorINT(int r, int g, int b) {
        set(r, g, b, 255);
    }

    /**
     * Opaque colour from 0..1 channels (clamped).
     */
    public ColorINT(float r, float g, float b) {
        set(toInt(r), toInt(g), toInt(b), 255);
    }

    /**
     * Sets the four 0..255 channels (clamped).
     */
    public void set(int r, int g, int b, int a) {
        this.r = clamp(r);
        this.g = clamp(g);
        this.b = clamp(b);
        this.a = clamp(a);
        // For example, a = 128, r = 255, g = 0, b = 0 packs to 0x80FF0000; any alpha of 128 or
        // more makes the int negative.
        intColor = (this.a << 24) | (this.r << 16) | (this.g << 8) | this.b;
    }

    public void set(ColorINT color) {
        set(color.r, color.g, color.b, color.a);
    }

    /**
     * Sets the colour from a packed ARGB int.
     */
    public void set(int argb) {
        set((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, (argb >>> 24) & 0xFF);
    }

    public float getFRed() {
        return r / 255f;
    }

    public float getFGreen() {
        return g / 255f;
    }

    public float getFBlue() {
        return b / 255f;
    }

    public float getFAlpha() {
        return a / 255f;
    }

    /**
     * Sets alpha from 0..1 (clamped).
     */
    public void setFAlpha(float alpha) {
        set(r, g, b, toInt(alpha));
    }

    public JAVARuntime.Color toJAVARuntime() {
        return new JAVARuntime.Color(this);
    }

    private static int toInt(float f) {
        // Rounded before clamping, so 0.5 becomes 128 and 1.2 becomes 306, which clamp then lowers
        // to 255.
        return Math.round(f * 255f);
    }

    private static int clamp(int v) {
        // Keeps a value within 0..255, for example -3 becomes 0.
        return Math.max(0, Math.min(255, v));
    }

    @Override
    public String toString() {
        return "(" + r + ", " + g + ", " + b + ", " + a + ")";
    }
}
