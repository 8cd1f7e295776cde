/*
 * A 2D vector for scripts. Every constructor ends in the one that stores the engine vector, and
 * reads go straight to its fields.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.google.gson.annotations.Expose;

/**
 * Script-side 2D vector wrapping an engine vector (instance).
 */
public class Vector2 {
    @IgnoreAutoComplete
    @Expose
    public com.evvolia.needforspeed.Engines.Engine.Vector.Vector2 instance;

    public Vector2() {
        // Zero vector.
        this(0, 0);
    }

    /**
     * Both components set to xy.
     */
    public Vector2(float xy) {
        this(xy, xy);
    }

    public Vector2(float x, float y) {
        this(new com.evvolia.needforspeed.Engines.Engine.Vector.Vector2(x, y));
    }

    @IgnoreAutoComplete
    public Vector2(com.evvolia.needforspeed.Engines.Engine.Vector.Vector2 instance) {
        // Stores the engine vector as given, so a change made through either side is seen by both.
        this.instance = instance;
    }

    public float getX() {
        return instance.x;
    }

    /**
     * A new vector with the same components.
     */
    public Vector2 copy() {
        // Builds a new engine vector from the components, so the copy shares no state with this
        // one.
        return new Vector2(instance.x, instance.y);
    }

    @Override
    public String toString() {
        return instance.toString();
    }
}
