/*
 * Thin wrapper over an engine transform. Each getter wraps the engine's vector or quaternion, and
 * the direction methods fill a vector that the caller supplies through its engine instance. back
 * is the one method that builds its own result, by negating forward.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Engines.Engine.Vector.Vector3;

/**
 * An object's transform for scripts. getPosition and getRotation are live: writing into them moves
 * or turns the object. The global values and the directions are computed through the parents.
 */
public class Transform {

    /**
     * The engine transform that every method reads or writes; fixed at construction.
     */
    public final com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Transform.Transform instance;

    public Transform(com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Transform.Transform instance) {
        this.instance = instance;
    }

    public JAVARuntime.Vector3 getPosition() {
        return instance.getPosition().toJAVARuntime();
    }

    public Quaternion getRotation() {
        return instance.getRotation().toJAVARuntime();
    }

    public JAVARuntime.Vector3 getGlobalPosition() {
        return instance.getGlobalPosition().toJAVARuntime();
    }

    public Quaternion getGlobalRotation() {
        return instance.getGlobalRotation().toJAVARuntime();
    }

    public void forward(JAVARuntime.Vector3 out) {
        // Writes into out's engine vector, so out must be non-null; reusing one vector across
        // frames avoids a new allocation per call.
        instance.forward(out.instance);
    }

    public void up(JAVARuntime.Vector3 out) {
        // Same contract as forward: the result goes into out.
        instance.up(out.instance);
    }

    public void left(JAVARuntime.Vector3 out) {
        instance.left(out.instance);
    }

    public void right(JAVARuntime.Vector3 out) {
        instance.right(out.instance);
    }

    /**
     * A new vector along the object's global back direction (opposite of forward).
     */
    public JAVARuntime.Vector3 back() {
        // A fresh engine vector, so negating it leaves the transform untouched; a forward of
        // (0,0,1) gives (0,0,-1).
        Vector3 v = new Vector3();
        instance.forward(v);
        return v.mulLocal(-1).toJAVARuntime();
    }

    /**
     * Brings the global matrices up to date now.
     */
    public void recalculateMatrices() {
        // Call this after writing position or rotation when the global values or directions must
        // show the change at once.
        instance.recalculateMatrices();
    }
}
