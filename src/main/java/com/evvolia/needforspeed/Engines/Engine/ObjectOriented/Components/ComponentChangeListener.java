/*
 * Callback pair notified with a Component when one is added or removed.
 */
package com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components;

public interface ComponentChangeListener {
	void onAdded(Component handler);
	void onRemoved(Component handler);
}
