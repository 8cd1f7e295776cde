package com.evvolia.needforspeed.Engines.Engine.World;

/**
 * The AWLL stands for: Asynchronous World Load Listener.
 */
public interface AWLL {
    /**
     * Receives progress and status messages during a load; notifyFinish signals completion.
     */
    public void setStepProgress(float percentOfLoad);
    public void setMessage(String message);
    public void notifyFinish();
}
