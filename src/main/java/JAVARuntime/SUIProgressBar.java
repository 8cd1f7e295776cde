/*
 * Wraps an engine progress bar for scripts. Each setter and getter checks that it runs on an
 * engine thread and then forwards straight to the wrapped component, which holds both the value
 * and the maximum.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * A progress bar for scripts: filled by value out of maxValue.
 */
@ClassCategory(
        cat = "SupremeUI"
)
public class SUIProgressBar extends Component {

    /**
     * The engine component that all calls forward to; the constructor sets it.
     */
    @IgnoreAutoComplete
    public com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components.SUIProgressBar component;

    @IgnoreAutoComplete
    public SUIProgressBar(com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components.SUIProgressBar component) {
        super(component);
        this.component = component;
        // Registers this wrapper on the engine component, which ties the pair together.
        this.component.setRuntime(this);
    }

    public SUIProgressBar() {
        // Builds a new engine progress bar and wraps it.
        this(new com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components.SUIProgressBar());
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setValue(float value) {
        Thread.requestEngineThread();
        // The value is passed on unchanged; this wrapper does no clamping.
        component.setValue(value);
    }

    @HideGetSet
    public float getMaxValue() {
        Thread.requestEngineThread();
        return component.getMaxValue();
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setMaxValue(float value) {
        Thread.requestEngineThread();
        // Changes the scale that the current value is measured against; the value itself is left
        // as it is.
        component.setMaxValue(value);
    }
}
