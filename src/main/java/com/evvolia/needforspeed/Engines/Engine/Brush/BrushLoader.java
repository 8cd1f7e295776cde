/*
 * Keeps the engine's brush-loading hook with nothing to do: the constructor and the per-frame
 * update are empty.
 */
package com.evvolia.needforspeed.Engines.Engine.Brush;

/**
 * Loads the editor's terrain brushes. The game paints no terrain, so there is nothing to load.
 */
public class BrushLoader {

    public BrushLoader() {
    }

    /**
     * Once a frame on the engine thread.
     */
    public void update() {
    }
}
