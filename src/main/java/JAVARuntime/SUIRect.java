/*
 * Wraps an engine UI rect for scripts. Reads come from the component's results and fields. Writes
 * go by field name through InjectionReflection into the component's layout injection object, so a
 * misspelt name fails only when the call runs. Every method checks the engine thread first, and
 * reflection failures are rethrown unchecked with the same message.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts.RectInjection.InjectionReflection;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Utils.SUIUnit;

/**
 * A UI rect for scripts: its computed size on screen, its drawing rotation, and its layout values
 * by name (e.g. "width", "leftMargin").
 */
@ClassCategory(
        cat = "SupremeUI"
)
public class SUIRect extends Component {

    @IgnoreAutoComplete
    public com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components.SUIRect component;

    @IgnoreAutoComplete
    public SUIRect(com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components.SUIRect component) {
        super(component);
        this.component = component;
        // Registers this wrapper on the engine component, which ties the pair together.
        this.component.setRuntime(this);
    }

    public SUIRect() {
        this(new com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components.SUIRect());
    }

    /**
     * The live rotation; writing into it turns the rect.
     */
    @HideGetSet
    public Quaternion getRotation() {
        Thread.requestEngineThread();
        // Thread check first, then the component's rotation is wrapped for scripts.
        return component.getRotation().toJAVARuntime();
    }

    /**
     * Width in pixels from the last layout pass.
     */
    @HideGetSet
    public int getScreenW() {
        Thread.requestEngineThread();
        // Read directly from the component field; this call lays nothing out.
        return component.layoutW;
    }

    /**
     * Height in pixels from the last layout pass.
     */
    @HideGetSet
    public int getScreenH() {
        Thread.requestEngineThread();
        return component.layoutH;
    }

    /**
     * Sets a layout value by name, e.g. setInt("width", 200).
     */
    @MethodArgs(args = {"name", "value"})
    public void setInt(String name, int value) {
        Thread.requestEngineThread();
        try {
            // The layout injection object is the target and name picks its field, so an unknown
            // name ends up in the catch below.
            InjectionReflection.setInt(component.getLayoutInjection(), name, value);
        } catch (Exception e) {
            // Rethrows the checked reflection exception as an unchecked one so the method need not
            // declare it, keeping the message and the cause.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Sets the unit of a layout value by name, e.g. setUnit("width", SUnitType.Pixel).
     */
    @MethodArgs(args = {"name", "unit"})
    public void setUnit(String name, SUnitType unit) {
        Thread.requestEngineThread();
        try {
            // Maps the script enum onto SUIUnit.UnitType by constant name, so SUnitType.Percentage
            // looks up UnitType.Percentage. A name missing there makes valueOf throw
            // IllegalArgumentException, which the catch rethrows, and a null unit fails the same
            // way.
            InjectionReflection.setUnitType(component.getLayoutInjection(), name, SUIUnit.UnitType.valueOf(unit.name()));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
