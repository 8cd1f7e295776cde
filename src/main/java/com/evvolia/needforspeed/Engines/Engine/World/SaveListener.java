/*
 * Callback for a save's outcome, either failure or success.
 */
package com.evvolia.needforspeed.Engines.Engine.World;

public interface SaveListener {
    public void onError();
    public void onSuccess();
}
