/*
 * Caches chunks looked up by world block position in a fixed ring of slots: each call first asks
 * every cached chunk through containsBlock, then falls back to ChunkController, and a chunk found
 * there overwrites the slots in turn.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.Utils;

import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.Controller.ChunkController;

/**
 * Remembers the last few chunks found, in front of {@link ChunkController#getChunkFromBlock}. The
 * oldest entry is replaced first.
 */
public class ChunkCacher {

    private final VoxelChunk[] cache;
    /**
     * Slot the next found chunk is written to; it wraps back to 0 after the last slot.
     */
    private int next;

    public ChunkCacher(int size) {
        cache = new VoxelChunk[size];
    }

    /**
     * The chunk holding the world block (x, y, z), or null.
     */
    public VoxelChunk getChunkFromBlock(int x, int y, int z) {
        for (VoxelChunk chunk : cache) {
            if (chunk != null && chunk.containsBlock(x, y, z)) return chunk;
        }
        VoxelChunk chunk = ChunkController.getChunkFromBlock(x, y, z);
        // With a size of 0 nothing is ever cached, which also keeps the modulo below from dividing
        // by zero; a null result is not cached, so a missing chunk is looked up again on every
        // call.
        if (chunk != null && cache.length > 0) {
            cache[next] = chunk;
            next = (next + 1) % cache.length;
        }
        return chunk;
    }
}
