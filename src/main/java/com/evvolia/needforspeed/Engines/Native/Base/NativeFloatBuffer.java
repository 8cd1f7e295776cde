/*
 * Wraps one java.nio FloatBuffer over capacity * 4 direct bytes, zero-filled at allocation.
 * position, put and putFill move its position as java.nio does, and toFloatBuffer rewinds it for
 * GL. The static hooks give the engine loop the same calls for every buffer type.
 */
package com.evvolia.needforspeed.Engines.Native.Base;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Fixed-size float buffer in direct memory (native byte order), ready for GL uploads. Writes
 * advance a position like java.nio buffers.
 */
public class NativeFloatBuffer {
    private final FloatBuffer buffer;

    public NativeFloatBuffer(int capacity) {
        buffer = ByteBuffer.allocateDirect(capacity * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public void position(int position) {
        // A position below 0 or past the capacity throws IllegalArgumentException, as
        // FloatBuffer.position does.
        buffer.position(position);
    }

    public void put(float value) {
        // Writing past the capacity throws BufferOverflowException.
        buffer.put(value);
    }

    /**
     * Writes count copies of value.
     */
    public void putFill(float value, int count) {
        for (int i = 0; i < count; i++) buffer.put(value);
    }

    public int capacity() {
        return buffer.capacity();
    }

    /**
     * The backing buffer, rewound to position 0 so a GL upload reads it from the start.
     */
    public FloatBuffer toFloatBuffer() {
        buffer.position(0);
        return buffer;
    }

    public JAVARuntime.NativeFloatBuffer toJAVARuntime() {
        // A new wrapper object on each call, around this same buffer.
        return new JAVARuntime.NativeFloatBuffer(this);
    }

    /**
     * Per-frame hook of the engine loop. Direct NIO memory is freed by the garbage collector, so
     * there is nothing to release here.
     */
    public static void update() {
    }

    /**
     * The buffers live in CPU memory, so a lost GL context leaves them valid.
     */
    public static void lostContext() {
    }

    /**
     * The buffers live in CPU memory, so a destroyed surface leaves them valid.
     */
    public static void surfaceDestroyed() {
    }
}
