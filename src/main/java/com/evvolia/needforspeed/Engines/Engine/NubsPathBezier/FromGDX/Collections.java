/*
 * Holds a single static boolean flag, allocateIterators, starting false.
 */
package com.evvolia.needforspeed.Engines.Engine.NubsPathBezier.FromGDX;

public class Collections {

	static public boolean allocateIterators;

}
