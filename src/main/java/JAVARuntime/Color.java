/*
 * Colour value for scripts that keeps a mutable engine ColorINT and forwards channel reads and
 * writes to it. The setters change that ColorINT in place, while copy gives a colour with its own.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.evvolia.needforspeed.Engines.Engine.Color.ColorINT;
import com.google.gson.annotations.Expose;

/**
 * Script-side colour wrapping an engine ColorINT (instance); float channels are 0..1.
 */
public class Color {
    /**
     * Marked for Gson, so this is what gets serialised. It is public and reassignable, so two
     * Color wrappers may share one ColorINT, and a change through one shows in both.
     */
    @IgnoreAutoComplete
    @Expose
    public ColorINT instance;

    /**
     * Opaque white.
     */
    public Color() {
        this(new ColorINT());
    }

    /**
     * Opaque colour from 0..255 channels.
     */
    public Color(int r, int g, int b) {
        this(new ColorINT(r, g, b));
    }

    @IgnoreAutoComplete
    public Color(ColorINT instance) {
        this.instance = instance;
    }

    public float getFloatRed() {
        return instance.getFRed();
    }

    public float getFloatGreen() {
        return instance.getFGreen();
    }

    public float getFloatBlue() {
        return instance.getFBlue();
    }

    public float getFloatAlpha() {
        return instance.getFAlpha();
    }

    /**
     * Sets alpha from 0..1.
     */
    public void setFloatAlpha(float alpha) {
        instance.setFAlpha(alpha);
    }

    /**
     * Sets the colour from a packed ARGB int (0xAARRGGBB).
     */
    public void setInt(int argb) {
        instance.set(argb);
    }

    /**
     * A new colour with the same channels.
     */
    public Color copy() {
        // A fresh ColorINT is filled from instance, so later changes to either colour don't reach
        // the other.
        ColorINT c = new ColorINT();
        c.set(instance);
        return new Color(c);
    }

    @Override
    public String toString() {
        return instance.toString();
    }
}
