/*
 * No-op base implementation of GeneratorListener: storing does nothing, loading yields null,
 * height and block type are always 0, and a face is drawn only when the neighbouring block type is
 * 0.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.TerrainSystem;

import com.evvolia.needforspeed.Engines.Native.Adapters.OH3LevelIntArray;

public class AbsGeneratorListener implements GeneratorListener{

    @Override
    public void storeChunk(OH3LevelIntArray chunk, int x, int z) {

    }

    @Override
    public OH3LevelIntArray loadChunk(int x, int z) {
        return null;
    }

    @Override
    public int getGroundHeight(int x, int z) {
        return 0;
    }

    @Override
    public int getBlockType(int x, int y, int z, int groundHeight) {
        return 0;
    }

    @Override
    public boolean drawFace(int blockType, int sideBlockType, int sideFace) {
        return sideBlockType == 0;
    }
}
