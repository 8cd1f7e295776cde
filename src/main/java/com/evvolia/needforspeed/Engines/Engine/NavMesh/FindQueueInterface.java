/*
 * Single-method callback whose work runs when execute() is called.
 */
package com.evvolia.needforspeed.Engines.Engine.NavMesh;

public interface FindQueueInterface {
	void execute();
}
