/*
 * Every method is empty, so constructing the controller, calling update each frame or calling the
 * static lostContext changes nothing.
 */
package com.evvolia.needforspeed.Engines.Engine.TextRender;

/**
 * Keeps the GPU fonts of the text renderer. No code in the game makes text instances, so there are
 * no fonts to load or drop.
 */
public class FontController {

    public FontController() {
    }

    /**
     * Once a frame on the engine thread.
     */
    public void update() {
    }

    /**
     * The GL context was lost: every font texture is gone.
     */
    public static void lostContext() {
    }
}
