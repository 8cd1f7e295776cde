/*
 * Declares one no-argument callback, onWorldChange, for implementers to supply.
 */
package com.evvolia.needforspeed.Engines.Engine.World;

public interface WorldListener {

    public void onWorldChange();
}
