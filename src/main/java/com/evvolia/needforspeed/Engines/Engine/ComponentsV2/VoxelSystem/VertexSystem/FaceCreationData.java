/*
 * Holds the state one chunk build shares across CubeConstructor face calls: the caller sets the
 * block fields before each face, and every face appends from the four write positions, which start
 * at 0.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.VertexSystem;

import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.DataSystem.ChunkSimData;

/**
 * Working data of one chunk build: the cube being built (chunk-local block position and type) and
 * the mesh arrays the faces are written into, sized from a {@link ChunkSimData} count.
 */
public class FaceCreationData {

    /**
     * Set per cube before its faces are written; face adds the corner offsets to x, y and z.
     */
    public int x, y, z, blockType;

    public final float[] vertices;
    public final float[] normals;
    public final float[] uvs;
    public final int[] triangles;
    /** Next write position in each array. */
    public int vertexIndex, normalIndex, uvIndex, triangleIndex;

    public FaceCreationData(ChunkSimData size) {
        vertices = new float[size.verticesCount];
        normals = new float[size.normalsCount];
        uvs = new float[size.uvMapCount];
        triangles = new int[size.trianglesCount];
    }
}
