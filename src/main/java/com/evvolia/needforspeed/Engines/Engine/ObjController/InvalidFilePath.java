/*
 * Unchecked, message-less exception importObj throws for null or empty paths.
 */
package com.evvolia.needforspeed.Engines.Engine.ObjController;

public class InvalidFilePath extends RuntimeException{
}
