package com.evvolia.needforspeed.Engines.Physics;

import com.evvolia.needforspeed.Engines.Engine.World.World;

/**
 * STAND-IN for the physics simulation: it simulates nothing. Engine steps it once a frame on the
 * physics thread (update while the game runs, stoppedUpdate while it is paused or stopped), so the
 * frames run as they would with a simulation, and no body moves by physics.
 */
public class PhysicsEngine {

    /**
     * One simulation step of the world while the game runs. Stand-in: nothing to step.
     */
    public void update(World world) {
    }

    /**
     * The step while the game is paused or stopped. Stand-in: nothing to step.
     */
    public void stoppedUpdate(World world) {
    }
}
