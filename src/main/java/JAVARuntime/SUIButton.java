/*
 * Wraps an engine button component so scripts can poll its touch state. Each query first checks
 * the calling thread and then reads the wrapped component, which does the touch tracking itself.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * A touch button for scripts: isPressed while held, isDown on the frame it is pressed.
 */
@ClassCategory(
        cat = "SupremeUI"
)
public class SUIButton extends Component {

    /**
     * The engine component every call forwards to; the constructor sets it.
     */
    @IgnoreAutoComplete
    public com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components.SUIButton component;

    @IgnoreAutoComplete
    public SUIButton(com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components.SUIButton component) {
        super(component);
        this.component = component;
        // Registers this wrapper on the engine component, which ties the pair together both ways.
        this.component.setRuntime(this);
    }

    public SUIButton() {
        // Builds a fresh engine button and wraps it through the constructor above.
        this(new com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components.SUIButton());
    }

    @HideGetSet
    public boolean isPressed() {
        // Throws when called off an engine thread, before the component is read.
        Thread.requestEngineThread();
        return component.isPressed();
    }

    @HideGetSet
    public boolean isDown() {
        Thread.requestEngineThread();
        return component.isDown();
    }
}
