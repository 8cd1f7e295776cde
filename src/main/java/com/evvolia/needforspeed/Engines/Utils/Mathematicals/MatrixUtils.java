/*
 * Applies translate, rotate and scale to 16-float matrices in place. It goes through
 * android.opengl.Matrix except for rotation, which builds its own matrix from a quaternion and
 * multiplies it in. Callers chain the calls, so the last one applied acts first on a vertex; e.g.
 * translate then rotate turns a point before moving it.
 */
package com.evvolia.needforspeed.Engines.Utils.Mathematicals;

import android.opengl.Matrix;

import com.evvolia.needforspeed.Engines.Engine.Quaternion.Quaternion;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector3;

/**
 * In-place operations on 16-float column-major matrices (android.opengl.Matrix layout). Like
 * Matrix.translateM, each transform is multiplied on the right: m = m * T.
 */
public class MatrixUtils {
    /**
     * One 16-float scratch matrix per thread, so rotate(m, q) allocates nothing and threads never
     * overwrite each other's scratch.
     */
    private static final ThreadLocal<float[]> TMP = new ThreadLocal<float[]>() {
        @Override
        protected float[] initialValue() {
            return new float[16];
        }
    };

    public static void setIdentity(float[] m) {
        Matrix.setIdentityM(m, 0);
    }

    /**
     * Copies the 16 values of src into dst.
     */
    public static void copy(float[] src, float[] dst) {
        System.arraycopy(src, 0, dst, 0, 16);
    }

    public static void translate(float[] m, Vector3 v) {
        Matrix.translateM(m, 0, v.x, v.y, v.z);
    }

    /**
     * Translates by the same amount on the three axes.
     */
    public static void translate(float[] m, float xyz) {
        Matrix.translateM(m, 0, xyz, xyz, xyz);
    }

    public static void rotate(float[] m, Quaternion q) {
        rotate(m, TMP.get(), q);
    }

    /**
     * m = m * R(q); tmp (16 floats) receives the rotation matrix.
     */
    public static void rotate(float[] m, float[] tmp, Quaternion q) {
        // Expects a unit quaternion. tmp must not be m, because it is reset to identity before m
        // is read.
        float x = q.x, y = q.y, z = q.z, w = q.w;
        Matrix.setIdentityM(tmp, 0);
        // Rotation part in column-major order; e.g. q = (0, 0, 0.7071, 0.7071), 90 degrees about
        // z, gives tmp[0] = 0, tmp[1] = 1, tmp[4] = -1 and tmp[5] = 0, sending x to y.
        tmp[0] = 1 - 2 * (y * y + z * z);
        tmp[1] = 2 * (x * y + w * z);
        tmp[2] = 2 * (x * z - w * y);
        tmp[4] = 2 * (x * y - w * z);
        tmp[5] = 1 - 2 * (x * x + z * z);
        tmp[6] = 2 * (y * z + w * x);
        tmp[8] = 2 * (x * z + w * y);
        tmp[9] = 2 * (y * z - w * x);
        tmp[10] = 1 - 2 * (x * x + y * y);
        // Only the first three columns of m change, since the rotation's fourth column is (0, 0,
        // 0, 1), so the translation column stays. Each row's old values are read into a0 to a2
        // first, because the writes replace them.
        for (int i = 0; i < 4; i++) {
            float a0 = m[i], a1 = m[4 + i], a2 = m[8 + i];
            m[i] = a0 * tmp[0] + a1 * tmp[1] + a2 * tmp[2];
            m[4 + i] = a0 * tmp[4] + a1 * tmp[5] + a2 * tmp[6];
            m[8 + i] = a0 * tmp[8] + a1 * tmp[9] + a2 * tmp[10];
        }
    }

    /**
     * Scales the three axes by the same factor.
     */
    public static void scale(float[] m, float xyz) {
        Matrix.scaleM(m, 0, xyz, xyz, xyz);
    }

    public static void scale(float[] m, float x, float y, float z) {
        Matrix.scaleM(m, 0, x, y, z);
    }
}
