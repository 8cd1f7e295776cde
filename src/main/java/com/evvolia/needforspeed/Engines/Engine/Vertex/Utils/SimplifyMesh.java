/*
 * Simplifies a mesh into a new Vertex without modifying the source. simplify calls load to copy
 * positions and indices into plain arrays, then runs passes of edge collapses. Each collapse moves
 * one end to the position calculateError chooses, merges the quadrics and redirects triangles
 * through updateTriangles. updateMesh rebuilds the vertex-to-triangle index every fifth pass, and
 * compact writes the survivors into native buffers. All working arrays are instance fields that
 * load replaces on each call, so one instance runs one simplify at a time.
 */
package com.evvolia.needforspeed.Engines.Engine.Vertex.Utils;

import com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex;
import com.evvolia.needforspeed.Engines.Native.Base.NativeFloatBuffer;
import com.evvolia.needforspeed.Engines.Native.Base.NativeIntBuffer;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reduces a mesh by quadric-error edge collapses. Each pass collapses the edges whose error is
 * below a threshold that grows with the pass number raised to the agressiveness, so a higher
 * agressiveness collapses faster and less carefully. Edges on open borders (including uv seams,
 * where vertices are split) are kept. A surviving vertex keeps its own normal and uv.
 */
public class SimplifyMesh {

    private static final int MAX_ITERATIONS = 100;

    private final Vertex source;

    private double[] px, py, pz;
    /**
     * Per-vertex quadric: the ten distinct entries of a symmetric 4x4 matrix, upper triangle in
     * row order: xx, xy, xz, xw, yy, yz, yw, zz, zw, ww.
     */
    private double[][] q;
    private int[] tstart, tcount;
    /**
     * Set once on the first pass and never cleared; edges touching a border vertex are never
     * collapsed.
     */
    private boolean[] border;
    private int vertexCount;

    private int[][] tv;
    /**
     * Errors of the three edges (corner j to j + 1) and, at index 3, their minimum, used to skip a
     * whole triangle quickly.
     */
    private double[][] terr;
    /**
     * tdirty marks triangles changed in the current pass; their errors are fresh, so they wait for
     * the next pass.
     */
    private boolean[] tdeleted, tdirty;
    /**
     * Unit normals from the first pass only, the reference flipped compares new orientations
     * against.
     */
    private double[][] tn;
    private int triangleCount;

    /**
     * Parallel arrays: a triangle id and the corner (0 to 2) the owning vertex occupies in it.
     * refCount counts used entries, including those appended by collapses since the last rebuild.
     */
    private int[] refTid, refTvertex;
    private int refCount;

    public SimplifyMesh(Vertex vertex) {
        this.source = vertex;
    }

    /**
     * @param quality fraction of the triangles to keep, 0 to 1
     * @param agressiveness exponent of the error threshold growth (7 to 8 is usual)
     * @return a new mesh; a mesh without triangles is copied unchanged
     */
    public Vertex simplify(float quality, float agressiveness) {
        load();
        // Fixed at the input count: deletedTriangles keeps counting across the passes that drop
        // deleted triangles from the arrays.
        final int initialCount = triangleCount;
        // The clamp keeps quality in 0..1. Example: 1000 triangles at quality 0.25 give a target
        // of 250, so passes stop once 750 are deleted. Quality 1 makes the target equal the count,
        // and the loop ends before its first pass.
        int target = (int) (initialCount * Math.max(0f, Math.min(1f, quality)));
        int deletedTriangles = 0;
        int[] deleted0 = new int[0], deleted1 = new int[0];
        double[] p = new double[3];
        for (int iteration = 0; iteration < MAX_ITERATIONS && triangleCount > 0; iteration++) {
            if (initialCount - deletedTriangles <= target) break;
            if (iteration % 5 == 0) updateMesh(iteration);
            for (int i = 0; i < triangleCount; i++) tdirty[i] = false;
            // Example: agressiveness 7 gives 1e-9 * 3^7, about 2.2e-6, on pass 0, and 1e-9 * 10^7
            // = 0.01 on pass 7.
            double threshold = 0.000000001 * Math.pow(iteration + 3, agressiveness);
            for (int i = 0; i < triangleCount; i++) {
                if (terr[i][3] > threshold || tdeleted[i] || tdirty[i]) continue;
                for (int j = 0; j < 3; j++) {
                    if (terr[i][j] >= threshold) continue;
                    int i0 = tv[i][j], i1 = tv[i][(j + 1) % 3];
                    if (border[i0] || border[i1]) continue;
                    calculateError(i0, i1, p);
                    // flipped and updateTriangles index these by the position k in a vertex's
                    // slice, so each must hold at least that vertex's triangle count.
                    if (deleted0.length < tcount[i0]) deleted0 = new int[tcount[i0]];
                    if (deleted1.length < tcount[i1]) deleted1 = new int[tcount[i1]];
                    // Both ends are checked since each end's triangles move to p; the calls also
                    // fill deleted0 and deleted1 with the triangles shared by the edge.
                    if (flipped(p, i1, i0, deleted0) || flipped(p, i0, i1, deleted1)) continue;
                    px[i0] = p[0];
                    py[i0] = p[1];
                    pz[i0] = p[2];
                    // Summing the quadrics makes later errors at i0 measure the distance to both
                    // vertices' planes.
                    for (int k = 0; k < 10; k++) q[i0][k] += q[i1][k];
                    int start = refCount;
                    deletedTriangles += updateTriangles(i0, i0, deleted0);
                    deletedTriangles += updateTriangles(i0, i1, deleted1);
                    int count = refCount - start;
                    // If the new list fits in i0's old slice, it is copied back there; otherwise
                    // i0's slice is moved to the appended block. i1's slice is left behind, its
                    // live triangles now pointing at i0.
                    if (count <= tcount[i0]) {
                        System.arraycopy(refTid, start, refTid, tstart[i0], count);
                        System.arraycopy(refTvertex, start, refTvertex, tstart[i0], count);
                    } else {
                        tstart[i0] = start;
                    }
                    tcount[i0] = count;
                    // One collapse per triangle per pass: its corners have changed, so its other
                    // edge errors no longer apply.
                    break;
                }
                if (initialCount - deletedTriangles <= target) break;
            }
        }
        return compact();
    }

    private void load() {
        // Positions are read as 3 floats per vertex; with no vertices the triangle count is forced
        // to 0 and neither buffer is read.
        vertexCount = source.getVerticesCount();
        FloatBuffer v = source.getVertices() != null ? source.getVertices().toFloatBuffer() : null;
        px = new double[vertexCount];
        py = new double[vertexCount];
        pz = new double[vertexCount];
        for (int i = 0; i < vertexCount; i++) {
            px[i] = v.get(i * 3);
            py[i] = v.get(i * 3 + 1);
            pz[i] = v.get(i * 3 + 2);
        }
        q = new double[vertexCount][10];
        tstart = new int[vertexCount];
        tcount = new int[vertexCount];
        border = new boolean[vertexCount];
        triangleCount = source.getVerticesCount() > 0 ? source.getTrianglesCount() : 0;
        IntBuffer t = triangleCount > 0 ? source.getTriangles().toIntBuffer() : null;
        tv = new int[triangleCount][3];
        terr = new double[triangleCount][4];
        tdeleted = new boolean[triangleCount];
        tdirty = new boolean[triangleCount];
        tn = new double[triangleCount][3];
        for (int i = 0; i < triangleCount; i++) {
            for (int j = 0; j < 3; j++) tv[i][j] = t.get(i * 3 + j);
        }
        refTid = new int[triangleCount * 3 * 2];
        refTvertex = new int[triangleCount * 3 * 2];
    }

    private void ensureRefCapacity(int size) {
        if (size <= refTid.length) return;
        int n = Math.max(size, refTid.length * 2);
        int[] a = new int[n], b = new int[n];
        System.arraycopy(refTid, 0, a, 0, refCount);
        System.arraycopy(refTvertex, 0, b, 0, refCount);
        refTid = a;
        refTvertex = b;
    }

    /**
     * Checks whether moving vertex i0 to p flips one of its triangles or makes it degenerate.
     * Triangles shared with the other edge end, which the collapse deletes, are marked in deleted.
     */
    private boolean flipped(double[] p, int other, int i0, int[] deleted) {
        for (int k = 0; k < tcount[i0]; k++) {
            int tid = refTid[tstart[i0] + k];
            if (tdeleted[tid]) continue;
            int s = refTvertex[tstart[i0] + k];
            int id1 = tv[tid][(s + 1) % 3], id2 = tv[tid][(s + 2) % 3];
            // This triangle contains the whole edge and becomes degenerate, so it is marked for
            // deletion rather than tested.
            if (id1 == other || id2 == other) {
                deleted[k] = 1;
                continue;
            }
            double d1x = px[id1] - p[0], d1y = py[id1] - p[1], d1z = pz[id1] - p[2];
            double d2x = px[id2] - p[0], d2y = py[id2] - p[1], d2z = pz[id2] - p[2];
            double l1 = Math.sqrt(d1x * d1x + d1y * d1y + d1z * d1z), l2 = Math.sqrt(d2x * d2x + d2y * d2y + d2z * d2z);
            if (l1 == 0 || l2 == 0) return true;
            d1x /= l1; d1y /= l1; d1z /= l1;
            d2x /= l2; d2y /= l2; d2z /= l2;
            // Rejects moves that make the two remaining edges nearly parallel, |cos| above 0.999,
            // about 2.6 degrees.
            if (Math.abs(d1x * d2x + d1y * d2y + d1z * d2z) > 0.999) return true;
            double nx = d1y * d2z - d1z * d2y, ny = d1z * d2x - d1x * d2z, nz = d1x * d2y - d1y * d2x;
            double nl = Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (nl == 0) return true;
            // Every live triangle's mark is written before a false return, so stale marks from an
            // earlier edge never reach updateTriangles.
            deleted[k] = 0;
            // The cosine between the new normal and the stored one must reach 0.2, so a normal
            // turning by more than about 78 degrees rejects the collapse.
            if ((nx * tn[tid][0] + ny * tn[tid][1] + nz * tn[tid][2]) / nl < 0.2) return true;
        }
        return false;
    }

    /**
     * Points the triangles of vertex v at i0, deleting those marked in deleted, and appends them
     * to the reference list. Returns the number of triangles deleted.
     */
    private int updateTriangles(int i0, int v, int[] deleted) {
        int deletedCount = 0;
        double[] p = new double[3];
        for (int k = 0; k < tcount[v]; k++) {
            int tid = refTid[tstart[v] + k], s = refTvertex[tstart[v] + k];
            if (tdeleted[tid]) continue;
            if (deleted[k] == 1) {
                tdeleted[tid] = true;
                deletedCount++;
                continue;
            }
            // For v == i0 this changes nothing, but the errors below are still recomputed because
            // i0 moved and its quadric grew.
            tv[tid][s] = i0;
            tdirty[tid] = true;
            terr[tid][0] = calculateError(tv[tid][0], tv[tid][1], p);
            terr[tid][1] = calculateError(tv[tid][1], tv[tid][2], p);
            terr[tid][2] = calculateError(tv[tid][2], tv[tid][0], p);
            terr[tid][3] = Math.min(terr[tid][0], Math.min(terr[tid][1], terr[tid][2]));
            ensureRefCapacity(refCount + 1);
            refTid[refCount] = tid;
            refTvertex[refCount] = s;
            refCount++;
        }
        return deletedCount;
    }

    /**
     * Drops deleted triangles and rebuilds the vertex-to-triangle references; on the first pass
     * also computes the quadrics, the triangle errors and the border flags.
     */
    private void updateMesh(int iteration) {
        // Compaction keeps live triangles in their order, and the row arrays are moved by
        // reference. tdirty is not carried because simplify clears it each pass.
        if (iteration > 0) {
            int dst = 0;
            for (int i = 0; i < triangleCount; i++) {
                if (tdeleted[i]) continue;
                tv[dst] = tv[i];
                terr[dst] = terr[i];
                tn[dst] = tn[i];
                tdeleted[dst] = false;
                dst++;
            }
            triangleCount = dst;
        }
        if (iteration == 0) {
            for (int i = 0; i < triangleCount; i++) {
                int a = tv[i][0], b = tv[i][1], c = tv[i][2];
                double e1x = px[b] - px[a], e1y = py[b] - py[a], e1z = pz[b] - pz[a];
                double e2x = px[c] - px[a], e2y = py[c] - py[a], e2z = pz[c] - pz[a];
                double nx = e1y * e2z - e1z * e2y, ny = e1z * e2x - e1x * e2z, nz = e1x * e2y - e1y * e2x;
                double l = Math.sqrt(nx * nx + ny * ny + nz * nz);
                if (l > 0) {
                    nx /= l;
                    ny /= l;
                    nz /= l;
                }
                tn[i][0] = nx;
                tn[i][1] = ny;
                tn[i][2] = nz;
                // Plane n·x + d = 0 through corner a. Its quadric is the outer product of (nx, ny,
                // nz, d) with itself, added to each corner. A zero-area triangle keeps a zero
                // normal and adds nothing.
                double d = -(nx * px[a] + ny * py[a] + nz * pz[a]);
                double[] plane = {nx * nx, nx * ny, nx * nz, nx * d, ny * ny, ny * nz, ny * d, nz * nz, nz * d, d * d};
                for (int j = 0; j < 3; j++) {
                    double[] qv = q[tv[i][j]];
                    for (int k = 0; k < 10; k++) qv[k] += plane[k];
                }
            }
            double[] p = new double[3];
            for (int i = 0; i < triangleCount; i++) {
                for (int j = 0; j < 3; j++) terr[i][j] = calculateError(tv[i][j], tv[i][(j + 1) % 3], p);
                terr[i][3] = Math.min(terr[i][0], Math.min(terr[i][1], terr[i][2]));
            }
        }
        buildReferences();
        if (iteration == 0) {
            // A vertex is on a border when one of its edges belongs to a single triangle.
            for (int i = 0; i < vertexCount; i++) {
                List<Integer> ids = new ArrayList<>();
                List<Integer> counts = new ArrayList<>();
                for (int k = 0; k < tcount[i]; k++) {
                    int tid = refTid[tstart[i] + k];
                    for (int j = 0; j < 3; j++) {
                        int id = tv[tid][j];
                        // Counts how often each vertex appears among vertex i's triangles. i
                        // itself appears in all of them, while a neighbour seen only once shares
                        // just one triangle with i, so that edge is open and the neighbour is
                        // marked.
                        int at = ids.indexOf(id);
                        if (at < 0) {
                            ids.add(id);
                            counts.add(1);
                        } else {
                            counts.set(at, counts.get(at) + 1);
                        }
                    }
                }
                for (int j = 0; j < ids.size(); j++) {
                    if (counts.get(j) == 1) border[ids.get(j)] = true;
                }
            }
        }
    }

    private void buildReferences() {
        for (int i = 0; i < vertexCount; i++) {
            tstart[i] = 0;
            tcount[i] = 0;
        }
        for (int i = 0; i < triangleCount; i++) {
            for (int j = 0; j < 3; j++) tcount[tv[i][j]]++;
        }
        // Prefix sums turn the counts into slice starts. Example: counts 2, 3, 1 give starts 0, 2,
        // 5; the counts are then zeroed and refilled as the fill cursor.
        int start = 0;
        for (int i = 0; i < vertexCount; i++) {
            tstart[i] = start;
            start += tcount[i];
            tcount[i] = 0;
        }
        ensureRefCapacity(triangleCount * 3);
        for (int i = 0; i < triangleCount; i++) {
            for (int j = 0; j < 3; j++) {
                int v = tv[i][j];
                refTid[tstart[v] + tcount[v]] = i;
                refTvertex[tstart[v] + tcount[v]] = j;
                tcount[v]++;
            }
        }
        refCount = triangleCount * 3;
    }

    private static double det(double[] m, int a11, int a12, int a13, int a21, int a22, int a23, int a31, int a32, int a33) {
        return m[a11] * m[a22] * m[a33] + m[a13] * m[a21] * m[a32] + m[a12] * m[a23] * m[a31]
                - m[a13] * m[a22] * m[a31] - m[a11] * m[a23] * m[a32] - m[a12] * m[a21] * m[a33];
    }

    private static double vertexError(double[] m, double x, double y, double z) {
        // Evaluates v^T Q v for v = (x, y, z, 1), doubling the off-diagonal terms because m stores
        // each only once.
        return m[0] * x * x + 2 * m[1] * x * y + 2 * m[2] * x * z + 2 * m[3] * x + m[4] * y * y
                + 2 * m[5] * y * z + 2 * m[6] * y + m[7] * z * z + 2 * m[8] * z + m[9];
    }

    /**
     * Error of collapsing the edge (a, b), writing the best position into result.
     */
    private double calculateError(int a, int b, double[] result) {
        double[] m = new double[10];
        for (int k = 0; k < 10; k++) m[k] = q[a][k] + q[b][k];
        boolean onBorder = border[a] && border[b];
        // Indices 0,1,2 / 1,4,5 / 2,5,7 form the upper-left 3x3 block of the quadric; a non-zero
        // determinant lets Cramer's rule give the position minimising the error.
        double det = det(m, 0, 1, 2, 1, 4, 5, 2, 5, 7);
        if (det != 0 && !onBorder) {
            result[0] = -1 / det * det(m, 1, 2, 3, 4, 5, 6, 5, 7, 8);
            result[1] = 1 / det * det(m, 0, 2, 3, 1, 5, 6, 2, 7, 8);
            result[2] = -1 / det * det(m, 0, 1, 3, 1, 4, 6, 2, 5, 8);
            return vertexError(m, result[0], result[1], result[2]);
        }
        // When the system is singular or both ends lie on a border, the cheapest of the two ends
        // and the midpoint is used. On ties, a wins over b and b over the midpoint.
        double mx = (px[a] + px[b]) / 2, my = (py[a] + py[b]) / 2, mz = (pz[a] + pz[b]) / 2;
        double e1 = vertexError(m, px[a], py[a], pz[a]);
        double e2 = vertexError(m, px[b], py[b], pz[b]);
        double e3 = vertexError(m, mx, my, mz);
        double error = Math.min(e1, Math.min(e2, e3));
        if (error == e1) {
            result[0] = px[a]; result[1] = py[a]; result[2] = pz[a];
        } else if (error == e2) {
            result[0] = px[b]; result[1] = py[b]; result[2] = pz[b];
        } else {
            result[0] = mx; result[1] = my; result[2] = mz;
        }
        return error;
    }

    /**
     * Builds the result mesh from the surviving triangles and the vertices they use, copying the
     * normals, uvs and colours of those vertices.
     */
    private Vertex compact() {
        // Remapped indices follow first use by a surviving triangle, so vertices used by no live
        // triangle are dropped. Example: live triangles (5, 2, 7) and (2, 9, 5) map 5, 2, 7, 9 to
        // 0, 1, 2, 3.
        int[] remap = new int[vertexCount];
        Arrays.fill(remap, -1);
        int kept = 0, trianglesKept = 0;
        for (int i = 0; i < triangleCount; i++) {
            if (tdeleted[i]) continue;
            trianglesKept++;
            for (int j = 0; j < 3; j++) {
                if (remap[tv[i][j]] < 0) remap[tv[i][j]] = kept++;
            }
        }
        Vertex result = new Vertex();
        NativeFloatBuffer vertices = new NativeFloatBuffer(kept * 3);
        vertices.position(0);
        float[] position = new float[kept * 3];
        for (int i = 0; i < vertexCount; i++) {
            int r = remap[i];
            if (r < 0) continue;
            position[r * 3] = (float) px[i];
            position[r * 3 + 1] = (float) py[i];
            position[r * 3 + 2] = (float) pz[i];
        }
        for (float f : position) vertices.put(f);
        vertices.position(0);
        NativeIntBuffer triangles = new NativeIntBuffer(trianglesKept * 3);
        triangles.position(0);
        for (int i = 0; i < triangleCount; i++) {
            if (tdeleted[i]) continue;
            for (int j = 0; j < 3; j++) triangles.put(remap[tv[i][j]]);
        }
        triangles.position(0);
        result.setVertices(vertices);
        result.setTriangles(triangles);
        // Only normals, uvs and colours are carried over; tangents, bitangents, joints and weights
        // are left unset on the result.
        result.setNormals(copyAttribute(source.getNormals(), 3, remap, kept));
        result.setUVs(copyAttribute(source.getUVs(), 2, remap, kept));
        result.setColors(copyAttribute(source.getColors(), 4, remap, kept));
        result.isUVPaintPrepared = source.isUVPaintPrepared;
        return result;
    }

    private NativeFloatBuffer copyAttribute(NativeFloatBuffer buffer, int size, int[] remap, int kept) {
        // A missing buffer, or one shorter than vertexCount entries of the given size, yields null
        // instead of reading past its end.
        if (buffer == null || buffer.capacity() < vertexCount * size) return null;
        FloatBuffer in = buffer.toFloatBuffer();
        float[] values = new float[kept * size];
        for (int i = 0; i < vertexCount; i++) {
            int r = remap[i];
            if (r < 0) continue;
            for (int k = 0; k < size; k++) values[r * size + k] = in.get(i * size + k);
        }
        NativeFloatBuffer out = new NativeFloatBuffer(kept * size);
        out.position(0);
        for (float f : values) out.put(f);
        out.position(0);
        return out;
    }
}
