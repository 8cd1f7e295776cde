/*
 * Wraps a public final 16-float array that callers may write into directly; android.opengl.Matrix
 * sets the identity and does the transposes. multQuick treats the matrix as affine and ignores the
 * fourth row.
 */
package com.evvolia.needforspeed.Engines.Engine.Vector;

import android.opengl.Matrix;

import java.io.Serializable;

/**
 * 4x4 matrix of 16 floats, column-major as android.opengl.Matrix (translation in values[12..14]).
 * Identity on construction.
 */
public class Matrix4 implements Serializable {
    /**
     * Each Matrix4 gets its own new array.
     */
    public final float[] values = getIdentityMatrix();

    /**
     * A new 16-float identity matrix.
     */
    public static float[] getIdentityMatrix() {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        return m;
    }

    /**
     * Copies 16 column-major values into this matrix.
     */
    public void setCollumMajorQuick(float[] columnMajor) {
        // The source needs at least 16 values; fewer makes System.arraycopy throw.
        System.arraycopy(columnMajor, 0, values, 0, 16);
    }

    /**
     * Transforms the point in (w = 1, no perspective divide) into out; in and out may be the same.
     */
    public Vector3 multQuick(Vector3 in, Vector3 out) {
        float[] m = values;
        // The inputs are read into locals before out is written, which is what allows in and out
        // to be one vector.
        float x = in.x, y = in.y, z = in.z;
        return out.set(m[0] * x + m[4] * y + m[8] * z + m[12],
                m[1] * x + m[5] * y + m[9] * z + m[13],
                m[2] * x + m[6] * y + m[10] * z + m[14]);
    }

    /**
     * Copies this matrix into out: as stored (column-major) when columnMajor, else transposed.
     */
    public void fillFloatArray(float[] out, boolean columnMajor) {
        if (columnMajor) {
            System.arraycopy(values, 0, out, 0, 16);
        } else {
            // Row-major output: element (row 0, column 1), stored at values[4], lands in out[1].
            Matrix.transposeM(out, 0, values, 0);
        }
    }
}
