/*
 * Thin GLES20 implementation of the OGL backend: each override passes its arguments through
 * unchanged and returns GL's result, with no state, checks or error translation of its own. Errors
 * therefore surface only through glGetError. Every call must run on the thread whose EGL context
 * is current. OGL3, and through it OGL31, extend this class, so ES 3.x contexts reach the same
 * calls.
 */
package com.evvolia.needforspeed.Engines.Graphics.OGL;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * OpenGL ES 2.0 backend: every call goes straight to GLES20. glDrawBuffers does not exist in ES 2.0
 * and keeps the base no-op (FBO only calls it on 3.0 and up). The four-argument glBufferData with an
 * offset is ES's glBufferSubData.
 */
class OGL2 extends OGL {
    /**
     * GL returns 0 when it cannot create the shader object.
     */
    @Override public int glCreateShader(int shaderType) { return GLES20.glCreateShader(shaderType); }
    @Override public void glShaderSource(int shader, String string) { GLES20.glShaderSource(shader, string); }
    @Override public void glCompileShader(int shader) { GLES20.glCompileShader(shader); }
    @Override public String glGetString(int name) { return GLES20.glGetString(name); }
    /**
     * range receives the log2 of the smallest and largest representable magnitudes, two ints, and
     * precision receives one int, the log2 of the precision; both are written from the buffers'
     * current positions.
     */
    @Override public void glGetShaderPrecisionFormat(int shadertype, int precisiontype, IntBuffer range, IntBuffer precision) { GLES20.glGetShaderPrecisionFormat(shadertype, precisiontype, range, precision); }
    @Override public void glUseProgram(int programId) { GLES20.glUseProgram(programId); }
    /**
     * Returns -1 for a name that is not an active uniform, and GL silently ignores glUniform*
     * calls on location -1, so a missing uniform raises no error.
     */
    @Override public int glGetUniformLocation(int program, String nombre) { return GLES20.glGetUniformLocation(program, nombre); }
    /**
     * Returns -1 when the attribute is not active in the linked program.
     */
    @Override public int glGetAttribLocation(int program, String name) { return GLES20.glGetAttribLocation(program, name); }
    /**
     * ES 2.0 requires transpose to be false, and true raises GL_INVALID_VALUE. length counts
     * matrices of 16 floats each, read from matrix starting at offset.
     */
    @Override public void glUniformMatrix4fv(int uHandle, int length, boolean transpose, float[] matrix, int offset) { GLES20.glUniformMatrix4fv(uHandle, length, transpose, matrix, offset); }
    @Override public void glUniformMatrix3fv(int uHandle, int length, boolean transpose, float[] matrix, int offset) { GLES20.glUniformMatrix3fv(uHandle, length, transpose, matrix, offset); }
    /**
     * In this overload, indices is a byte offset into the bound GL_ELEMENT_ARRAY_BUFFER; the
     * Buffer overload below reads indices from client memory instead.
     */
    @Override public void glDrawElements(int mode, int count, int type, int indices) { GLES20.glDrawElements(mode, count, type, indices); }
    @Override public void glDrawElements(int mode, int count, int type, Buffer indices) { GLES20.glDrawElements(mode, count, type, indices); }
    @Override public void glViewport(int x, int y, int width, int height) { GLES20.glViewport(x, y, width, height); }
    @Override public void glUniform4f(int uHandle, float f1, float f2, float f3, float f4) { GLES20.glUniform4f(uHandle, f1, f2, f3, f4); }
    @Override public int glCreateProgram() { return GLES20.glCreateProgram(); }
    /**
     * Returns and clears one error flag per call, so draining all pending errors needs a loop
     * until GL_NO_ERROR.
     */
    @Override public int glGetError() { return GLES20.glGetError(); }
    @Override public void glAttachShader(int program, int shader) { GLES20.glAttachShader(program, shader); }
    @Override public void glDetachShader(int program, int shader) { GLES20.glDetachShader(program, shader); }
    @Override public void glLinkProgram(int program) { GLES20.glLinkProgram(program); }
    /**
     * A program that is still current is only flagged for deletion and is freed once it stops
     * being used.
     */
    @Override public void glDeleteProgram(int program) { GLES20.glDeleteProgram(program); }
    /**
     * A shader that is still attached is freed only after it is detached; Shader.Builder detaches
     * its stages after linking, so its deletes free them at once.
     */
    @Override public void glDeleteShader(int shader) { GLES20.glDeleteShader(shader); }
    /**
     * For scalar queries such as GL_LINK_STATUS, GL writes one value at Params[offset].
     */
    @Override public void glGetProgramiv(int Program, int pname, int[] Params, int offset) { GLES20.glGetProgramiv(Program, pname, Params, offset); }
    @Override public void glGetShaderiv(int shader, int pname, int[] Params, int offset) { GLES20.glGetShaderiv(shader, pname, Params, offset); }
    @Override public String glGetProgramInfoLog(int program) { return GLES20.glGetProgramInfoLog(program); }
    @Override public String glGetShaderInfoLog(int shader) { return GLES20.glGetShaderInfoLog(shader); }
    @Override public void glUniform3f(int uHandle, float f1, float f2, float f3) { GLES20.glUniform3f(uHandle, f1, f2, f3); }
    @Override public void glUniform2f(int uHandle, float f1, float f2) { GLES20.glUniform2f(uHandle, f1, f2); }
    @Override public void glUniform1f(int uHandle, float f1) { GLES20.glUniform1f(uHandle, f1); }
    @Override public void glUniform1i(int uHandle, int i) { GLES20.glUniform1i(uHandle, i); }
    /**
     * Takes GL_TEXTURE0 plus the unit index, not the bare index; the sampler uniform gets the bare
     * index through glUniform1i.
     */
    @Override public void glActiveTexture(int texturePos) { GLES20.glActiveTexture(texturePos); }
    @Override public void glBindTexture(int target, int texture) { GLES20.glBindTexture(target, texture); }
    @Override public void glBlendFunc(int sfactor, int dfactor) { GLES20.glBlendFunc(sfactor, dfactor); }
    @Override public void glBlendEquationSeparate(int modeRGB, int modeAlpha) { GLES20.glBlendEquationSeparate(modeRGB, modeAlpha); }
    @Override public void glTexParameteri(int target, int pname, int param) { GLES20.glTexParameteri(target, pname, param); }
    @Override public void glClearColor(float red, float green, float blue, float alpha) { GLES20.glClearColor(red, green, blue, alpha); }
    @Override public void glClear(int mask) { GLES20.glClear(mask); }
    @Override public void glCullFace(int mode) { GLES20.glCullFace(mode); }
    @Override public void glEnable(int mode) { GLES20.glEnable(mode); }
    @Override public void glDisable(int mode) { GLES20.glDisable(mode); }
    /**
     * The argument is the texture target, such as GL_TEXTURE_2D, and the texture must be bound to
     * that target.
     */
    @Override public void glGenerateMipmap(int mode) { GLES20.glGenerateMipmap(mode); }
    @Override public void glFlush() { GLES20.glFlush(); }
    @Override public void glFinish() { GLES20.glFinish(); }
    /**
     * This overload reads vertex data from client memory, which works only while no
     * GL_ARRAY_BUFFER is bound; the int overload below takes a byte offset into the bound array
     * buffer.
     */
    @Override public void glVertexAttribPointer(int location, int size, int type, boolean normalize, int stride, Buffer buffer) { GLES20.glVertexAttribPointer(location, size, type, normalize, stride, buffer); }
    @Override public void glVertexAttribPointer(int location, int size, int type, boolean normalize, int stride, int offset) { GLES20.glVertexAttribPointer(location, size, type, normalize, stride, offset); }
    @Override public void glEnableVertexAttribArray(int location) { GLES20.glEnableVertexAttribArray(location); }
    @Override public void glDisableVertexAttribArray(int location) { GLES20.glDisableVertexAttribArray(location); }
    /**
     * Pixels are written from the buffer's current position, so the buffer needs room for
     * width*height pixels of the given format and type.
     */
    @Override public void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) { GLES20.glReadPixels(x, y, width, height, format, type, pixels); }
    @Override public void glGetIntegerv(int param, int[] ret, int offset) { GLES20.glGetIntegerv(param, ret, offset); }
    @Override public void glGenTextures(int n, int[] textures, int offset) { GLES20.glGenTextures(n, textures, offset); }
    @Override public void glDeleteTextures(int n, int[] textures, int offset) { GLES20.glDeleteTextures(n, textures, offset); }
    /**
     * ES 2.0 requires border to be 0 and internalformat to equal format. pixels may be null to
     * allocate storage without uploading data.
     */
    @Override public void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels) { GLES20.glTexImage2D(target, level, internalformat, width, height, border, format, type, pixels); }
    @Override public void glDepthFunc(int func) { GLES20.glDepthFunc(func); }
    @Override public void glLineWidth(float width) { GLES20.glLineWidth(width); }
    @Override public void glPolygonOffset(float factor, float units) { GLES20.glPolygonOffset(factor, units); }
    @Override public void glDeleteRenderbuffers(int n, int[] renderbuffers, int offset) { GLES20.glDeleteRenderbuffers(n, renderbuffers, offset); }
    @Override public void glDeleteFramebuffers(int n, int[] framebuffers, int offset) { GLES20.glDeleteFramebuffers(n, framebuffers, offset); }
    @Override public void glGenFramebuffers(int n, int[] framebuffers, int offset) { GLES20.glGenFramebuffers(n, framebuffers, offset); }
    @Override public void glGenRenderbuffers(int n, int[] renderbuffers, int offset) { GLES20.glGenRenderbuffers(n, renderbuffers, offset); }
    @Override public void glRenderbufferStorage(int target, int internalformat, int width, int height) { GLES20.glRenderbufferStorage(target, internalformat, width, height); }
    @Override public void glBindRenderbuffer(int target, int renderbuffer) { GLES20.glBindRenderbuffer(target, renderbuffer); }
    @Override public void glBindFramebuffer(int target, int framebuffer) { GLES20.glBindFramebuffer(target, framebuffer); }
    /**
     * ES has only the float form of glClearDepth; GL clamps the value to [0, 1].
     */
    @Override public void glClearDepthf(float depth) { GLES20.glClearDepthf(depth); }
    @Override public void glFramebufferRenderbuffer(int target, int attachment, int renderbuffertarget, int renderbuffer) { GLES20.glFramebufferRenderbuffer(target, attachment, renderbuffertarget, renderbuffer); }
    @Override public void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) { GLES20.glFramebufferTexture2D(target, attachment, textarget, texture, level); }
    @Override public void glDeleteBuffers(int n, int[] buffers, int offset) { GLES20.glDeleteBuffers(n, buffers, offset); }
    /**
     * Replaces the whole data store of the buffer bound to target with size bytes; data may be
     * null to reserve the space without filling it.
     */
    @Override public void glBufferData(int target, int size, Buffer data, int usage) { GLES20.glBufferData(target, size, data, usage); }
    /**
     * The argument order (target, offset, size, data) picks this overload, which updates bytes
     * [offset, offset+size) inside the existing store; that store must already be at least
     * offset+size bytes.
     */
    @Override public void glBufferData(int target, int offset, int size, Buffer data) { GLES20.glBufferSubData(target, offset, size, data); }
    @Override public void glBindBuffer(int target, int buffer) { GLES20.glBindBuffer(target, buffer); }
    @Override public void glGenBuffers(int n, int[] buffers, int offset) { GLES20.glGenBuffers(n, buffers, offset); }
}
