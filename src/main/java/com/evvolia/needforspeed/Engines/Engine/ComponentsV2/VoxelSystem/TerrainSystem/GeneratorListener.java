/*
 * Callbacks a terrain generator relies on: chunk storage by column x,z, ground height per column,
 * block type per voxel given that height, and whether the face between two block types is drawn.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.TerrainSystem;

import com.evvolia.needforspeed.Engines.Native.Adapters.OH3LevelIntArray;

public interface GeneratorListener {

    int LEFT = 0, RIGHT = 1, UP = 2, DOWN = 3, FRONT = 4, BACK = 5;

    void storeChunk(OH3LevelIntArray chunk, int x, int z);
    OH3LevelIntArray loadChunk(int x, int z);
    int getGroundHeight(int x, int z);
    int getBlockType(int x, int y, int z, int groundHeight);
    boolean drawFace(int blockType, int sideBlockType, int sideFace);
}
