/*
 * Holds one FindQueueInterface callback in a public, mutable field.
 */
package com.evvolia.needforspeed.Engines.Engine.NavMesh;

public class FindQueueRequest {
	public FindQueueInterface findQueueInterface;

	public FindQueueRequest(FindQueueInterface findQueueInterface) {
		this.findQueueInterface = findQueueInterface;
	}
}
