/*
 * The constructor copies the corners into the box's own final vectors, so later changes to the
 * vectors passed in do not reach the box. placeSphere uses getCenter and getRadius together to
 * give a bounding sphere after a transform.
 */
package com.evvolia.needforspeed.Engines.Engine.Vector;

/**
 * Axis-aligned bounding box between the corners min and max.
 */
public class AABB {
    public final Vector3 min = new Vector3(), max = new Vector3();

    public AABB() {
    }

    public AABB(Vector3 min, Vector3 max) {
        this.min.set(min);
        this.max.set(max);
    }

    /**
     * Writes the box centre into out and returns out.
     */
    public Vector3 getCenter(Vector3 out) {
        // min (0, 0, 0) and max (2, 4, 6) give (1, 2, 3).
        return out.set((min.x + max.x) / 2f, (min.y + max.y) / 2f, (min.z + max.z) / 2f);
    }

    /**
     * Radius of the sphere around the box: half its diagonal.
     */
    public float getRadius() {
        // For that same box, the diagonal is sqrt(4 + 16 + 36) ≈ 7.48, so the radius is about
        // 3.74.
        return min.distance(max) / 2f;
    }

    /**
     * The bounding sphere placed by a column-major model matrix: its centre is written into out, its
     * radius (scaled by the matrix's longest axis) returned.
     */
    public float placeSphere(float[] m, Vector3 out) {
        getCenter(out);
        float x = out.x, y = out.y, z = out.z;
        // The centre is transformed as a point with w = 1, so the translation in m[12..14] is
        // added.
        out.set(m[0] * x + m[4] * y + m[8] * z + m[12], m[1] * x + m[5] * y + m[9] * z + m[13], m[2] * x + m[6] * y + m[10] * z + m[14]);
        float scale = 0;
        // Takes the longest of the first three columns, so the sphere still covers the box under
        // non-uniform scale: column lengths 2, 1 and 1 give scale 2.
        for (int c = 0; c < 12; c += 4)
            scale = Math.max(scale, (float) Math.sqrt(m[c] * m[c] + m[c + 1] * m[c + 1] + m[c + 2] * m[c + 2]));
        return getRadius() * scale;
    }
}
