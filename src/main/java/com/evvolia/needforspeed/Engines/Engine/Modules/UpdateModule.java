/*
 * Pairs two flags under the module's lock: attached says whether updates are wanted, and running
 * says whether an engine runnable is already queued, so attach never queues a second runnable
 * while one is live.
 */
package com.evvolia.needforspeed.Engines.Engine.Modules;

import com.evvolia.needforspeed.Engines.Engine.Engine;
import com.evvolia.needforspeed.Engines.Engine.Runnables.EngineRunnable;

/**
 * A per-frame hook: while attached, parallelUpdate runs once each frame on the engine thread,
 * starting with the frame after attach. Attaching an attached module or detaching a detached one
 * changes nothing.
 */
public abstract class UpdateModule {

    private boolean attached;
    /** Set while a repeating engine runnable for this module is queued. */
    private boolean running;

    public abstract void parallelUpdate();

    public void attach() {
        synchronized (this) {
            attached = true;
            // Attach, detach and attach again within one frame leaves running set, so the queued
            // runnable finds attached true and carries on, and no second one is queued.
            if (running) return;
            running = true;
        }
        // The one-frame delay keeps the first update out of the caller's own frame step.
        Engine.runOnEngine(new EngineRunnable(new EngineRunnable.Runnable() {
            @Override
            public boolean run() {
                synchronized (UpdateModule.this) {
                    if (!attached) {
                        // Clearing running here lets a later attach queue a fresh runnable.
                        running = false;
                        return false;
                    }
                }
                // Runs outside the lock, so other threads can attach or detach while an update
                // runs.
                parallelUpdate();
                return true;
            }
        }, 1));
    }

    /**
     * Stops the updates from the next frame on.
     */
    public synchronized void detach() {
        attached = false;
    }
}
