/*
 * Gives scripts a Camera component wrapper that links itself to the engine camera and returns that
 * camera's filters by index, each as the script wrapper for its kind.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side wrapper of the engine Camera component.
 */
public class Camera extends Component {

    @IgnoreAutoComplete
    public com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Camera component;

    @IgnoreAutoComplete
    public Camera(com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Camera component) {
        super(component);
        this.component = component;
        // Runs last, after super has bound the base engine component, so the engine camera only
        // reaches a fully set-up wrapper.
        this.component.setRuntime(this);
    }

    /**
     * The filter at the index, in the order they are applied; its wrapper class tells its kind
     * (FilterBloom, FilterStrength...).
     */
    public CameraFilter filterAt(int index) {
        // There is no bounds check here: the index goes straight to loadedFilters.get.
        return component.loadedFilters.get(index).toJAVARuntime();
    }
}
