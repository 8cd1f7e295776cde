/*
 * Thin static wrappers over java.lang.reflect.Array that create, measure, read and write arrays
 * whose element type is known only at run time.
 */
package com.evvolia.needforspeed.Engines.Engine.NubsPathBezier.FromGDX;

import java.lang.reflect.Array;

/** Reflection convenience methods. */
public final class ArrayReflection {

	public static Object newInstance (Class c, int size) {
		return Array.newInstance(c, size);
	}

	public static int getLength (Object array) {
		return Array.getLength(array);
	}

	public static Object get (Object array, int index) {
		return Array.get(array, index);
	}

	public static void set (Object array, int index, Object value) {
		Array.set(array, index, value);
	}
}
