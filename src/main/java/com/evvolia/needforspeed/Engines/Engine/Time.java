package com.evvolia.needforspeed.Engines.Engine;

import com.evvolia.needforspeed.Engines.Utils.Mathematicals.Mathf;

public class Time {
    // Timestamp of the previous frame in nanoseconds
    private static long startTime = System.nanoTime();
    // The last frame real time
    private static float lastFrameDeltaTime = 0;
    // The last frame delta time by now scale
    private static float lastFrameScaledDeltaTime = 0;
    // The time scale used by deltaTiume
    private static float timeScale = 1;
    // Mid unscaled time elements
    private static final int MAX_FRAMES = 10;
    /**
     * Circular buffer of the last MAX_FRAMES raw deltas, indexed by currentFrame.
     */
    private static final float[] frames = new float[MAX_FRAMES];
    /**
     * Each slot holds a raw delta until averaging starts, then that frame's window average. The
     * second mean is therefore an average of averages.
     */
    private static final float[] midFrames = new float[MAX_FRAMES];
    // Is true when the mid time started
    private static boolean midStarted = false;
    // The mid time current frame
    private static int currentFrame = 0;

    public static void onActivityResume() {
        // Resets the frame time reference
        startTime = System.nanoTime();
    }

    public static void addFrame(){
        // Calcule the last frame time
        long newTime = System.nanoTime();
        long systemTime = newTime - startTime;
        startTime = newTime;
        // Calculate the frame time in seconds
        float deltaTime = systemTime / 1000000000.0f;
        // Last frame delta time, averaged and clamped.
        lastFrameDeltaTime = Mathf.clamp(0,calculateMidtime(deltaTime),0.5f);
        // Calculate the last frame time scaled
        lastFrameScaledDeltaTime = lastFrameDeltaTime * timeScale;
    }

    /**
     * Calculate the current time in mid
     * @param time the current frame time
     * @return the frame mid time, or the previous delta time until enough frames were collected
     */
    private static float calculateMidtime(float time) {
        // Set as started if currentFrame >= MAX_FRAMES-1
        if (!midStarted && currentFrame >= (MAX_FRAMES - 1)) midStarted = true;
        // Put the frame time in the MAX_FRAMES array.
        frames[currentFrame] = time;
        // Right after averaging starts, midFrames still holds nine raw deltas and one average.
        midFrames[currentFrame] = time;
        // If started, so, calculate the mid and announce as lastFrameTime (lastFrameTime)
        if (midStarted) {
            // Calculate the mid frame time using the MAX_FRAMES frames
            float result = 0;
            for (int i = 0; i < frames.length; i++) result += frames[i];

            // With a steady 0.02 s per frame, both means come out at 0.02.
            float midFrameTime = result / MAX_FRAMES;
            // Put the current frame into the MAX_FRAMES array of mid times
            midFrames[currentFrame] = midFrameTime;
            // Resets the result and adds the mid frame time MAX_FRAMES times. After this
            // calculates the mid frames time finally and sets it in the lastFrameTime
            result = 0;
            for (float midFrame : midFrames) result += midFrame;
            // Sets the mid time of MAX_FRAMES frames
            float midTime = result / MAX_FRAMES;
            // Announce the mid time as final
            time = midTime;
        } else {
            // Not enough frames yet, keep the previous delta time
            time = lastFrameDeltaTime;
        }
        // If is the last frame canculated, so resets the currentFrame value
        currentFrame++;
        // Wraps the index so the arrays are reused as a ring.
        if (currentFrame >= MAX_FRAMES) currentFrame = 0;
        // Return the current frame time
        return time;
    }

    public static float getUnscaledDeltaTime() {
        return lastFrameDeltaTime;
    }

    public static float getScaledDeltaTime() {
        return lastFrameScaledDeltaTime;
    }

    public static float getTimeScale() {
        return timeScale;
    }

    /**
     * The value is not checked. 0 freezes scaled time, and a negative value makes scaled delta
     * negative.
     */
    public static void setTimeScale(float pTimeScale) {
        timeScale = pTimeScale;
    }
}
