/*
 * Builds a merged mesh for a renderer group either at once (update) or on a worker (updateAsync).
 * Two slots hold results: bakeVertex, the mesh in use, and pendingBake, filled by a worker and
 * moved over by swapPendingBake during NativeBatcher.update. changed compares the group with the
 * record that snapshot last wrote, and merge is the combine step both paths share. The record
 * fields are used only by the caller's thread; the worker gets its own copies of the matrices and
 * the renderer list.
 */
package com.evvolia.needforspeed.Engines.Engine.Batching;

import android.opengl.Matrix;

import com.evvolia.needforspeed.Engines.Engine.Batching.Native.NativeBatcher;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evvolia.needforspeed.Engines.Engine.Material.BakeQueue;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex;
import com.evvolia.needforspeed.Engines.Native.Base.NativeFloatBuffer;
import com.evvolia.needforspeed.Engines.Native.Base.NativeIntBuffer;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Merges the meshes of a group of renderers into one world-space mesh (the bake), drawn with the
 * identity matrix: positions go through each renderer's render matrix, normals through its normal
 * matrix, uvs are copied (0 where a mesh has none) and indices are offset. Tangents, colours and
 * skinning data are not merged. The bake is rebuilt only when the group, a mesh or a matrix has
 * changed since the last build.
 */
public class VertexBatching {

    /**
     * volatile because a worker writes pendingBake and pendingRenderers while the engine thread
     * reads them.
     */
    private volatile Vertex bakeVertex;
    private volatile Vertex pendingBake;
    /**
     * The renderers merged into bakeVertex and into pendingBake.
     */
    private volatile List<ModelRenderer> bakeRenderers = new ArrayList<>(), pendingRenderers;
    /**
     * True from the moment a background build is queued until it ends, so each instance has at
     * most one build in flight.
     */
    private final AtomicBoolean building = new AtomicBoolean();

    /**
     * The group and, per renderer, the mesh and matrix id of the last build request.
     */
    private final List<ModelRenderer> bakedRenderers = new ArrayList<>();
    private final List<Vertex> bakedVertices = new ArrayList<>();
    private int[] bakedMatrixIDs = new int[0];

    /**
     * Rebuilds the bake now when the group changed (for renderers that move often).
     */
    public void update(List<ModelRenderer> renderers) {
        // A first call with an empty list matches the empty record, so no bake is built and
        // bakeVertex stays null.
        if (!changed(renderers)) return;
        List<ModelRendererEntity> entities = snapshot(renderers);
        // The current bake is passed for reuse. When the sizes match, its buffers are overwritten
        // in place instead of new ones being allocated.
        bakeVertex = merge(entities, bakeVertex);
        // A copy, because the next snapshot clears bakedRenderers, and that must not change the
        // list getBakeRenderers handed out.
        bakeRenderers = new ArrayList<>(bakedRenderers);
    }

    /**
     * Rebuilds the bake on a BatchingQueue worker when the group changed; the new bake replaces
     * the old one at the start of a later frame (NativeBatcher.update). Until then the old bake,
     * if any, stays in use.
     */
    public void updateAsync(List<ModelRenderer> renderers) {
        // Changes made while a build runs are not lost: the record still holds the state that
        // build used, so the first call after it finishes sees the difference.
        if (building.get() || !changed(renderers)) return;
        final List<ModelRendererEntity> entities = snapshot(renderers);
        final List<ModelRenderer> merged = new ArrayList<>(bakedRenderers);
        // Set before the task is queued; set after it, a fast worker's finally could run first and
        // leave the flag stuck at true.
        building.set(true);
        final AsyncBatchingListener listener = new AsyncBatchingListener() {
            @Override
            public void onFinish() {
                NativeBatcher.publish(VertexBatching.this);
            }
        };
        BatchingQueue.add(new BakeQueue() {
            @Override
            public void execute() {
                try {
                    // pendingRenderers is written before pendingBake, so when swapPendingBake sees
                    // a non-null pendingBake the matching renderer list is already in place.
                    pendingRenderers = merged;
                    // No reuse here, so the bake currently drawn is never written by the worker.
                    // When nothing is mergeable this is null and the old bake stays.
                    pendingBake = merge(entities, null);
                    listener.onFinish();
                } finally {
                    // In finally, so a failing merge still lets later requests through.
                    building.set(false);
                }
            }
        });
    }

    /**
     * Puts a finished background bake in use. Engine thread.
     */
    public void swapPendingBake() {
        Vertex pending = pendingBake;
        if (pending != null) {
            // Cleared so that a repeated call does nothing until a new bake arrives.
            pendingBake = null;
            bakeVertex = pending;
            bakeRenderers = pendingRenderers;
        }
    }

    public boolean hasRenderableBake() {
        Vertex vertex = bakeVertex;
        // A bake with no triangles counts as not renderable.
        return vertex != null && vertex.getTrianglesCount() > 0;
    }

    public Vertex getBakeVertex() {
        return bakeVertex;
    }

    /**
     * The renderers drawn by the bake in use: the material draws them no more on their own.
     */
    public List<ModelRenderer> getBakeRenderers() {
        return bakeRenderers;
    }

    private boolean changed(List<ModelRenderer> renderers) {
        if (renderers.size() != bakedRenderers.size()) return true;
        for (int i = 0; i < renderers.size(); i++) {
            ModelRenderer mr = renderers.get(i);
            // Comparison is by identity: a mesh counts as changed only when getVertex returns a
            // different object, and a matrix only when matrixFrameID differs.
            if (mr != bakedRenderers.get(i) || mr.getVertex() != bakedVertices.get(i) || mr.matrixFrameID != bakedMatrixIDs[i]) return true;
        }
        return false;
    }

    /**
     * Records the group as built and copies each renderer's matrix, so a background build reads
     * a stable state.
     */
    private List<ModelRendererEntity> snapshot(List<ModelRenderer> renderers) {
        bakedRenderers.clear();
        bakedVertices.clear();
        // A new array rather than a cleared one, since the group size can differ from the last
        // build.
        bakedMatrixIDs = new int[renderers.size()];
        List<ModelRendererEntity> entities = new ArrayList<>(renderers.size());
        for (int i = 0; i < renderers.size(); i++) {
            ModelRenderer mr = renderers.get(i);
            bakedRenderers.add(mr);
            bakedVertices.add(mr.getVertex());
            bakedMatrixIDs[i] = mr.matrixFrameID;
            // The matrix is cloned so a worker reads a stable copy while the engine keeps moving
            // the renderer. The mesh itself is looked up again by merge.
            entities.add(new ModelRendererEntity(mr, mr.getRenderMatrix().clone()));
        }
        return entities;
    }

    /**
     * Merges the entities' meshes, writing into reuse when it has exactly the needed sizes.
     * Returns null when there is nothing to merge.
     */
    static Vertex merge(List<ModelRendererEntity> entities, Vertex reuse) {
        // The first pass only counts sizes and skips renderers lacking positions or indices. For
        // example, meshes of 4 and 3 vertices with 2 triangles and 1 triangle give vertexCount 7
        // and indexCount 9.
        List<Vertex> vertices = new ArrayList<>(entities.size());
        List<float[]> matrices = new ArrayList<>(entities.size());
        int vertexCount = 0, indexCount = 0;
        for (int i = 0; i < entities.size(); i++) {
            ModelRendererEntity entity = entities.get(i);
            Vertex vertex = entity.modelRenderer.getVertex();
            if (vertex == null || vertex.getVertices() == null || vertex.getTriangles() == null) continue;
            vertices.add(vertex);
            matrices.add(entity.renderMatrix);
            vertexCount += vertex.getVerticesCount();
            indexCount += vertex.getTrianglesCount() * 3;
        }
        if (vertexCount == 0 || indexCount == 0) return null;

        Vertex out = reuse;
        if (out == null || out.getVertices() == null || out.getNormals() == null || out.getUVs() == null || out.getTriangles() == null
                || out.getVerticesCount() != vertexCount || out.getTriangles().capacity() != indexCount) {
            out = new Vertex();
            out.setVertices(new NativeFloatBuffer(vertexCount * 3));
            out.setNormals(new NativeFloatBuffer(vertexCount * 3));
            out.setUVs(new NativeFloatBuffer(vertexCount * 2));
            out.setTriangles(new NativeIntBuffer(indexCount));
            out.file = "@@BATCHING@@";
        }
        NativeFloatBuffer positions = out.getVertices(), normals = out.getNormals(), uvs = out.getUVs();
        NativeIntBuffer triangles = out.getTriangles();
        // Rewound because a reused bake's buffers may have been left at their ends.
        positions.position(0);
        normals.position(0);
        uvs.position(0);
        triangles.position(0);

        float[] normalMatrix = new float[16], inverse = new float[16];
        int base = 0;
        for (int i = 0; i < vertices.size(); i++) {
            Vertex vertex = vertices.get(i);
            float[] m = matrices.get(i);
            // The normal matrix is the inverse transpose, which keeps normals perpendicular to
            // surfaces under non-uniform scale; a singular matrix, such as one with a zero scale,
            // falls back to m itself. Only its upper 3x3 is used below.
            if (Matrix.invertM(inverse, 0, m, 0)) Matrix.transposeM(normalMatrix, 0, inverse, 0);
            else System.arraycopy(m, 0, normalMatrix, 0, 16);
            int count = vertex.getVerticesCount();
            FloatBuffer p = vertex.getVertices().toFloatBuffer();
            // Normals and uvs are read only when their buffers hold enough values for every
            // vertex; otherwise zeros are written for that mesh.
            FloatBuffer n = vertex.getNormals() != null && vertex.getNormals().capacity() >= count * 3 ? vertex.getNormals().toFloatBuffer() : null;
            FloatBuffer t = vertex.getUVs() != null && vertex.getUVs().capacity() >= count * 2 ? vertex.getUVs().toFloatBuffer() : null;
            for (int v = 0; v < count; v++) {
                float x = p.get(v * 3), y = p.get(v * 3 + 1), z = p.get(v * 3 + 2);
                // m is column-major, with the translation in m[12..14]. For example, an identity
                // matrix with m[12] = 5 moves (1, 2, 3) to (6, 2, 3).
                positions.put(m[0] * x + m[4] * y + m[8] * z + m[12]);
                positions.put(m[1] * x + m[5] * y + m[9] * z + m[13]);
                positions.put(m[2] * x + m[6] * y + m[10] * z + m[14]);
                if (n != null) {
                    x = n.get(v * 3);
                    y = n.get(v * 3 + 1);
                    z = n.get(v * 3 + 2);
                    float nx = normalMatrix[0] * x + normalMatrix[4] * y + normalMatrix[8] * z;
                    float ny = normalMatrix[1] * x + normalMatrix[5] * y + normalMatrix[9] * z;
                    float nz = normalMatrix[2] * x + normalMatrix[6] * y + normalMatrix[10] * z;
                    float l = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                    // A zero-length normal keeps l at 0, so it is written as zero instead of
                    // dividing by zero.
                    if (l > 0) l = 1f / l;
                    normals.put(nx * l);
                    normals.put(ny * l);
                    normals.put(nz * l);
                } else {
                    normals.put(0f);
                    normals.put(0f);
                    normals.put(0f);
                }
                uvs.put(t != null ? t.get(v * 2) : 0f);
                uvs.put(t != null ? t.get(v * 2 + 1) : 0f);
            }
            IntBuffer indices = vertex.getTriangles().toIntBuffer();
            // Indices are shifted past the vertices already written. In the example above, the
            // second mesh's index 0 becomes 4.
            for (int k = 0, c = vertex.getTrianglesCount() * 3; k < c; k++) triangles.put(indices.get(k) + base);
            base += count;
        }
        // Rewound again so readers of the bake start at the first value.
        positions.position(0);
        normals.position(0);
        uvs.position(0);
        triangles.position(0);
        out.apply();
        return out;
    }
}
