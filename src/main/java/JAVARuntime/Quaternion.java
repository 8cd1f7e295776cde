/*
 * Script rotation that forwards every operation to a mutable engine quaternion. The setters and
 * Local methods change instance in place, so when it is shared, such as with a transform, the
 * change shows there at once.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.google.gson.annotations.Expose;

/**
 * Script-side rotation wrapping an engine quaternion (instance), which may be a live one, such as
 * a transform's rotation. Angles are in degrees; forward is +Z and up is +Y.
 */
public class Quaternion {
    /**
     * Marked for Gson; it is public and reassignable, so several wrappers may share one engine
     * quaternion.
     */
    @IgnoreAutoComplete
    @Expose
    public com.evvolia.needforspeed.Engines.Engine.Quaternion.Quaternion instance;

    /**
     * The identity rotation.
     */
    public Quaternion() {
        this(new com.evvolia.needforspeed.Engines.Engine.Quaternion.Quaternion());
    }

    @IgnoreAutoComplete
    public Quaternion(com.evvolia.needforspeed.Engines.Engine.Quaternion.Quaternion instance) {
        this.instance = instance;
    }

    public void set(Quaternion q) {
        // The instance field is not replaced, so anything sharing it sees the change.
        instance.set(q.instance);
    }

    public void normalizeLocal() {
        // Call this after many mulLocal steps so that rounding doesn't drift the rotation away
        // from unit length.
        instance.normalizeLocal();
    }

    /**
     * this = this * q: q is applied in this rotation's local frame.
     */
    public void mulLocal(Quaternion q) {
        // Order matters: a.mulLocal(b) differs from b.mulLocal(a) unless both turn about one axis.
        instance.mulLocal(q.instance);
    }

    /**
     * Spherical blend towards q by t (clamped to 0..1).
     */
    public void blend(Quaternion q, float t) {
        instance.blend(q.instance, t);
    }

    /**
     * Rotation from Euler angles in degrees: yaw about Y, then pitch about X, then roll about Z.
     */
    public void setFromEuler(float x, float y, float z) {
        instance.setFromEuler(x, y, z);
    }

    /**
     * Writes into out the vector in turned by this rotation (in and out may be the same).
     */
    public void rotateVector(Vector3 in, Vector3 out) {
        // Both vectors reach the engine through their instance fields, so out is written in place.
        instance.rotateVector(in.instance, out.instance);
    }

    /**
     * Turns this rotation to look from 'from' towards 'to', keeping up along +Y.
     */
    public void localLookTo(Vector3 from, Vector3 to) {
        instance.localLookTo(from.instance, to.instance);
    }

    /**
     * Turns this rotation to look along forward, keeping up along +Y.
     */
    public void localLookTo(Vector3 forward) {
        instance.localLookTo(forward.instance);
    }

    @Override
    public String toString() {
        return instance.toString();
    }
}
