/*
 * Copies each usable mesh reference into a TriMesh in world space once, at construction, and grows
 * shared bounds as the vertices are transformed. Recast then reads the meshes, the bounds and an
 * empty set of convex volumes unchanged.
 */
package org.recast4j.recast.geom;

import com.evvolia.needforspeed.Engines.Engine.NavMesh.MeshReference;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.recast4j.recast.ConvexVolume;

/**
 * Nav mesh input made of several triangle meshes. Each {@link MeshReference} is copied once, at
 * construction, with its vertices moved to world space by its model matrix (column-major).
 */
public class MultipleTriMeshInputGeomProvider implements InputGeomProvider {

    private final List<TriMesh> meshes = new ArrayList<>();
    /**
     * Bounds start at the opposite infinities, so the first vertex sets both.
     */
    private final float[] bmin = {Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY};
    private final float[] bmax = {Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY};

    public MultipleTriMeshInputGeomProvider(List<MeshReference> references) {
        for (MeshReference reference : references) {
            if (reference == null || reference.getVertices() == null || reference.getTriangles() == null) continue;
            // A missing matrix leaves the vertices in mesh space.
            float[] m = reference.getMatrix() != null ? reference.getMatrix().matrix : null;
            FloatBuffer vb = reference.getVertices().toFloatBuffer();
            IntBuffer ib = reference.getTriangles().toIntBuffer();
            // Counts are rounded down to whole triples: a capacity of 10 floats uses 9, dropping
            // the partial vertex.
            int vc = reference.getVertices().capacity() / 3 * 3;
            int tc = reference.getTriangles().capacity() / 3 * 3;
            // An empty mesh is skipped before it can touch the bounds.
            if (vc == 0 || tc == 0) continue;
            float[] verts = new float[vc];
            for (int i = 0; i < vc; i += 3) {
                float x = vb.get(i), y = vb.get(i + 1), z = vb.get(i + 2);
                if (m != null) {
                    // Column-major, with the translation in m[12..14]: with an identity rotation
                    // and m[12] = 5, (1, 2, 3) becomes (6, 2, 3).
                    verts[i] = m[0] * x + m[4] * y + m[8] * z + m[12];
                    verts[i + 1] = m[1] * x + m[5] * y + m[9] * z + m[13];
                    verts[i + 2] = m[2] * x + m[6] * y + m[10] * z + m[14];
                } else {
                    verts[i] = x;
                    verts[i + 1] = y;
                    verts[i + 2] = z;
                }
                for (int a = 0; a < 3; a++) {
                    bmin[a] = Math.min(bmin[a], verts[i + a]);
                    bmax[a] = Math.max(bmax[a], verts[i + a]);
                }
            }
            int[] tris = new int[tc];
            // Triangle indices are copied as they are; they refer to this mesh's own vertex array,
            // since each TriMesh keeps its own.
            for (int i = 0; i < tc; i++) tris[i] = ib.get(i);
            meshes.add(new TriMesh(verts, tris));
        }
        // No usable mesh gives empty bounds at the origin.
        if (meshes.isEmpty()) {
            for (int a = 0; a < 3; a++) bmin[a] = bmax[a] = 0f;
        }
    }

    @Override
    public float[] getMeshBoundsMin() {
        // Returns the internal array, so a caller writing into it changes the provider's bounds.
        return bmin;
    }

    @Override
    public float[] getMeshBoundsMax() {
        return bmax;
    }

    @Override
    public Iterable<TriMesh> meshes() {
        return meshes;
    }

    @Override
    public Iterable<ConvexVolume> convexVolumes() {
        return Collections.emptyList();
    }
}
