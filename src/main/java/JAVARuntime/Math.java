/*
 * Static float helpers. The time-based ones scale by Time.getScaledDeltaTime, and lerpInSeconds
 * builds on bySecond and lerp, which limits its factor through clamp.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Engines.Engine.Time;

/**
 * Float math for scripts. Time-based helpers use the engine's scaled frame time, so they stop
 * while the game is paused (time scale 0). Lerp factors are clamped to [0, 1].
 */
public class Math {

    /**
     * The scaled duration of the last frame, in seconds.
     */
    public static float bySecond() {
        return Time.getScaledDeltaTime();
    }

    /**
     * value per second: value times the scaled frame time.
     */
    public static float bySecond(float value) {
        return value * Time.getScaledDeltaTime();
    }

    /**
     * From a towards b by t, with t clamped to [0, 1] so it never passes b.
     */
    public static float lerp(float a, float b, float t) {
        // Example: a=0 and b=10 with t=1.5 clamps t to 1 and gives 10; t=0.25 gives 2.5.
        return a + (b - a) * clamp(0, t, 1);
    }

    /**
     * lerp with a factor of rate per second (rate times the scaled frame time, clamped to 1).
     */
    public static float lerpInSeconds(float a, float b, float rate) {
        // Example: rate 3 on a 0.02 s frame gives t=0.06, so going from 0 to 100 reaches 6. A long
        // frame pushes t to 1, which snaps straight to b.
        return lerp(a, b, bySecond(rate));
    }

    public static float pow(float value, float power) {
        // The power is computed in double and narrowed, so a result beyond float range becomes
        // infinity.
        return (float) java.lang.Math.pow(value, power);
    }

    public static float abs(float value) {
        return java.lang.Math.abs(value);
    }

    /**
     * value limited to [min, max]; note the argument order (min, value, max).
     */
    public static float clamp(float min, float value, float max) {
        return java.lang.Math.max(min, java.lang.Math.min(max, value));
    }
}
