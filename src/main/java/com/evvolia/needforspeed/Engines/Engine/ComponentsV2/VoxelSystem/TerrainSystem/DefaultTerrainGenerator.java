/*
 * Produces voxel terrain from 2D simplex noise: getGroundHeight turns a column's x,z into a
 * surface height, and getBlockType classifies each y against that height. DEFAULT_GENERATOR
 * exposes both as a GeneratorListener that keeps no chunk storage.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.TerrainSystem;

import com.evvolia.needforspeed.Engines.Native.Adapters.OH3LevelIntArray;
import com.evvolia.needforspeed.Engines.Utils.PerlinNoise.SimplexNoise;

public class DefaultTerrainGenerator {

    public static final GeneratorListener DEFAULT_GENERATOR = new GeneratorListener() {
        @Override
        public void storeChunk(OH3LevelIntArray chunk, int x, int z) {

        }

        @Override
        public OH3LevelIntArray loadChunk(int x, int z) {
            return null;
        }

        @Override
        public int getGroundHeight(int x, int z) {
            return DefaultTerrainGenerator.getGroundHeight(x,z);
        }

        @Override
        public int getBlockType(int x, int y, int z, int groundHeight) {
            return DefaultTerrainGenerator.getBlockType(x,y,z,groundHeight);
        }

        @Override
        public boolean drawFace(int blockType, int sideBlockType, int sideFace) {
            return sideBlockType == 0;
        }
    };

    private static float scale = 50.0f;

    public static int getGroundHeight(int x, int z) {
        float noiseScale = scale;
        float noise = (float)SimplexNoise.noise(x / noiseScale, z / noiseScale);
        // Maps noise in [-1,1] to [0,1], so with 15 levels over a base of 30 the heights span 30
        // to 45; for example, noise 0 gives 0.5, then int 7, then height 37.
        noise = (1f + noise) / 2f;
        int y = (int)(15f * noise);
        return y + 30;
    }

    public static int getBlockType(int x, int y, int z, int height) {
        int air = 0, grass = 1, rock = 2;
        if (y > height) return air;
        // With height 40, y above 40 is air, y from 37 to 40 is grass, and y of 36 and below is
        // rock.
        if (y < height - 3) return rock;
        return grass;
    }
}
