/*
 * Holds one mesh's data in native buffers and mirrors it on the GPU lazily. Setters store a buffer
 * and raise gpuDirty, and setVertices also drops the cached bounding box. The VBO and VIO getters
 * call updateGPU, which recreates every GPU copy when the data changed or Engine.engineInstanceID
 * moved on. Renderers register through addLink and are held weakly. traceRay tests a world-space
 * ray against every triangle, and loadPrimitive reads the sky meshes through ObjController.
 */
package com.evvolia.needforspeed.Engines.Engine.Vertex;

import com.evvolia.needforspeed.Core.Core;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer.ModelLinkReference;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evvolia.needforspeed.Engines.Engine.Engine;
import com.evvolia.needforspeed.Engines.Engine.Laser.LaserHit;
import com.evvolia.needforspeed.Engines.Engine.Laser.Ray;
import com.evvolia.needforspeed.Engines.Engine.ObjController.ObjController;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evvolia.needforspeed.Engines.Engine.Vector.AABB;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector3;
import com.evvolia.needforspeed.Engines.Graphics.VAOS.VBIDController;
import com.evvolia.needforspeed.Engines.Graphics.VAOS.VBO;
import com.evvolia.needforspeed.Engines.Graphics.VAOS.VBOController;
import com.evvolia.needforspeed.Engines.Graphics.VAOS.VIO;
import com.evvolia.needforspeed.Engines.Graphics.VAOS.VIOController;
import com.evvolia.needforspeed.Engines.Native.Base.NativeFloatBuffer;
import com.evvolia.needforspeed.Engines.Native.Base.NativeIntBuffer;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * An engine mesh: per-vertex buffers (3 floats per position, normal, tangent and bitangent, 2 per
 * uv, 4 per colour, joint and weight) and a triangle index buffer (3 ints per triangle). The GPU
 * copies are uploaded through VBOController/VIOController on first use after a change.
 */
public class Vertex {

    /**
     * Chooses which sky mesh setting loadPrimitive reads.
     */
    public enum Primitive {
        CUBEMAP,
        PANORAMA
    }

    /**
     * Source path of the mesh ("@@ASSET@@" prefixed for assets), or a generated name.
     */
    public String file;
    public boolean isUVPaintPrepared = false;

    private NativeFloatBuffer vertices, normals, uvs, tangents, biTangents, colors, joints, weights;
    private NativeIntBuffer triangles;

    /**
     * Renderers using this mesh, held weakly.
     */
    private final List<ModelLinkReference> links = new ArrayList<>();
    /**
     * Null means stale; rebuilt lazily by getBoundingBox.
     */
    private AABB boundingBox;

    // GPU copies
    private final VBIDController vbidController = new VBIDController();
    private VBO verticesVBO, normalsVBO, uvsVBO, tangentsVBO, biTangentsVBO, colorsVBO;
    private VIO trianglesVIO;
    /**
     * Starts true so the first GPU getter uploads.
     */
    private boolean gpuDirty = true;
    /**
     * Engine.engineInstanceID at the last upload; a different current value means the names belong
     * to a lost context.
     */
    private int gpuEngineInstance;

    /**
     * Marks the buffers as changed: the bounding box is recomputed and the GPU copies are uploaded
     * again on their next use. Reads no buffer, so it may be called before they are set.
     */
    public void apply() {
        boundingBox = null;
        gpuDirty = true;
    }

    public NativeFloatBuffer getVertices() { return vertices; }

    /**
     * Only positions affect the bounding box, so only this setter goes through apply; the others
     * just raise gpuDirty.
     */
    public void setVertices(NativeFloatBuffer vertices) { this.vertices = vertices; apply(); }

    public NativeFloatBuffer getNormals() { return normals; }

    public void setNormals(NativeFloatBuffer normals) { this.normals = normals; gpuDirty = true; }

    public NativeFloatBuffer getUVs() { return uvs; }

    public void setUVs(NativeFloatBuffer uvs) { this.uvs = uvs; gpuDirty = true; }

    public NativeFloatBuffer getTangents() { return tangents; }

    public void setTangents(NativeFloatBuffer tangents) { this.tangents = tangents; gpuDirty = true; }

    public NativeFloatBuffer getBiTangents() { return biTangents; }

    public void setBiTangents(NativeFloatBuffer biTangents) { this.biTangents = biTangents; gpuDirty = true; }

    public NativeFloatBuffer getColors() { return colors; }

    public void setColors(NativeFloatBuffer colors) { this.colors = colors; gpuDirty = true; }

    public NativeFloatBuffer getJoints() { return joints; }

    /**
     * Joints and weights are never uploaded, so changing them leaves gpuDirty alone.
     */
    public void setJoints(NativeFloatBuffer joints) { this.joints = joints; }

    public NativeFloatBuffer getWeights() { return weights; }

    public void setWeights(NativeFloatBuffer weights) { this.weights = weights; }

    public NativeIntBuffer getTriangles() { return triangles; }

    public void setTriangles(NativeIntBuffer triangles) { this.triangles = triangles; gpuDirty = true; }

    public int getVerticesCount() {
        // Example: a buffer of capacity 30 holds 10 vertices; a remainder, as with capacity 31, is
        // ignored.
        return vertices == null ? 0 : vertices.capacity() / 3;
    }

    public int getTrianglesCount() {
        // Same division for indices: capacity 36 is 12 triangles.
        return triangles == null ? 0 : triangles.capacity() / 3;
    }

    /**
     * Axis-aligned box around the positions, cached until the positions change.
     */
    public AABB getBoundingBox() {
        // Read into a local once, so an apply() from another thread between the check and the
        // return cannot make this return null.
        AABB box = boundingBox;
        if (box == null) {
            Vector3 min = new Vector3(), max = new Vector3();
            int count = getVerticesCount();
            // Without vertices, the box is made from the freshly constructed vectors. The
            // MAX_VALUE sentinels below are used only when there is at least one position to
            // shrink them.
            if (count > 0) {
                FloatBuffer v = vertices.toFloatBuffer();
                min.set(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
                max.set(-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
                for (int i = 0; i < count; i++) {
                    float x = v.get(i * 3), y = v.get(i * 3 + 1), z = v.get(i * 3 + 2);
                    min.set(Math.min(min.x, x), Math.min(min.y, y), Math.min(min.z, z));
                    max.set(Math.max(max.x, x), Math.max(max.y, y), Math.max(max.z, z));
                }
            }
            boundingBox = box = new AABB(min, max);
        }
        return box;
    }

    // Links

    /**
     * Registers a renderer using this mesh; a renderer already linked is not added twice.
     */
    public void addLink(ModelRenderer modelRenderer) {
        synchronized (links) {
            // Iterates backwards so removing collected links does not skip entries; the cleanup
            // happens on every add.
            for (int i = links.size() - 1; i >= 0; i--) {
                ModelLinkReference link = links.get(i);
                if (!link.validate()) links.remove(i);
                else if (link.get() == modelRenderer) return;
            }
            links.add(new ModelLinkReference(modelRenderer));
        }
    }

    public void removeLink(ModelRenderer modelRenderer) {
        synchronized (links) {
            for (int i = links.size() - 1; i >= 0; i--) {
                ModelLinkReference link = links.get(i);
                // Also drops links whose renderer has been collected.
                if (!link.validate() || link.get() == modelRenderer) links.remove(i);
            }
        }
    }

    // GPU

    public VBO getVerticesVBO() {
        // Every GPU getter may trigger an upload, so they share updateGPU's GL-thread requirement.
        updateGPU();
        return verticesVBO;
    }

    public VBO getNormalsVBO() {
        updateGPU();
        return normalsVBO;
    }

    public VBO getUVsVBO() {
        updateGPU();
        return uvsVBO;
    }

    public VBO getTangentsVBO() {
        updateGPU();
        return tangentsVBO;
    }

    public VBO getBiTangentsVBO() {
        updateGPU();
        return biTangentsVBO;
    }

    public VBO getColorsVBO() {
        updateGPU();
        return colorsVBO;
    }

    public VIO getTrianglesVIO() {
        updateGPU();
        return trianglesVIO;
    }

    /**
     * Uploads the buffers the mesh has (joints and weights aside) and its triangles when they
     * changed or the GL context was recreated since the last upload. Must run on the GL thread.
     */
    public void updateGPU() {
        if (gpuEngineInstance != Engine.engineInstanceID) {
            // The old names died with their context; they are not deleted, only forgotten.
            verticesVBO = normalsVBO = uvsVBO = tangentsVBO = biTangentsVBO = colorsVBO = null;
            trianglesVIO = null;
            gpuDirty = true;
        }
        if (!gpuDirty) return;
        // Existing copies are destroyed before new ones are made. After a context change they were
        // nulled above, so nothing from the dead context is destroyed.
        for (VBO vbo : new VBO[]{verticesVBO, normalsVBO, uvsVBO, tangentsVBO, biTangentsVBO, colorsVBO})
            if (vbo != null) vbo.destroy();
        if (trianglesVIO != null) trianglesVIO.destroy();
        verticesVBO = VBOController.createVBO(vbidController, vertices);
        normalsVBO = VBOController.createVBO(vbidController, normals);
        uvsVBO = VBOController.createVBO(vbidController, uvs);
        tangentsVBO = VBOController.createVBO(vbidController, tangents);
        biTangentsVBO = VBOController.createVBO(vbidController, biTangents);
        colorsVBO = VBOController.createVBO(vbidController, colors);
        // The index buffer is given the triangle count alongside its data.
        trianglesVIO = triangles == null ? null : VIOController.createVIO(vbidController, triangles, getTrianglesCount());
        // Recording the instance and clearing the flag last means an exception during an upload
        // leaves the mesh marked for another attempt.
        gpuEngineInstance = Engine.engineInstanceID;
        gpuDirty = false;
    }

    // Ray tracing

    /**
     * Intersects the ray with the triangles placed by the transform's global matrix and returns
     * the closest hit within the ray's length, or null.
     */
    public LaserHit traceRay(Transform transform, Ray ray, JAVARuntime.Vertex.RayMode rayMode) {
        if (vertices == null || triangles == null) return null;
        float[] m = transform.getGlobalMatrix().values;
        Vector3 origin = ray.getRayDirection().getOrigin();
        Vector3 direction = new Vector3(ray.getRayDirection().getDirection().x, ray.getRayDirection().getDirection().y, ray.getRayDirection().getDirection().z);
        // Normalised so the distance from intersect is in world units and comparable with the
        // ray's length.
        direction.normalizeLocal();
        FloatBuffer v = vertices.toFloatBuffer();
        IntBuffer t = triangles.toIntBuffer();
        float[] a = new float[3], b = new float[3], c = new float[3];
        // Starting at the ray's length drops hits beyond it; each closer hit lowers the bound.
        float best = ray.getDistance();
        boolean hit = false;
        for (int i = 0, n = getTrianglesCount() * 3; i < n; i += 3) {
            // Vertices are transformed per triangle, so a shared vertex is transformed once for
            // each triangle using it.
            toWorld(m, v, t.get(i), a);
            toWorld(m, v, t.get(i + 1), b);
            toWorld(m, v, t.get(i + 2), c);
            float d = intersect(origin, direction, a, b, c);
            // A hit exactly at the current best still counts, so a hit at exactly the ray's length
            // is reported.
            if (d >= 0 && d <= best) {
                best = d;
                hit = true;
            }
        }
        if (!hit) return null;
        // The hit point is rebuilt from the origin and the nearest distance along the unit
        // direction.
        Vector3 point = new Vector3(origin.x + direction.x * best, origin.y + direction.y * best, origin.z + direction.z * best);
        return new LaserHit(point, best);
    }

    private static void toWorld(float[] m, FloatBuffer v, int index, float[] out) {
        float x = v.get(index * 3), y = v.get(index * 3 + 1), z = v.get(index * 3 + 2);
        // The matrix is read column-major with translation in elements 12 to 14, so this applies
        // the full affine transform to the point.
        out[0] = m[0] * x + m[4] * y + m[8] * z + m[12];
        out[1] = m[1] * x + m[5] * y + m[9] * z + m[13];
        out[2] = m[2] * x + m[6] * y + m[10] * z + m[14];
    }

    /**
     * Moller-Trumbore ray/triangle test for a unit direction d. Returns the distance along the ray,
     * or -1 when there is no hit in front of the origin.
     */
    private static float intersect(Vector3 o, Vector3 d, float[] a, float[] b, float[] c) {
        float e1x = b[0] - a[0], e1y = b[1] - a[1], e1z = b[2] - a[2];
        float e2x = c[0] - a[0], e2y = c[1] - a[1], e2z = c[2] - a[2];
        float px = d.y * e2z - d.z * e2y, py = d.z * e2x - d.x * e2z, pz = d.x * e2y - d.y * e2x;
        float det = e1x * px + e1y * py + e1z * pz;
        // A determinant near zero means the ray runs parallel to the triangle's plane; taking its
        // absolute value lets back-facing triangles be hit too.
        if (Math.abs(det) < 1e-8f) return -1;
        float inv = 1f / det;
        float tx = o.x - a[0], ty = o.y - a[1], tz = o.z - a[2];
        // u and w are barycentric coordinates; the point lies inside only when both are
        // non-negative and sum to at most 1.
        float u = (tx * px + ty * py + tz * pz) * inv;
        if (u < 0 || u > 1) return -1;
        float qx = ty * e1z - tz * e1y, qy = tz * e1x - tx * e1z, qz = tx * e1y - ty * e1x;
        float w = (d.x * qx + d.y * qy + d.z * qz) * inv;
        if (w < 0 || u + w > 1) return -1;
        float dist = (e2x * qx + e2y * qy + e2z * qz) * inv;
        return dist >= 0 ? dist : -1;
    }

    // Primitives

    /**
     * The sky meshes named by the engine settings (SKYBOX_MESH for CUBEMAP, SKYBOX_MESH_PANORAMA
     * for PANORAMA), read as OBJ from the assets or the project; null when the file is missing.
     */
    public static Vertex loadPrimitive(Primitive primitive) {
        // Fully qualified because the imported Engine class has the same simple name.
        com.evvolia.needforspeed.Core.Components.Settings.Engine.Engine settings = Core.settingsController.engine;
        // SKYBOX_MESH_FROM_ASSETS chooses between the assets and the project for both primitives.
        return ObjController.importObj(primitive == Primitive.CUBEMAP ? settings.SKYBOX_MESH : settings.SKYBOX_MESH_PANORAMA, settings.SKYBOX_MESH_FROM_ASSETS);
    }
}
