/*
 * Wraps a NativeFloatBuffer and writes x, y, z triples, moving by vector number instead of by
 * float.
 */
package com.evvolia.needforspeed.Engines.Native.Adapters;

import com.evvolia.needforspeed.Engines.Native.Base.NativeFloatBuffer;

/**
 * Writes a NativeFloatBuffer three floats (one vector) at a time.
 */
public class Vector3Buffer {
    private final NativeFloatBuffer buffer;

    public Vector3Buffer(NativeFloatBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Moves to the vector at index (float index * 3).
     */
    public void position(int index) {
        buffer.position(index * 3);
    }

    public void put(float x, float y, float z) {
        // Each put advances three floats; e.g. after position(2), put writes floats 6, 7 and 8.
        // The first float past the capacity throws BufferOverflowException.
        buffer.put(x);
        buffer.put(y);
        buffer.put(z);
    }
}
