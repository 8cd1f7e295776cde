/*
 * Declares a single no-argument callback, saveProject, that implementers supply and callers
 * invoke.
 */
package com.evvolia.needforspeed.Core.Listeners;

public interface SaveProject {
	public void saveProject();
}
