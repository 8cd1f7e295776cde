/*
 * Helpers for reading and editing blocks across chunk borders. determineSideBlock treats any
 * coordinate outside the array as 0 without consulting neighbouring chunks. replaceGlobalBlock
 * writes a block at a world coordinate, retrying in the chunk that owns it if the given chunk
 * rejects the write. It then schedules rebuilds for that chunk and for each neighbour whose border
 * faces touch the changed block.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.DataSystem;

import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.Controller.ChunkController;
import com.evvolia.needforspeed.Engines.Native.Adapters.OH3LevelIntArray;

public class ChunkUtils {
	
	public static int determineSideBlock(int x, int y, int z, OH3LevelIntArray blocks) {
		try {
			return blocks.get(x, z, y);
		} catch (IndexOutOfBoundsException e) {
			return 0;
		}
	}
	
	/**
	 * When setBlock reports failure, ChunkController finds the chunk holding the coordinate and
	 * the call recurses into it. If no chunk is found, nothing is written.
	 */
	public static void replaceGlobalBlock(VoxelChunk chunk, int x, int y, int z, int blockType) {
        final boolean success = chunk.setBlock(x, y, z, blockType);
        if (!success) {
            VoxelChunk sideChunk = ChunkController.getChunkFromBlock(x, y, z);
            if (sideChunk != null) {
                replaceGlobalBlock(sideChunk, x, y, z, blockType);
            }
        } else {
            // On a border cell the neighbour across that edge is rebuilt too, since its faces
            // depend on this block. For example, with width 16, ix = 15 and iz = 0 rebuild the
            // chunks at x + 1 and z - 1 as well as this one.
            final int ix = chunk.internalBlockIndexX(x);
            final int iz = chunk.internalBlockIndexZ(z);
            if (ix >= chunk.getWidth() - 1) {
                VoxelChunk sideChunk = ChunkController.getChunkFromBlock(x + 1, y, z);
                if (sideChunk != null) {
                    sideChunk.scheduleReconstruct();
                }
            } else if (ix <= 0) {
                VoxelChunk sideChunk = ChunkController.getChunkFromBlock(x - 1, y, z);
                if (sideChunk != null) {
                    sideChunk.scheduleReconstruct();
                }
            }
            if (iz >= chunk.getWidth() - 1) {
                VoxelChunk sideChunk = ChunkController.getChunkFromBlock(x, y, z + 1);
                if (sideChunk != null) {
                    sideChunk.scheduleReconstruct();
                }
            } else if (iz <= 0) {
                VoxelChunk sideChunk = ChunkController.getChunkFromBlock(x, y, z - 1);
                if (sideChunk != null) {
                    sideChunk.scheduleReconstruct();
                }
            }
            chunk.scheduleReconstruct();
        }
	}
}
