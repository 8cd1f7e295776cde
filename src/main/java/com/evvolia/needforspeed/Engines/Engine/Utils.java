/*
 * Declares an empty class with no fields, methods or state.
 */
package com.evvolia.needforspeed.Engines.Engine;

public class Utils {
}
