/*
 * Two static no-op hooks, update and lostContext, give the engine loop a call for char buffers
 * like the other native buffer types.
 */
package com.evvolia.needforspeed.Engines.Native.Base;

/**
 * Engine-loop hooks for direct char buffers. Direct NIO memory is freed by the garbage collector
 * and lives in CPU memory, so these hooks have nothing to release or rebuild.
 */
public class NativeCharBuffer {

    public static void update() {
    }

    public static void lostContext() {
    }
}
