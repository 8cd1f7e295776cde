/*
 * Wraps a callback that reports whether it wants another turn, and holds it back behind optional
 * delays. Each run() call spends one frame of delay, or else subtracts the unscaled frame time
 * from the seconds delay. Only once both delays are spent does it invoke the callback and return
 * its answer. During any delay it returns true, so the caller keeps calling.
 */
package com.evvolia.needforspeed.Engines.Engine.Runnables;

import com.evvolia.needforspeed.Engines.Engine.Time;

public class EngineRunnable {

    private Runnable runnable;
    private float delaySeconds;
    private int delayFrames;

    public EngineRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    public EngineRunnable(EngineRunnable.Runnable runnable, int delayFrames) {
        this.runnable = runnable;
        this.delayFrames = delayFrames;
    }

    public EngineRunnable(Runnable runnable, float delaySeconds) {
        this.runnable = runnable;
        this.delaySeconds = delaySeconds;
    }

    public EngineRunnable() {
    }

    public Runnable getRunnable() {
        return runnable;
    }

    public void setRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    public int getDelayFrames() {
        return delayFrames;
    }

    public void setDelayFrames(int delayFrames) {
        this.delayFrames = delayFrames;
    }

    /**
     * Frames are spent before seconds. With delaySeconds 0.05 and frames of 0.03 s, calls leave
     * 0.02 and then -0.01, and the third call runs the callback.
     */
    public boolean run() {
        if (runnable == null) return false;
        if (delayFrames > 0) {
            delayFrames--;
            return true;
        }
        if (delaySeconds > 0) {
            delaySeconds -= Time.getUnscaledDeltaTime();
            return true;
        }
        return runnable.run();
    }

    public interface Runnable {

        /**
         * @return True If will continue running the runnable in the next iteration..
         */
        boolean run();

    }

}
