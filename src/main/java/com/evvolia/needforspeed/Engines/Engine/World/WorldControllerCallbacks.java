/*
 * Declares one callback, loadWord, which receives a World to act on.
 */
package com.evvolia.needforspeed.Engines.Engine.World;

public interface WorldControllerCallbacks {

    public void loadWord(World world);
}
