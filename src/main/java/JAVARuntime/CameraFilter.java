/*
 * Base of the script filter wrappers: it holds the engine filter and a camera, and every subclass
 * passes in the filter's own camera field.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filter;

/**
 * Script-side handle of a camera post-process filter.
 */
public class CameraFilter {

    /**
     * The same object that each subclass also keeps in its typed instance field.
     */
    @IgnoreAutoComplete
    public final Filter filter;
    /**
     * The engine camera the filter last drew for when this wrapper was made; may be null.
     */
    @IgnoreAutoComplete
    public final com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Camera camera;

    @IgnoreAutoComplete
    public CameraFilter(Filter filter, com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Camera camera) {
        this.filter = filter;
        this.camera = camera;
    }
}
