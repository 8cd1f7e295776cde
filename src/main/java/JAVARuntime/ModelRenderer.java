package JAVARuntime;

import com.evvolia.needforspeed.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side wrapper of the engine ModelRenderer component.
 */
public class ModelRenderer extends Component {

    /**
     * Same constant names as the engine enum, which converts by name.
     */
    public enum BatchingChannel {
        Automatic,
        Dynamic,
        Static,
        Disabled
    }

    @IgnoreAutoComplete
    public com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer component;

    @IgnoreAutoComplete
    public ModelRenderer(com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer component) {
        super(component);
        this.component = component;
        this.component.setRuntime(this);
    }
}
