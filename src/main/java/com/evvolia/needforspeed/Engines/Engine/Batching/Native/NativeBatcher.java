/*
 * Collects the batchings whose worker bakes have finished and, once per frame on the engine
 * thread, calls swapPendingBake on each. Workers touch only the locked finished list; the engine
 * thread moves its contents out and does the swaps outside the lock.
 */
package com.evvolia.needforspeed.Engines.Engine.Batching.Native;

import com.evvolia.needforspeed.Engines.Engine.Batching.VertexBatching;

import java.util.ArrayList;
import java.util.List;

/**
 * Engine-thread side of the background bakes: a bake finished on a worker is published here and
 * swapped in at the start of the next frame, so a bake never changes while a frame is drawn.
 */
public class NativeBatcher {

    private static final List<VertexBatching> finished = new ArrayList<>();
    /**
     * Used only on the engine thread, so the swaps run without holding the lock and workers are
     * never blocked by them.
     */
    private static final List<VertexBatching> swapping = new ArrayList<>();

    /**
     * Called by a worker when the batching has a new bake ready.
     */
    public static void publish(VertexBatching batching) {
        synchronized (finished) {
            finished.add(batching);
        }
    }

    /**
     * Swaps in the bakes finished since the last frame. Engine thread, once per frame.
     */
    public static void update() {
        synchronized (finished) {
            // Copying out and clearing under the lock means a bake published during the swaps
            // waits for the next frame instead of being lost.
            swapping.addAll(finished);
            finished.clear();
        }
        for (int i = 0; i < swapping.size(); i++) {
            swapping.get(i).swapPendingBake();
        }
        swapping.clear();
    }

    /**
     * Nothing to drop: bakes are CPU meshes, and each Vertex uploads its GPU copy again after a
     * context loss. Queued and finished bakes stay valid.
     */
    public static void lostContext() {
    }
}
