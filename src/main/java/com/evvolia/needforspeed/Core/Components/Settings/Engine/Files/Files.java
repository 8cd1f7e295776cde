/*
 * Holds the accepted texture file extensions as one bracketed, comma-separated string.
 */
package com.evvolia.needforspeed.Core.Components.Settings.Engine.Files;

public class Files {
	public String textureFiles = "[.png,.jpg]";
}
