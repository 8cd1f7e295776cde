/*
 * A 3D vector for scripts whose accessors and arithmetic read and write the wrapped engine
 * vector's fields directly. Methods ending in Local change this vector in place, while mul builds
 * a new one. set and sumLocal take another wrapper and use its engine vector.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.google.gson.annotations.Expose;

/**
 * Script-side 3D vector. It wraps an engine vector (instance), which may be a live one, such as a
 * transform's position: writing into this wrapper then moves the transform.
 */
public class Vector3 {
    @IgnoreAutoComplete
    @Expose
    public com.evvolia.needforspeed.Engines.Engine.Vector.Vector3 instance;

    public Vector3() {
        this(new com.evvolia.needforspeed.Engines.Engine.Vector.Vector3());
    }

    public Vector3(float x, float y, float z) {
        this(new com.evvolia.needforspeed.Engines.Engine.Vector.Vector3(x, y, z));
    }

    @IgnoreAutoComplete
    public Vector3(com.evvolia.needforspeed.Engines.Engine.Vector.Vector3 instance) {
        // Keeps the reference as given, with no copy, which is how a wrapper around a transform's
        // vector stays live.
        this.instance = instance;
    }

    public float getX() {
        return instance.x;
    }

    public float getY() {
        return instance.y;
    }

    public float getZ() {
        return instance.z;
    }

    public void setX(float x) {
        // Writes the engine field directly, so a live vector changes its owner at once.
        instance.x = x;
    }

    public void setY(float y) {
        instance.y = y;
    }

    public void setZ(float z) {
        instance.z = z;
    }

    /**
     * Copies the components of v into this vector.
     */
    public void set(Vector3 v) {
        // v must be non-null, since its engine vector is read.
        instance.set(v.instance);
    }

    /**
     * Adds v to this vector.
     */
    public void sumLocal(Vector3 v) {
        // In place: (1,2,3) plus (1,1,1) leaves this vector at (2,3,4), and v is unchanged.
        instance.addLocal(v.instance);
    }

    /**
     * A new vector: this one times f.
     */
    public Vector3 mul(float f) {
        // Unlike sumLocal, this leaves the receiver alone: (1,2,3) times 2 returns a new (2,4,6).
        return new Vector3(instance.x * f, instance.y * f, instance.z * f);
    }

    public float dot(Vector3 v) {
        // Dot product of the engine vectors; (1,0,0) with (0,1,0) gives 0.
        return instance.dot(v.instance);
    }

    @Override
    public String toString() {
        return instance.toString();
    }
}
