/*
 * Adds only the two glDrawBuffers overloads, forwarded to GLES30; every other call comes unchanged
 * from OGL2.
 */
package com.evvolia.needforspeed.Engines.Graphics.OGL;

import android.opengl.GLES30;

import java.nio.IntBuffer;

/**
 * OpenGL ES 3.0 backend: the ES 2.0 calls plus glDrawBuffers for multiple render targets.
 */
class OGL3 extends OGL2 {
    @Override public void glDrawBuffers(int n, int[] bufs, int offset) { GLES30.glDrawBuffers(n, bufs, offset); }
    @Override public void glDrawBuffers(int n, IntBuffer bufs) { GLES30.glDrawBuffers(n, bufs); }
}
