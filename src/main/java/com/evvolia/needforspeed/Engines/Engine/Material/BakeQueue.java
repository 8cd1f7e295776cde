/*
 * Declares the single execute callback that a bake job supplies to the queue running it.
 */
package com.evvolia.needforspeed.Engines.Engine.Material;

/**
 * One background job queued on a bake list (LOD generation, batching); the queue drains it by
 * calling execute once, off the GL thread.
 */
public interface BakeQueue {
    void execute();
}
