package com.evvolia.needforspeed.Engines.Physics;

import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;

/**
 * STAND-IN for an object's part of the physics simulation (GameObject.getObjectPhysics()): there
 * are no bodies or colliders, so it schedules and moves nothing. It only lets the frame loop run.
 */
public class ObjectPhysics {

    /**
     * Runs the physics requests queued for the object on the engine thread. Stand-in: none are queued.
     */
    public void runSchedules(GameObject gameObject) {
    }

    /**
     * Physics-thread update of an enabled top-level object. Stand-in: no body to update.
     */
    public void update(GameObject gameObject) {
    }

    /**
     * Physics-thread update of a disabled top-level object. Stand-in: no body to update.
     */
    public void disabledUpdate(GameObject gameObject) {
    }
}
