package JAVARuntime;

/**
 * Game time for scripts; both names set the engine's time scale (0 freezes, 1 is normal).
 */
public class Time {

    public static void setTimeScale(float scale) {
        com.evvolia.needforspeed.Engines.Engine.Time.setTimeScale(scale);
    }

    public static void setTimeSpeed(float speed) {
        com.evvolia.needforspeed.Engines.Engine.Time.setTimeScale(speed);
    }
}
