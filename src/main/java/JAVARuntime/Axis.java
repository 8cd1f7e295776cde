/*
 * Exposes an engine input axis to scripts, reading its name and value through the wrapped axis on
 * every call, with nothing cached here.
 */
package JAVARuntime;

/**
 * A named two-dimensional input value as scripts see it.
 */
public class Axis {

    public final com.evvolia.needforspeed.Engines.Input.VOS.Axis axis;

    public Axis(com.evvolia.needforspeed.Engines.Input.VOS.Axis axis) {
        this.axis = axis;
    }

    public String getName() {
        return axis.getName();
    }

    /**
     * The live value of the axis.
     */
    public Vector2 getValue() {
        // The engine vector is converted to a script Vector2 on each call.
        return axis.getValue().toJAVARuntime();
    }
}
