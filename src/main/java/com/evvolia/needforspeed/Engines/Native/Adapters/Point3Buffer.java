/*
 * Wraps a NativeIntBuffer and writes index triples, moving by triangle number instead of by int.
 */
package com.evvolia.needforspeed.Engines.Native.Adapters;

import com.evvolia.needforspeed.Engines.Native.Base.NativeIntBuffer;

/**
 * Writes a NativeIntBuffer three ints (one triangle) at a time.
 */
public class Point3Buffer {
    private final NativeIntBuffer buffer;

    public Point3Buffer(NativeIntBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Moves to the triangle at index (int index * 3).
     */
    public void position(int index) {
        buffer.position(index * 3);
    }

    public void put(int a, int b, int c) {
        // The three puts advance the wrapped buffer's position, so successive calls fill
        // consecutive triangles; e.g. after position(2), put writes ints 6, 7 and 8.
        buffer.put(a);
        buffer.put(b);
        buffer.put(c);
    }
}
