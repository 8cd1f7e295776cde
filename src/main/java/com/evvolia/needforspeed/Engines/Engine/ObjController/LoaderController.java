/*
 * Declares an empty class with no fields, methods or explicit constructors.
 */
package com.evvolia.needforspeed.Engines.Engine.ObjController;

public class LoaderController {
}
