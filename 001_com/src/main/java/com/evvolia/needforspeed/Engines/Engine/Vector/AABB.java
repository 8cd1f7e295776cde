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
        return out.set((min.x + max.x) / 2f, (min.y + max.y) / 2f, (min.z + max.z) / 2f);
    }

    /**
     * Radius of the sphere around the box: half its diagonal.
     */
    public float getRadius() {
        return min.distance(max) / 2f;
    }
}
