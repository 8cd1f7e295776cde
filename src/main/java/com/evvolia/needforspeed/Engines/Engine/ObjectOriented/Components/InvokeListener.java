/*
 * Single no-argument, no-result callback, usable as a lambda target.
 */
package com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components;

public interface InvokeListener {
	void run();
}
