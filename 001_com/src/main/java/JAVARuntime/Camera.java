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
        this.component.setRuntime(this);
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component first, Component second) {
        return super.componentClassMatch(first, second, Camera.class);
    }

    @Override
    @IgnoreAutoComplete
    public com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return this.component;
    }
}
