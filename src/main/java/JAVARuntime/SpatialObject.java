/*
 * Script view of an engine GameObject, held weakly so that the wrapper alone does not keep the
 * object in memory. Each method dereferences the weak reference and then works on the engine
 * object's transform or children, or hands off to engine helpers for search, enabling and
 * deletion. Moves and turns write straight into the live local position and rotation, while
 * distance and look-at read global positions.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.evvolia.needforspeed.Engines.Engine.Quaternion.Quaternion;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector3;
import com.evvolia.needforspeed.Engines.Engine.World.WorldInstantiate;

import java.lang.ref.WeakReference;

/**
 * An object of the world for scripts. The "InSeconds" moves scale by the frame's scaled time, so
 * their values are per second.
 */
public class SpatialObject {

    /**
     * Weak, so a wrapper that a script keeps does not keep the object reachable; get() returns
     * null once the referent is cleared.
     */
    public final WeakReference<GameObject> instance;

    public SpatialObject(GameObject object) {
        instance = new WeakReference<>(object);
    }

    public Transform getTransform() {
        // Wraps the engine object's current transform on each call.
        return instance.get().transform.toJAVARuntime();
    }

    /**
     * The first component whose name (or script class name) equals name ignoring case, or null.
     */
    public Component findComponent(String name) {
        com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component component = instance.get().findComponent(name);
        // A missing component maps to null instead of a wrapper around nothing.
        return component != null ? component.toJAVARuntime() : null;
    }

    public void setEnabled(boolean enabled) {
        instance.get().setEnabled(enabled);
    }

    /**
     * The child at index, or null when there is none.
     */
    public SpatialObject getChildAt(int index) {
        GameObject object = instance.get();
        // Bounds are checked first, so a negative or too large index gives null and never reaches
        // childAt; with 3 children, indices 0 to 2 are valid.
        return index >= 0 && index < object.childrenCount() ? object.childAt(index).toJAVARuntime() : null;
    }

    /**
     * False once the object was destroyed.
     */
    public boolean exists() {
        // The result is whatever ObjectUtils.notGarbage says about the current referent.
        return ObjectUtils.notGarbage(instance.get());
    }

    /**
     * Turns the object about the world Y axis so that its forward points at the target seen from
     * above. Nothing happens without a target.
     */
    public void lookToIgnoreY(SpatialObject target) {
        if (target == null)
            return;
        com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Transform.Transform transform = instance.get().transform;
        Vector3 from = transform.getGlobalPosition();
        Vector3 to = target.instance.get().transform.getGlobalPosition();
        Vector3 forward = new Vector3();
        // The global forward, whose x and z give the current heading on the ground plane.
        transform.forward(forward);
        // Only the horizontal offset counts, because the height difference is dropped.
        float dx = to.x - from.x, dz = to.z - from.z;
        // Stops when the target is straight above or below, or when forward points straight up or
        // down, because the heading angle is undefined in both cases.
        if ((dx == 0 && dz == 0) || (forward.x == 0 && forward.z == 0))
            return;
        // Signed angle from forward to the target on the XZ plane, computed as atan2 of the cross
        // term over the dot term. Example: forward (0,0,1) and a target offset of (1,0,0) give
        // atan2(1*1 - 0*0, 0*1 + 1*0) = atan2(1, 0) = 90 degrees.
        float angle = (float) java.lang.Math.toDegrees(java.lang.Math.atan2(forward.z * dx - forward.x * dz, forward.x * dx + forward.z * dz));
        Quaternion turn = Quaternion.createFromAxisAngle(0, 1, 0, angle, new Quaternion());
        // The turn comes first in the product, so it acts in the parent frame rather than about
        // the object's own axis. The result is written with set into the same live quaternion, and
        // normalizing it stops drift over repeated calls.
        transform.getRotation().set(turn.mulLocal(transform.getRotation()).normalizeLocal());
    }

    /**
     * Moves along the object's own axes by the given units per second.
     */
    public void moveInSeconds(float x, float y, float z) {
        // Scaled delta time makes the step follow the time scale and not the frame rate; at 60
        // fps, z = 6 moves 0.1 units per frame.
        float dt = com.evvolia.needforspeed.Engines.Engine.Time.getScaledDeltaTime();
        com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Transform.Transform transform = instance.get().transform;
        Vector3 move = new Vector3(x * dt, y * dt, z * dt);
        // Rotating the step by the local rotation turns values along the object's own axes into
        // offsets for the local position; move is both input and output.
        transform.getRotation().rotateVector(move, move);
        transform.getPosition().addLocal(move);
    }

    /**
     * Turns about the object's own X, Y and Z axes by the given degrees per second.
     */
    public void rotateInSeconds(float x, float y, float z) {
        float dt = com.evvolia.needforspeed.Engines.Engine.Time.getScaledDeltaTime();
        // Each axis gets its degrees times dt, so 90 degrees per second with 0.5 s of frame time
        // is a 45 degree turn.
        Quaternion turn = new Quaternion().setFromEuler(x * dt, y * dt, z * dt);
        // Multiplying on the right applies the turn about the object's own axes, and normalizing
        // keeps the live quaternion at unit length over many frames.
        instance.get().transform.getRotation().mulLocal(turn).normalizeLocal();
    }

    /**
     * Distance between the global positions; infinite when there is no other object.
     */
    public float distance(SpatialObject other) {
        if (other == null)
            return Float.POSITIVE_INFINITY;
        // Global positions let objects under different parents be compared in one space.
        return instance.get().transform.getGlobalPosition().distance(other.instance.get().transform.getGlobalPosition());
    }

    /**
     * Removes the object and its children from the world between frames.
     */
    public void destroy() {
        // This wrapper is not cleared; check exists() before using it again.
        WorldInstantiate.delete(instance.get());
    }
}
