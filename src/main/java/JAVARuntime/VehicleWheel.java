/*
 * Wraps an engine vehicle wheel for scripts. Both setters check for an engine thread and then pass
 * their value unchanged to the wrapped wheel component.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * A vehicle wheel for scripts: drive torque and steer angle in degrees.
 */
@ClassCategory(
        cat = "Vehicle"
)
public class VehicleWheel extends Component {

    /**
     * The engine wheel that both setters forward to; the constructor sets it.
     */
    @IgnoreAutoComplete
    public com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Vehicle.VehicleWheel component;

    @IgnoreAutoComplete
    public VehicleWheel(com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Vehicle.VehicleWheel component) {
        super(component);
        this.component = component;
        // Registers this wrapper on the engine wheel, which ties the pair together.
        this.component.setRuntime(this);
    }

    public VehicleWheel() {
        // Builds a new engine wheel and wraps it.
        this(new com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Vehicle.VehicleWheel());
    }

    @HideGetSet
    @MethodArgs(args = "torque")
    public void setTorque(float torque) {
        // The thread check comes before any write, so a rejected call changes nothing.
        Thread.requestEngineThread();
        component.setTorque(torque);
    }

    @HideGetSet
    @MethodArgs(args = "angle")
    public void setSteer(float angle) {
        Thread.requestEngineThread();
        // The angle is passed on as given; no limit is applied here.
        component.setSteer(angle);
    }
}
