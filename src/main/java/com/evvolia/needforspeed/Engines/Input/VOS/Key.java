/*
 * Keeps three flags: held, written by sources on any thread (hence volatile), and pressed and
 * lastPressed, which the frame loop moves in the order preFrame, then posFrame.
 */
package com.evvolia.needforspeed.Engines.Input.VOS;

/**
 * A named button state. Sources (UI buttons) set it held or released at any time; Input turns that
 * into the frame state, so isDown and isUp are true on one frame only.
 */
public class Key {

    private final String name;
    private volatile boolean held;
    private boolean pressed;
    private boolean lastPressed;
    private JAVARuntime.Key run;

    public Key(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Sets the state the key takes at the next frame.
     */
    public void setPressed(boolean held) {
        this.held = held;
    }

    /**
     * Takes the state set by the sources as this frame's state (Input.preFrame).
     */
    public void preFrame() {
        // held is read once per frame, so a press set and cleared between two preFrame calls is
        // never seen.
        pressed = held;
    }

    /**
     * Remembers this frame's state for the next frame's edges (Input.posFrame).
     */
    public void posFrame() {
        lastPressed = pressed;
    }

    /**
     * Forgets every state, as after a lost surface.
     */
    public void reset() {
        held = pressed = lastPressed = false;
    }

    public boolean isPressed() {
        return pressed;
    }

    public boolean isDown() {
        // e.g. with held set true before frame 1, preFrame makes pressed true while lastPressed is
        // false, so isDown is true. posFrame then copies pressed, so on frame 2 isDown is false
        // while isPressed stays true.
        return pressed && !lastPressed;
    }

    public boolean isUp() {
        return !pressed && lastPressed;
    }

    public JAVARuntime.Key toJAVARuntime() {
        if (run == null)
            run = new JAVARuntime.Key(this);
        return run;
    }
}
