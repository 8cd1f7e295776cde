/*
 * Stores a sizeX by sizeZ by sizeY grid in one flat int array, all zeros at start, with get and
 * set mapping (x, z, y) through one bounds-checked index.
 */
package com.evvolia.needforspeed.Engines.Native.Adapters;

/**
 * Three-level int array indexed (x, z, y), as the voxel chunks store their blocks. Every axis is
 * checked on its own, so an index outside any one axis throws IndexOutOfBoundsException.
 */
public class OH3LevelIntArray {

    private final int sizeX, sizeZ, sizeY;
    private final int[] values;

    public OH3LevelIntArray(int sizeX, int sizeZ, int sizeY) {
        this.sizeX = sizeX;
        this.sizeZ = sizeZ;
        this.sizeY = sizeY;
        this.values = new int[sizeX * sizeZ * sizeY];
    }

    public int get(int x, int z, int y) {
        return values[index(x, z, y)];
    }

    public void set(int x, int z, int y, int value) {
        values[index(x, z, y)] = value;
    }

    private int index(int x, int z, int y) {
        if (x < 0 || x >= sizeX || z < 0 || z >= sizeZ || y < 0 || y >= sizeY)
            throw new IndexOutOfBoundsException("(" + x + ", " + z + ", " + y + ") outside " + sizeX + "x" + sizeZ + "x" + sizeY);
        // y varies fastest, then z, then x; e.g. in a 16x16x256 array, (1, 2, 3) maps to (1 * 16 +
        // 2) * 256 + 3 = 4611.
        return (x * sizeZ + z) * sizeY + y;
    }
}
