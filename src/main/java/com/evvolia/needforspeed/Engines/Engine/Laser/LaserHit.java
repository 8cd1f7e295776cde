/*
 * Carries one ray hit: its distance, fixed when the hit is made, and the hit object, which stays
 * null until setGameObject is called.
 */
package com.evvolia.needforspeed.Engines.Engine.Laser;

import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector3;

/**
 * A ray's hit: how far along the ray, and the object that was hit.
 */
public class LaserHit {

    private final float distance;
    /**
     * Not final, since the object is attached after the hit is built.
     */
    private GameObject gameObject;

    /**
     * The hit point is not kept: the callers compare hits by distance.
     */
    public LaserHit(Vector3 point, float distance) {
        this.distance = distance;
    }

    /**
     * Distance from the ray origin to the hit point.
     */
    public float getDistance() {
        return distance;
    }

    public GameObject getGameObject() {
        return gameObject;
    }

    public void setGameObject(GameObject gameObject) {
        this.gameObject = gameObject;
    }
}
