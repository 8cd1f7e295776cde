/*
 * Wraps a NativeFloatBuffer and writes x, y pairs, moving by vector number instead of by float.
 */
package com.evvolia.needforspeed.Engines.Native.Adapters;

import com.evvolia.needforspeed.Engines.Native.Base.NativeFloatBuffer;

/**
 * Writes a NativeFloatBuffer two floats (one vector) at a time.
 */
public class Vector2Buffer {
    private final NativeFloatBuffer buffer;

    public Vector2Buffer(NativeFloatBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Moves to the vector at index (float index * 2).
     */
    public void position(int index) {
        buffer.position(index * 2);
    }

    public void put(float x, float y) {
        // Each put advances two floats, so successive calls fill consecutive vectors; e.g. after
        // position(3), put writes floats 6 and 7.
        buffer.put(x);
        buffer.put(y);
    }
}
