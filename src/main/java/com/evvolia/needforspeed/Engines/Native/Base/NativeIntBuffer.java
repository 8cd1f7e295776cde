/*
 * Wraps one java.nio IntBuffer over capacity * 4 direct bytes, zero-filled at allocation. Callers
 * fill it through position and put, then either hand it to GL with toIntBuffer or draw it as an
 * index list with drawElements. Every hand-off to GL rewinds the position to 0, so a write after a
 * draw starts again at the beginning unless position is set first.
 */
package com.evvolia.needforspeed.Engines.Native.Base;

import android.opengl.GLES20;

import com.evvolia.needforspeed.Engines.Graphics.OGL.GL;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * Fixed-size int buffer in direct memory (native byte order), ready for GL uploads. Writes
 * advance a position like java.nio buffers.
 */
public class NativeIntBuffer {
    private final IntBuffer buffer;

    public NativeIntBuffer(int capacity) {
        buffer = ByteBuffer.allocateDirect(capacity * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
    }

    public void position(int position) {
        buffer.position(position);
    }

    public void put(int value) {
        buffer.put(value);
    }

    /**
     * Writes count copies of value.
     */
    public void putFill(int value, int count) {
        for (int i = 0; i < count; i++) buffer.put(value);
    }

    public int capacity() {
        return buffer.capacity();
    }

    /**
     * The backing buffer, rewound to position 0 so a GL upload reads it from the start.
     */
    public IntBuffer toIntBuffer() {
        buffer.position(0);
        return buffer;
    }

    /**
     * Draws every index of this buffer as client-side unsigned-int indices with the given mode
     * (e.g. GL_TRIANGLES), against the vertex attributes bound at the time.
     */
    public void drawElements(int mode) {
        // The count is the capacity, not how far writes got, so unwritten slots are drawn as index
        // 0; toIntBuffer also leaves the position at 0 afterwards.
        GL.glDrawElements(mode, buffer.capacity(), GLES20.GL_UNSIGNED_INT, toIntBuffer());
    }

    public JAVARuntime.NativeIntBuffer toJAVARuntime() {
        // A new wrapper object on each call, around this same buffer.
        return new JAVARuntime.NativeIntBuffer(this);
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
