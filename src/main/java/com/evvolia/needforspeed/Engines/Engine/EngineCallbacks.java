/*
 * Declares one callback, loadWord, which receives a World for implementers to act on.
 */
package com.evvolia.needforspeed.Engines.Engine;

import com.evvolia.needforspeed.Engines.Engine.World.World;

public interface EngineCallbacks {
	public void loadWord(World world);
}
