/*
 * Appends one cube face at a time to the mesh arrays in FaceCreationData: each public face method
 * hands its corner table and outward normal to face, which writes vertices, normals, UVs and
 * triangle indices at the current write positions and advances them. simulateFace grows a
 * ChunkSimData by exactly what one face call writes, so counts made with it match the sizes the
 * writes need.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.VertexSystem;

import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.DataSystem.ChunkSimData;

/**
 * Writes the faces of a unit cube at the block position held in {@link FaceCreationData}. The
 * block (x, y, z) spans x..x+1, y..y+1, z..z+1. Sides are named as seen looking toward +z: right
 * is -x, left is +x, top +y, bottom -y, front +z, back -z. Each face is a quad of four vertices,
 * counter-clockwise seen from outside, with one normal per vertex and two triangles. The UVs span
 * the block type's cell of the material's texture: the texture is a row of {@link #CELLS} equal
 * cells across its width, and type t takes the t-th from the left (a type past CELLS starts again
 * from the left).
 */
public class CubeConstructor {

    /**
     * Four (x, y, z) corner offsets per face, added to the block position; for example FRONT at
     * block (2, 3, 4) gives (2, 3, 5), (3, 3, 5), (3, 4, 5), (2, 4, 5).
     */
    private static final float[] RIGHT = {0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0};
    private static final float[] LEFT = {1, 0, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1};
    private static final float[] BOTTOM = {0, 0, 0, 1, 0, 0, 1, 0, 1, 0, 0, 1};
    private static final float[] TOP = {0, 1, 1, 1, 1, 1, 1, 1, 0, 0, 1, 0};
    private static final float[] FRONT = {0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1, 1};
    private static final float[] BACK = {1, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1, 0};
    /**
     * One (u, v) pair per corner, in the same corner order as every table above; face then narrows
     * u to the block type's cell.
     */
    private static final float[] UV = {0, 0, 1, 0, 1, 1, 0, 1};
    /**
     * Two triangles over the quad's corners 0-1-2 and 0-2-3, as offsets from the face's first
     * vertex.
     */
    private static final int[] QUAD = {0, 1, 2, 0, 2, 3};
    private static final int CELLS = 4;

    public static void makeRightFace(FaceCreationData data) {
        face(data, RIGHT, -1, 0, 0);
    }

    public static void makeLeftFace(FaceCreationData data) {
        face(data, LEFT, 1, 0, 0);
    }

    public static void makeBottomFace(FaceCreationData data) {
        face(data, BOTTOM, 0, -1, 0);
    }

    public static void makeTopFace(FaceCreationData data) {
        face(data, TOP, 0, 1, 0);
    }

    public static void makeFrontFace(FaceCreationData data) {
        face(data, FRONT, 0, 0, 1);
    }

    public static void makeBackFace(FaceCreationData data) {
        face(data, BACK, 0, 0, -1);
    }

    /**
     * Adds the array sizes of one face: 12 vertex floats, 12 normal floats, 8 UV floats and 6
     * triangle indices.
     */
    public static void simulateFace(ChunkSimData data) {
        data.verticesCount += 12;
        data.normalsCount += 12;
        data.uvMapCount += 8;
        data.trianglesCount += 6;
    }

    private static void face(FaceCreationData d, float[] corners, float nx, float ny, float nz) {
        // Number of the face's first vertex, at three floats per vertex: with 24 floats already
        // written (two faces) it is 8, and the triangles become 8, 9, 10, 8, 10, 11.
        int first = d.vertexIndex / 3;
        for (int i = 0; i < 12; i += 3) {
            d.vertices[d.vertexIndex++] = d.x + corners[i];
            d.vertices[d.vertexIndex++] = d.y + corners[i + 1];
            d.vertices[d.vertexIndex++] = d.z + corners[i + 2];
            d.normals[d.normalIndex++] = nx;
            d.normals[d.normalIndex++] = ny;
            d.normals[d.normalIndex++] = nz;
        }
        // Type 3 gives cell 2, so u runs from 2/4 = 0.5 to 3/4 = 0.75; type 5 gives (5 - 1) % 4 =
        // 0, the leftmost cell again.
        float cell = (d.blockType - 1) % CELLS;
        for (int i = 0; i < 8; i += 2) {
            d.uvs[d.uvIndex++] = (cell + UV[i]) / CELLS;
            d.uvs[d.uvIndex++] = UV[i + 1];
        }
        for (int q : QUAD) d.triangles[d.triangleIndex++] = first + q;
    }
}
