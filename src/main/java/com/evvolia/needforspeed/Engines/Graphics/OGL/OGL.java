/*
 * Defines the backend type behind the static GL wrapper. GL holds one instance of it in its ogl
 * field and forwards each wrapper call to the matching method here. migrateToOGL assigns OGL2,
 * OGL3 or OGL31 to that field, so those classes are subclasses of this one, and whichever one is
 * assigned decides what each call does. This class keeps no state of its own, so a backend can be
 * swapped at any time without anything being carried over.
 */
package com.evvolia.needforspeed.Engines.Graphics.OGL;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * Base backend in which every call is a no-op. Methods a subclass does not override fall through
 * to these bodies: ids and locations come back 0, strings come back empty, and output arrays or
 * buffers are left untouched.
 */
@SuppressWarnings("unused")
class OGL {

	/**
	 * Package-private, so backends are created only inside this package.
	 */
	OGL() {
	}

	/**
	 * 0 is the handle GL reports when creation fails.
	 */
	public int glCreateShader(int shaderType) {
		return 0;
	}

	public void glShaderSource(int shader, String string) {

	}

	public void glCompileShader(int shader) {

	}

	/**
	 * Returns an empty string rather than null, so callers can search or split the result without
	 * a null check; for example, a check whether "" contains some extension name is simply false.
	 */
	public String glGetString(int name) {
		return "";
	}

	public void glGetShaderPrecisionFormat(int shadertype, int precisiontype, IntBuffer range, IntBuffer precision) {

	}

	public void glUseProgram(int programId) {

	}

	/**
	 * Returns 0, which is a valid uniform location rather than GL's -1 for "not found". A caller
	 * cannot tell this stub from a real lookup.
	 */
	public int glGetUniformLocation(int program, String nombre) {
		return 0;
	}

	public int glGetAttribLocation(int program, String name) {
		// Like the uniform lookup, this returns 0, which is a valid attribute location and not
		// GL's -1 for a missing attribute.
		return 0;
	}

	public void glUniformMatrix4fv(int uHandle, int length, boolean transpose, float[] matrix, int offset) {

	}

	public void glUniformMatrix3fv(int uHandle, int length, boolean transpose, float[] matrix, int offset) {

	}

	/**
	 * The int overload takes a byte offset into the bound element buffer, while the Buffer
	 * overload takes indices from client memory; this matches the two GLES20 forms.
	 */
	public void glDrawElements(int mode, int count, int type, int indices) {

	}

	public void glDrawElements(int mode, int count, int type, Buffer indices) {

	}

	public void glDrawBuffers(int n, int[] bufs, int offset) {

	}

	public void glDrawBuffers(int n, IntBuffer bufs) {

	}

	public void glViewport(int x, int y, int width, int height) {

	}

	public void glUniform4f(int uHandle, float f1, float f2, float f3, float f4) {

	}

	public int glCreateProgram() {
		// 0 is never a valid program object, so glAttachShader and glLinkProgram, which do nothing
		// here anyway, would receive 0.
		return 0;
	}

	/**
	 * 0 equals GL_NO_ERROR, so error checks pass on any backend that does not override this.
	 */
	public int glGetError() {
		return 0;
	}

	public void glAttachShader(int program, int shader) {

	}

	public void glDetachShader(int program, int shader) {

	}

	public void glLinkProgram(int program) {

	}

	public void glDeleteProgram(int program) {

	}

	public void glDeleteShader(int shader) {

	}

	public void glGetProgramiv(final int Program, final int pname, final int[] Params, final int offset) {

	}

	/**
	 * Params is left unchanged, so a compile-status check on a freshly allocated int[1] reads 0,
	 * which is GL_FALSE, and the shader looks as if it failed to compile.
	 */
	public void glGetShaderiv(int shader, int pname, final int[] Params, final int offset) {

	}

	public String glGetProgramInfoLog(int program) {
		return "";
	}

	/**
	 * Pairs with the check above: a failed-looking compile reports an empty log.
	 */
	public String glGetShaderInfoLog(int shader) {
		return "";
	}

	public void glUniform3f(int uHandle, float f1, float f2, float f3) {

	}

	public void glUniform2f(int uHandle, float f1, float f2) {

	}

	public void glUniform1f(int uHandle, float f1) {

	}

	public void glUniform1i(int uHandle, int i) {

	}

	public void glActiveTexture(int texturePos) {

	}

	public void glBindTexture(int target, int texture) {

	}

	public void glBlendFunc(int sfactor, int dfactor) {

	}

	public void glBlendEquationSeparate(int modeRGB, int modeAlpha) {

	}

	public void glTexParameteri(int target, int pname, int param) {

	}

	public void glClearColor(float red, float green, float blue, float alpha) {

	}

	public void glClear(int mask) {

	}

	public void glCullFace(int mode) {

	}

	public void glEnable(int mode) {

	}

	public void glDisable(int mode) {

	}

	public void glGenerateMipmap(int mode) {

	}

	public void glFlush() {

	}

	public void glFinish() {

	}

	public void glVertexAttribPointer(int location, int size, int type, boolean normalize, int stride, Buffer buffer) {

	}

	/**
	 * The int overload takes a byte offset into the bound GL_ARRAY_BUFFER, while the Buffer
	 * overload reads vertex data from client memory.
	 */
	public void glVertexAttribPointer(int location, int size, int type, boolean normalize, int stride, int offset) {

	}

	public void glEnableVertexAttribArray(int location) {

	}

	public void glDisableVertexAttribArray(int location) {

	}

	public void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {

	}

	/**
	 * ret is not written, so any value a caller queries keeps whatever the array held before the
	 * call.
	 */
	public void glGetIntegerv(int param, int[] ret, int offset) {

	}

	/**
	 * Writes nothing into textures, so the array keeps whatever ids it held before.
	 */
	public void glGenTextures(int n, int[] textures, int offset) {

	}

	public void glDeleteTextures(int n, int[] textures, int offset) {

	}

	public void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels) {

	}

	public void glDepthFunc(int func) {

	}

	public void glLineWidth(float width) {

	}

	public void glPolygonOffset(float factor, float units) {

	}

	public void glDeleteRenderbuffers(int n, int[] renderbuffers, int offset) {
	}

	public void glDeleteFramebuffers(int n, int[] framebuffers, int offset) {
	}

	/**
	 * Like glGenTextures, this writes no ids, and neither do glGenRenderbuffers and glGenBuffers
	 * below.
	 */
	public void glGenFramebuffers(int n, int[] framebuffers, int offset) {
	}

	public void glGenRenderbuffers(int n, int[] renderbuffers, int offset) {
	}

	public void glRenderbufferStorage(int target, int internalformat, int width, int height) {
	}

	public void glBindRenderbuffer(int target, int renderbuffer) {
	}

	public void glBindFramebuffer(int target, int framebuffer) {

	}

	public void glClearDepthf(float depth) {

	}

	public void glFramebufferRenderbuffer(int target, int attachment, int renderbuffertarget, int renderbuffer) {

	}

	public void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {

	}

	public void glDeleteBuffers(int n, int[] buffers, int offset) {

	}

	public void glBufferData(int target, int size, Buffer data, int usage) {

	}

	public void glBufferData(int target, int offset, int size, Buffer data) {

	}

	public void glBindBuffer(int target, int buffer) {

	}

	public void glGenBuffers(int n, int[] buffers, int offset) {

	}

}
