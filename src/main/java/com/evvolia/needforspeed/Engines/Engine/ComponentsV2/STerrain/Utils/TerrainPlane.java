/*
 * Builds one flat mesh on the unit square in native buffers: a grid plus a skirt ring. The
 * constructor fills vertex positions, a per-vertex height factor and triangle indices in one pass,
 * then rewinds every buffer to position 0 so it can be read from the start. Vertex order ties the
 * parts together: grid vertices come first, row by row, followed by one skirt vertex per perimeter
 * vertex in the same order as the perimeter walk.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.STerrain.Utils;

import com.evvolia.needforspeed.Engines.Native.Base.NativeFloatBuffer;
import com.evvolia.needforspeed.Engines.Native.Base.NativeIntBuffer;

/**
 * A flat grid of resolution x resolution quads over the unit square (x and z from 0 to 1, y 0),
 * shared by every chunk; the shader lifts each vertex by the height map. Each vertex has a height
 * factor: 1 on the grid, 0 on the skirt, a copy of the border vertices that stays at height 0 and
 * hides the cracks between neighbour chunks drawn at different resolutions. The grid faces up and
 * the skirt out of the chunk.
 */
public class TerrainPlane {

    private final int resolution;
    private final NativeFloatBuffer vertices;
    private final NativeFloatBuffer heightFactor;
    private final NativeIntBuffer triangles;

    public TerrainPlane(int resolution) {
        this.resolution = Math.max(1, resolution);
        int r = this.resolution;
        // For r = 2 there are 9 grid vertices and 8 border vertices, which gives 51 floats of
        // positions and 17 height factors.
        int grid = (r + 1) * (r + 1), border = 4 * r;
        vertices = new NativeFloatBuffer((grid + border) * 3);
        heightFactor = new NativeFloatBuffer(grid + border);
        // Two triangles per grid quad and two per perimeter edge. For r = 2 that is 8 + 16 = 24
        // triangles, or 72 indices.
        triangles = new NativeIntBuffer((2 * r * r + 2 * border) * 3);
        vertices.position(0);
        heightFactor.position(0);
        triangles.position(0);
        for (int z = 0; z <= r; z++) {
            for (int x = 0; x <= r; x++) {
                // Row-major order: the vertex at column x and row z has index z * (r + 1) + x,
                // which the triangle and perimeter code depend on.
                vertices.put(x / (float) r);
                vertices.put(0f);
                vertices.put(z / (float) r);
                heightFactor.put(1f);
            }
        }
        for (int z = 0; z < r; z++) {
            for (int x = 0; x < r; x++) {
                // a and b are the near corners of the quad, and c and d are the corners one row
                // further.
                int a = z * (r + 1) + x, b = a + 1, c = a + r + 1, d = c + 1;
                putTriangle(a, c, b);
                putTriangle(b, c, d);
            }
        }
        // The perimeter, walked once around; skirt vertex i copies perimeter vertex i.
        int[] perimeter = new int[border];
        int p = 0;
        // The four loops run along the bottom row, the right column, the top row backwards and the
        // left column backwards, each stopping one short so every corner appears once. For r = 2
        // the walk gives 0, 1, 2, 5, 8, 7, 6, 3.
        for (int x = 0; x < r; x++) perimeter[p++] = x;
        for (int z = 0; z < r; z++) perimeter[p++] = z * (r + 1) + r;
        for (int x = r; x > 0; x--) perimeter[p++] = r * (r + 1) + x;
        for (int z = r; z > 0; z--) perimeter[p++] = z * (r + 1);
        for (int i = 0; i < border; i++) {
            int g = perimeter[i];
            // Decodes the grid index back into x and z. For g = 5 with r = 2 that is column 2 and
            // row 1, so the vertex sits at (1, 0, 0.5), on top of its grid vertex.
            vertices.put((g % (r + 1)) / (float) r);
            vertices.put(0f);
            vertices.put((g / (r + 1)) / (float) r);
            heightFactor.put(0f);
        }
        for (int i = 0; i < border; i++) {
            // The modulo wraps the last edge back to the first perimeter vertex, which closes the
            // ring.
            int j = (i + 1) % border;
            // Each perimeter edge and its skirt copy form a quad, split into two triangles. Skirt
            // vertex i has index grid + i.
            putTriangle(perimeter[i], perimeter[j], grid + i);
            putTriangle(perimeter[j], grid + j, grid + i);
        }
        // Rewound so readers start from the first element.
        vertices.position(0);
        heightFactor.position(0);
        triangles.position(0);
    }

    private void putTriangle(int a, int b, int c) {
        triangles.put(a);
        triangles.put(b);
        triangles.put(c);
    }

    public int getVerticesCount() {
        // Derived from buffer capacity, so the counts include the skirt. For r = 2 that is 17
        // vertices and 24 triangles.
        return vertices.capacity() / 3;
    }

    public int getTrianglesCount() {
        return triangles.capacity() / 3;
    }

    /**
     * Distance between neighbour grid vertices in height-map uv units, 1 / resolution.
     */
    public float getHeightmapVerticeOffset() {
        return 1f / resolution;
    }

    public NativeFloatBuffer getVertices() {
        return vertices;
    }

    public NativeFloatBuffer getHeightFactor() {
        return heightFactor;
    }

    public NativeIntBuffer getTriangles() {
        return triangles;
    }
}
