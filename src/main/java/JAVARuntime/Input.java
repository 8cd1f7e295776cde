/*
 * Static lookups that fetch the engine key or axis by name and convert it to its script wrapper on
 * each call.
 */
package JAVARuntime;

/**
 * Named keys and axes for scripts. A name not used before gives a key or axis at rest.
 */
public class Input {

    public static Key getKey(String name) {
        return com.evvolia.needforspeed.Engines.Input.Input.getKey(name).toJAVARuntime();
    }

    public static Axis getAxis(String name) {
        return com.evvolia.needforspeed.Engines.Input.Input.getAxis(name).toJAVARuntime();
    }
}
