package com.evvolia.needforspeed.Engines.Engine.Laser;

import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector3;

/**
 * Where a ray hit, how far along the ray, and the object that was hit.
 */
public class LaserHit {

    private final Vector3 point;
    private final float distance;
    private GameObject gameObject;

    public LaserHit(Vector3 point, float distance) {
        this.point = point;
        this.distance = distance;
    }

    public Vector3 getPoint() {
        return point;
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
