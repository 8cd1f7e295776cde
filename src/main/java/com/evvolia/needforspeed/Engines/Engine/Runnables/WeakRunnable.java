/*
 * Wraps a callback that reports whether it wants another turn, gated by optional frame and seconds
 * delays, with the same logic as EngineRunnable. It declares its own nested Runnable type, so the
 * two wrappers accept different callback interfaces.
 */
package com.evvolia.needforspeed.Engines.Engine.Runnables;

import com.evvolia.needforspeed.Engines.Engine.Time;

public class WeakRunnable {

    private Runnable runnable;
    private float delaySeconds;
    private int delayFrames;

    public WeakRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    public WeakRunnable(WeakRunnable.Runnable runnable, int delayFrames) {
        this.runnable = runnable;
        this.delayFrames = delayFrames;
    }

    public WeakRunnable(Runnable runnable, float delaySeconds) {
        this.runnable = runnable;
        this.delaySeconds = delaySeconds;
    }

    public WeakRunnable() {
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
     * Frames are spent before seconds: with delayFrames 2 and delaySeconds 0.1, the first two
     * calls only count frames down. A null callback returns false, the same answer a finished
     * callback gives.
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
