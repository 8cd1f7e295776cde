/*
 * Keeps an object's local TRS values and lazily builds the local and global matrices from them.
 * Every global query goes through refresh(). refresh() first calls buildLocal, which compares the
 * live values with the last-built snapshot, and then recursively refreshes the parent chain. It
 * rebuilds only when something changed or the parent's matrix id moved. Ids come from one shared
 * counter, so a parent rebuild shows up to each child as a different id. updateMirrorMatrix lets
 * callers copy a matrix only when that id changes. set(Matrix4) and the getters for global
 * rotation and scale go the other way, splitting a matrix back into scale and quaternion.
 */
package com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Transform;

import android.opengl.Matrix;

import com.evvolia.needforspeed.Engines.Engine.Engine;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Engine.Quaternion.Quaternion;
import com.evvolia.needforspeed.Engines.Engine.Vector.Matrix4;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector3;
import com.google.gson.annotations.Expose;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Local position, rotation and scale of a GameObject, and its global matrix through the parents
 * (global = parent global * translation * rotation * scale, column-major like android.opengl.Matrix).
 * The global matrix is cached: it is rebuilt when the local values (also written straight into the
 * vectors the getters return) or the parent's matrix changed, or after forceInvalidateGlobalState.
 * Each rebuilt matrix gets a new id. Object axes: right +X, up +Y, forward +Z.
 */
public class Transform {

    /**
     * Shared by all transforms, so an id identifies one rebuild across the whole scene. It starts
     * at 1, so real ids never equal NO_PARENT.
     */
    private static final AtomicInteger matrixIds = new AtomicInteger();
    /**
     * Serves both as the initial matrixId and as the builtParentId marker for "built without a
     * parent".
     */
    private static final int NO_PARENT = 0;

    @Expose
    private Vector3 position = new Vector3();
    @Expose
    private Quaternion rotation = new Quaternion();
    @Expose
    private Vector3 scale = new Vector3(1, 1, 1);
    /**
     * Static objects may be batched together (MaterialBatchingController).
     */
    @Expose
    private boolean isStatic = false;
    /**
     * The global matrix is the local one alone, whatever the parents are.
     */
    @Expose
    private boolean ignoreParentMatrix = false;

    private GameObject gameObject;
    private JAVARuntime.Transform run;

    private final Matrix4 localMatrix = new Matrix4();
    private final Matrix4 globalMatrix = new Matrix4();
    /**
     * The local values the local matrix was built from.
     */
    private final float[] builtLocal = new float[10];
    /**
     * Starts true so that the first refresh always builds both matrices.
     */
    private boolean invalid = true;
    private int matrixId = NO_PARENT;
    /**
     * The parent's matrixId at the last global build; a mismatch means the parent moved since
     * then.
     */
    private int builtParentId = NO_PARENT;

    public Transform() {
    }

    public Transform(Vector3 position) {
        setPosition(position);
    }

    public void setGameObject(GameObject gameObject) {
        this.gameObject = gameObject;
        // A new owner may have a different parent, so the cached global matrix is forced stale.
        invalid = true;
    }

    // ---- local values (live) ----

    public Vector3 getPosition() {
        return position;
    }

    public Quaternion getRotation() {
        return rotation;
    }

    public Vector3 getScale() {
        return scale;
    }

    /**
     * Copies the components rather than replacing the instance, so vectors handed out by the
     * getters stay live.
     */
    public void setPosition(Vector3 v) {
        position.x = v.x;
        position.y = v.y;
        position.z = v.z;
    }

    public void setRotation(Quaternion q) {
        rotation.x = q.x;
        rotation.y = q.y;
        rotation.z = q.z;
        rotation.w = q.w;
    }

    public void setScale(Vector3 v) {
        scale.x = v.x;
        scale.y = v.y;
        scale.z = v.z;
    }

    /**
     * Sets the local values from a TRS matrix.
     */
    public void set(Matrix4 matrix) {
        float[] m = matrix.values;
        // In column-major order, indices 12 to 14 hold the translation column.
        position.x = m[12];
        position.y = m[13];
        position.z = m[14];
        float[] s = new float[3];
        // The scale comes from the column lengths and is then divided out so that toQuaternion
        // sees a pure rotation.
        columnScales(m, s);
        scale.x = s[0];
        scale.y = s[1];
        scale.z = s[2];
        toQuaternion(m, s, rotation);
        // Forces a rebuild even though buildLocal would also detect the changed values.
        invalid = true;
    }

    public boolean isStaticOrForced() {
        return isStatic;
    }

    public boolean isDynamicOrForced() {
        return !isStatic;
    }

    public boolean isIgnoreParentMatrix() {
        return ignoreParentMatrix;
    }

    // ---- global state ----

    /**
     * Marks the cached global matrix stale (e.g. after the parent changed).
     */
    public void forceInvalidateGlobalState() {
        invalid = true;
    }

    /**
     * Brings the global matrix up to date now.
     */
    public void recalculateMatrices() {
        refresh();
    }

    /**
     * The up to date global matrix (the cached instance: read it, do not keep or change it).
     */
    public synchronized Matrix4 getGlobalMatrix() {
        refresh();
        return globalMatrix;
    }

    /**
     * Copies the global matrix into out when its id differs from lastId; returns the current id.
     */
    public synchronized int updateMirrorMatrix(float[] out, int lastId) {
        // The first rebuild always runs and yields an id of at least 1, so a caller that starts
        // with lastId 0 always gets a copy. It should then pass back the returned id.
        int id = refresh();
        if (id != lastId)
            System.arraycopy(globalMatrix.values, 0, out, 0, 16);
        return id;
    }

    public synchronized Vector3 getGlobalPosition() {
        refresh();
        float[] m = globalMatrix.values;
        // Returns a new vector each call; writing to it does not move the object.
        return new Vector3(m[12], m[13], m[14]);
    }

    public synchronized float getGlobalPositionX() {
        refresh();
        return globalMatrix.values[12];
    }

    public synchronized float getGlobalPositionZ() {
        refresh();
        return globalMatrix.values[14];
    }

    public synchronized Quaternion getGlobalRotation() {
        refresh();
        float[] s = new float[3];
        columnScales(globalMatrix.values, s);
        Quaternion q = new Quaternion();
        toQuaternion(globalMatrix.values, s, q);
        return q;
    }

    public synchronized Vector3 getGlobalScale() {
        refresh();
        float[] s = new float[3];
        columnScales(globalMatrix.values, s);
        return new Vector3(s[0], s[1], s[2]);
    }

    /**
     * The largest global scale factor, for scaling bounding radii.
     */
    public synchronized float getGlobalScaleRadius() {
        refresh();
        float[] s = new float[3];
        columnScales(globalMatrix.values, s);
        // Abs is needed because columnScales may return a negative X scale for mirrored matrices.
        return Math.max(Math.abs(s[0]), Math.max(Math.abs(s[1]), Math.abs(s[2])));
    }

    /**
     * Distance from the global position to the point.
     */
    public synchronized float globalSqrtDistance(Vector3 point) {
        refresh();
        float[] m = globalMatrix.values;
        float dx = m[12] - point.x, dy = m[13] - point.y, dz = m[14] - point.z;
        // Returns the true distance, not its square, despite the name.
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * out = global matrix * in (a point); in and out may be the same vector.
     */
    public synchronized void transformPoint(Vector3 in, Vector3 out) {
        refresh();
        float[] m = globalMatrix.values;
        // The inputs are copied first so that out may alias in without corrupting later rows.
        float x = in.x, y = in.y, z = in.z;
        out.x = m[0] * x + m[4] * y + m[8] * z + m[12];
        out.y = m[1] * x + m[5] * y + m[9] * z + m[13];
        out.z = m[2] * x + m[6] * y + m[10] * z + m[14];
    }

    public void forward(Vector3 out) {
        axis(2, 1, out);
    }

    public void up(Vector3 out) {
        axis(1, 1, out);
    }

    public void right(Vector3 out) {
        axis(0, 1, out);
    }

    public void left(Vector3 out) {
        // Left is right with the sign flipped, not a separate column.
        axis(0, -1, out);
    }

    /**
     * The global direction of a local axis (column of the global matrix), normalized.
     */
    private synchronized void axis(int column, float sign, Vector3 out) {
        refresh();
        float[] m = globalMatrix.values;
        // Column c starts at index c * 4. Its first three entries are the image of the local axis,
        // including scale, hence the normalization below.
        float x = m[column * 4], y = m[column * 4 + 1], z = m[column * 4 + 2];
        float l = (float) Math.sqrt(x * x + y * y + z * z);
        // A zero-scaled axis gives a zero vector instead of dividing by zero.
        if (l > 0)
            sign /= l;
        out.x = x * sign;
        out.y = y * sign;
        out.z = z * sign;
    }

    /**
     * The local matrix that keeps obj's global pose once it is a child of newParent (null: the root).
     */
    public static void calculateHierarchyMatrix(Matrix4 out, GameObject obj, GameObject newParent) {
        // Copied because getGlobalMatrix returns the live cache, which a later refresh could
        // overwrite.
        float[] global = obj.transform.getGlobalMatrix().values.clone();
        if (newParent == null || newParent.transform == null) {
            System.arraycopy(global, 0, out.values, 0, 16);
            return;
        }
        float[] inverse = new float[16];
        // invertM returns false for a singular matrix (for example a zero scale). The object then
        // keeps its global matrix as its local one.
        if (!Matrix.invertM(inverse, 0, newParent.transform.getGlobalMatrix().values, 0)) {
            System.arraycopy(global, 0, out.values, 0, 16);
            return;
        }
        // local = inverse(parentGlobal) * global, so that parentGlobal * local reproduces the
        // current global pose.
        Matrix.multiplyMM(out.values, 0, inverse, 0, global, 0);
    }

    /**
     * Rebuilds what changed and returns the id of the current global matrix. Locks go from child to
     * parent only.
     */
    private synchronized int refresh() {
        // The non-short-circuit | makes buildLocal run even when invalid is already set. With ||,
        // the local matrix would not be rebuilt and the global one would be built from stale
        // values.
        boolean changed = invalid | buildLocal();
        Transform parent = null;
        // ignoreParentMatrix, a missing owner and a missing parent all take the root path below.
        if (!ignoreParentMatrix && gameObject != null && gameObject.parent != null)
            parent = gameObject.parent.transform;
        if (parent == null) {
            // builtParentId != NO_PARENT catches an object that was unparented since its last
            // build; its global matrix must drop the old parent's contribution.
            if (changed || builtParentId != NO_PARENT) {
                System.arraycopy(localMatrix.values, 0, globalMatrix.values, 0, 16);
                rebuilt(NO_PARENT);
            }
        } else {
            // The parent is locked so that its globalMatrix can't be rebuilt halfway through the
            // multiply below.
            synchronized (parent) {
                // Recursion up the chain, so a grandparent's change reaches here through the
                // parent's new id.
                int parentId = parent.refresh();
                // Example: the parent rebuilt and now has id 57, while this transform was built
                // with 42. The child rebuilds and takes a fresh id, which in turn invalidates its
                // own children.
                if (changed || builtParentId != parentId) {
                    // The order is parent * local, so the local transform is applied first, in the
                    // parent's frame.
                    Matrix.multiplyMM(globalMatrix.values, 0, parent.globalMatrix.values, 0, localMatrix.values, 0);
                    rebuilt(parentId);
                }
            }
        }
        return matrixId;
    }

    private void rebuilt(int parentId) {
        builtParentId = parentId;
        // Every rebuild gets a new id even when the resulting matrix is numerically identical.
        matrixId = matrixIds.incrementAndGet();
        invalid = false;
        Engine.tempTransformCount.incrementAndGet();
    }

    /**
     * Rebuilds the local matrix if the local values changed since; true if so.
     */
    private boolean buildLocal() {
        float[] b = builtLocal;
        float px = position.x, py = position.y, pz = position.z;
        float qx = rotation.x, qy = rotation.y, qz = rotation.z, qw = rotation.w;
        float sx = scale.x, sy = scale.y, sz = scale.z;
        // Exact float comparison: writing back the same values costs nothing, while any real
        // change triggers a rebuild.
        if (!invalid && b[0] == px && b[1] == py && b[2] == pz && b[3] == qx && b[4] == qy && b[5] == qz
                && b[6] == qw && b[7] == sx && b[8] == sy && b[9] == sz)
            return false;
        b[0] = px; b[1] = py; b[2] = pz; b[3] = qx; b[4] = qy; b[5] = qz; b[6] = qw; b[7] = sx; b[8] = sy; b[9] = sz;

        // Dividing by the squared norm means an unnormalized quaternion still yields a pure
        // rotation. A zero quaternion gives s = 0, which is identity rotation times scale.
        float n = qx * qx + qy * qy + qz * qz + qw * qw;
        float s = n > 0 ? 2f / n : 0;
        float xx = qx * qx * s, yy = qy * qy * s, zz = qz * qz * s;
        float xy = qx * qy * s, xz = qx * qz * s, yz = qy * qz * s;
        float wx = qw * qx * s, wy = qw * qy * s, wz = qw * qz * s;
        float[] m = localMatrix.values;
        // Each rotation column is multiplied by its axis scale, giving T * R * S. For the identity
        // quaternion, m[0] = sx, m[5] = sy and m[10] = sz, with zeros elsewhere in the 3x3 block.
        m[0] = (1 - yy - zz) * sx; m[1] = (xy + wz) * sx; m[2] = (xz - wy) * sx; m[3] = 0;
        m[4] = (xy - wz) * sy; m[5] = (1 - xx - zz) * sy; m[6] = (yz + wx) * sy; m[7] = 0;
        m[8] = (xz + wy) * sz; m[9] = (yz - wx) * sz; m[10] = (1 - xx - yy) * sz; m[11] = 0;
        m[12] = px; m[13] = py; m[14] = pz; m[15] = 1;
        return true;
    }

    /**
     * Lengths of the three axis columns; the X one is negative for a mirroring matrix.
     */
    private static void columnScales(float[] m, float[] out) {
        for (int c = 0; c < 3; c++)
            out[c] = (float) Math.sqrt(m[c * 4] * m[c * 4] + m[c * 4 + 1] * m[c * 4 + 1] + m[c * 4 + 2] * m[c * 4 + 2]);
        // This is the determinant of the upper-left 3x3 block; a negative value means the matrix
        // mirrors. X is the axis chosen to carry that sign.
        float det = m[0] * (m[5] * m[10] - m[9] * m[6]) - m[4] * (m[1] * m[10] - m[9] * m[2]) + m[8] * (m[1] * m[6] - m[5] * m[2]);
        if (det < 0)
            out[0] = -out[0];
    }

    /**
     * The rotation of a TRS matrix whose column scales are s.
     */
    private static void toQuaternion(float[] m, float[] s, Quaternion q) {
        // A zero scale gives a zero inverse rather than a division by zero, so that axis
        // contributes nothing.
        float ix = s[0] != 0 ? 1 / s[0] : 0, iy = s[1] != 0 ? 1 / s[1] : 0, iz = s[2] != 0 ? 1 / s[2] : 0;
        // r<row><column>
        float r00 = m[0] * ix, r10 = m[1] * ix, r20 = m[2] * ix;
        float r01 = m[4] * iy, r11 = m[5] * iy, r21 = m[6] * iy;
        float r02 = m[8] * iz, r12 = m[9] * iz, r22 = m[10] * iz;
        float trace = r00 + r11 + r22;
        // The branch follows the largest of w, x, y and z to keep t away from zero. For example,
        // 180 degrees about Y gives r00 = -1, r11 = 1 and r22 = -1, so the third branch runs with
        // t = 4, giving q.y = 1 and q.w = 0.
        if (trace > 0) {
            float t = (float) Math.sqrt(trace + 1) * 2;
            q.w = 0.25f * t;
            q.x = (r21 - r12) / t;
            q.y = (r02 - r20) / t;
            q.z = (r10 - r01) / t;
        } else if (r00 > r11 && r00 > r22) {
            float t = (float) Math.sqrt(1 + r00 - r11 - r22) * 2;
            q.w = (r21 - r12) / t;
            q.x = 0.25f * t;
            q.y = (r01 + r10) / t;
            q.z = (r02 + r20) / t;
        } else if (r11 > r22) {
            float t = (float) Math.sqrt(1 + r11 - r00 - r22) * 2;
            q.w = (r02 - r20) / t;
            q.x = (r01 + r10) / t;
            q.y = 0.25f * t;
            q.z = (r12 + r21) / t;
        } else {
            float t = (float) Math.sqrt(1 + r22 - r00 - r11) * 2;
            q.w = (r10 - r01) / t;
            q.x = (r02 + r20) / t;
            q.y = (r12 + r21) / t;
            q.z = 0.25f * t;
        }
    }

    /**
     * The script wrapper, made once.
     */
    public JAVARuntime.Transform toJAVARuntime() {
        // Created on first call; unlike Quaternion.toJAVARuntime, later calls reuse it.
        if (run == null)
            run = new JAVARuntime.Transform(this);
        return run;
    }
}
