/*
 * Holds an engine mesh for scripts, plus the choice of ray-test mode; the wrapper adds no
 * behaviour of its own.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side handle of an engine mesh.
 */
public class Vertex {

    /**
     * How a ray test picks its hit: ClosestPoint returns the hit nearest to the ray origin.
     */
    public enum RayMode {
        /**
         * With a single constant, ClosestPoint is the only value callers can pass.
         */
        ClosestPoint
    }

    @IgnoreAutoComplete
    public final com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex instance;

    @IgnoreAutoComplete
    public Vertex(com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex instance) {
        this.instance = instance;
    }
}
