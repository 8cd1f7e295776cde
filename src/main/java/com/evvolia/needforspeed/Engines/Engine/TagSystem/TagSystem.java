/*
 * An empty Serializable class with a no-argument constructor; it holds no state.
 */
package com.evvolia.needforspeed.Engines.Engine.TagSystem;

import java.io.Serializable;

/**
 * The game's tag settings block (GameSettings.tagSystem). Nothing reads tags yet.
 */
public class TagSystem implements Serializable {

    public TagSystem() {
    }
}
