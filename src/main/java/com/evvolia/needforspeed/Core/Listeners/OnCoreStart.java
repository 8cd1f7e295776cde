/*
 * Declares a single no-argument callback, onCoreStart, for implementers to supply.
 */
package com.evvolia.needforspeed.Core.Listeners;

public interface OnCoreStart {
	public void onCoreStart();
}
