/*
 * A single static render method with an empty body; calling it draws nothing.
 */
package com.evvolia.needforspeed.Engines.Engine.TextRender;

/**
 * Draws the 2D text instances after the GUI. No code in the game makes any.
 */
public class FontRenderer2D {

    public static void render() {
    }
}
