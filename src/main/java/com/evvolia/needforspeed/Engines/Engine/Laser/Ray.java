/*
 * Bundles a ray's origin and direction, held in the nested Direction, with its length; every field
 * is final, so a Ray does not change once made.
 */
package com.evvolia.needforspeed.Engines.Engine.Laser;

import com.evvolia.needforspeed.Engines.Engine.Vector.Vector3;

/**
 * A ray of limited length: where it starts, where it points and how far it reaches.
 */
public class Ray {

    private final Direction rayDirection;
    private final float distance;

    public Ray(Vector3 origin, Vector3 direction, float distance) {
        // Grouping origin and direction lets them be handed on together through getRayDirection.
        this.rayDirection = new Direction(origin, direction);
        this.distance = distance;
    }

    public Direction getRayDirection() {
        return rayDirection;
    }

    /**
     * The ray's length.
     */
    public float getDistance() {
        return distance;
    }

    /**
     * Origin and direction of a ray.
     */
    public static class Direction {
        private final Vector3 origin;
        private final Vector3 direction;

        public Direction(Vector3 origin, Vector3 direction) {
            // The vectors are stored as given, without a copy, so changing them later changes this
            // ray too.
            this.origin = origin;
            this.direction = direction;
        }

        public Vector3 getOrigin() {
            return origin;
        }

        public Vector3 getDirection() {
            return direction;
        }
    }
}
