/*
 * Routes the renderer's GL calls through one static facade that forwards each call to an OGL
 * backend held in a static field, which starts as OGL2 and is replaced by migrateToOGL. The shader
 * loaders instead switch on the version stored in Core.settingsController, so that setting and the
 * backend chosen through migrateToOGL should name the same version. Blend enable and blend factors
 * are cached in static fields so repeated requests issue no GL call, and that cache holds only
 * while blending changes go through these methods. Everything is static and unsynchronized, so
 * calls belong on the thread that has the GL context current.
 */
package com.evvolia.needforspeed.Engines.Graphics.OGL;

import android.opengl.GLES20;
import android.opengl.GLES31;
import android.opengl.GLES32;

import com.evvolia.needforspeed.Core.Components.Settings.Engine.Engine;
import com.evvolia.needforspeed.Core.Core;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector2;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * Wrapper for opengl instructions with opengl 2, 3 and 3.1
 */
public abstract class GL {
	// GL constants callers take from this class.
	public static final int GL_FRAMEBUFFER = GLES20.GL_FRAMEBUFFER;
	public static final int GL_RENDERBUFFER = GLES20.GL_RENDERBUFFER;
	public static final int GL_DEPTH_COMPONENT16 = GLES20.GL_DEPTH_COMPONENT16;
	public static final int GL_COLOR_ATTACHMENT0 = GLES20.GL_COLOR_ATTACHMENT0;
	public static final int GL_DEPTH_ATTACHMENT = GLES20.GL_DEPTH_ATTACHMENT;
	public static final int GL_TEXTURE_2D = GLES20.GL_TEXTURE_2D;
	public static final int GL_DEPTH_TEST = GLES20.GL_DEPTH_TEST;
	public static final int GL_LEQUAL = GLES20.GL_LEQUAL;
	public static final int GL_POLYGON_OFFSET_FILL = GLES20.GL_POLYGON_OFFSET_FILL;
	public static final int GL_FLOAT = GLES20.GL_FLOAT;
	public static final int GL_TEXTURE0 = GLES20.GL_TEXTURE0;
	public static final int GL_TRIANGLES = GLES20.GL_TRIANGLES;
	public static final int GL_UNSIGNED_INT = GLES20.GL_UNSIGNED_INT;
	public static final int GL_CULL_FACE = GLES20.GL_CULL_FACE;

	/**
	 * Backend that every forwarding method uses and that all callers share; it starts as OGL2 so
	 * calls work before migrateToOGL runs.
	 */
	private static OGL ogl = new OGL2();

	/**
	 * Swaps the backend for the given version. A value outside GL2, GL3 and GL31 falls to the
	 * default branch and keeps the current backend. It does not change the settings value that the
	 * shader loaders read.
	 */
	public static void migrateToOGL(Engine.OGLVersion engine) {
		switch (engine) {
		case GL2:
			ogl = new OGL2();
			break;
		case GL3:
			ogl = new OGL3();
			break;
		case GL31:
			ogl = new OGL31();
			break;
		default:
			break;
		}
	}

	// //////////////
	// // SHADERS//
	// //////////////

	public static int loadVertexShader(String shaderCode) {
		// Every registered version takes the same path: create through the backend, upload the
		// source, then compile. Compile status is not checked here, so a failed compile still
		// returns a handle; callers must read glGetShaderiv or glGetShaderInfoLog to learn of
		// errors.
		switch (Core.settingsController.engine.oglVersion) {
		case GL2:
		case GL3:
		case GL31: {
			int shader = glCreateShader(GLES20.GL_VERTEX_SHADER);
			GL.glShaderSource(shader, shaderCode);
			GL.glCompileShader(shader);
			return shader;
		}
		default:
			throw new IllegalArgumentException("The OGL Version: " + Core.settingsController.engine.oglVersion + " was not registered here!");
		}
	}

	public static int loadGeometryShader(String shaderCode) {
		// Only GL31 can build a geometry shader; GL2 and GL3 throw a RuntimeException, so callers
		// must check the version before asking.
		switch (Core.settingsController.engine.oglVersion) {
		case GL2:
			throw new RuntimeException("Geometry shader is not supported on OGL2");
		case GL3:
			throw new RuntimeException("Geometry shader is not supported on OGL3");
		// GL_GEOMETRY_SHADER is passed directly to GLES31, not through the selected backend.
		case GL31: {
			int shader = GLES31.glCreateShader(GLES32.GL_GEOMETRY_SHADER);
			GL.glShaderSource(shader, shaderCode);
			GL.glCompileShader(shader);
			return shader;
		}
		default:
			throw new IllegalArgumentException("The OGL Version: " + Core.settingsController.engine.oglVersion + " was not registered here!");
		}
	}

	/**
	 * Same create, source and compile sequence as the vertex loader, but with the fragment type;
	 * an unknown version throws IllegalArgumentException naming it.
	 */
	public static int loadFragmentShader(String shaderCode) {
		switch (Core.settingsController.engine.oglVersion) {
		case GL2:
		case GL3:
		case GL31: {
			int shader = glCreateShader(GLES20.GL_FRAGMENT_SHADER);
			GL.glShaderSource(shader, shaderCode);
			GL.glCompileShader(shader);
			return shader;
		}
		default:
			throw new IllegalArgumentException("The OGL Version: " + Core.settingsController.engine.oglVersion + " was not registered here!");
		}
	}

	// //////////
	// // BLEND//
	// //////////

	private static int lastBlendA = -9999;

	/**
	 * Together with lastBlendA, this holds the last factor pair sent to glBlendFunc. It starts at
	 * -9999, which no blend factor constant equals, so the first setBlend call always reaches the
	 * driver.
	 */
	private static int lastBlendB = -9999;

	/**
	 * Cached state of GL_BLEND, assumed off at start as in a fresh GL context. A direct glEnable
	 * or glDisable of GL_BLEND bypasses this flag and leaves it stale.
	 */
	private static boolean active = false;

	public static void disableBlend() {

		// Skips the GL call when the cache already says blending is off.
		if (active == true) {
			GL.glDisable(GLES20.GL_BLEND);
			active = false;
		}

	}

	public static void enableBlend() {
		if (active == false) {
			GL.glEnable(GLES20.GL_BLEND);
			active = true;
		}
	}

	/**
	 * Issues glBlendFunc only when either factor differs from the cached pair. For example,
	 * setNormalBlend followed by setTransparentBlend sends one call, since both use GL_SRC_ALPHA
	 * and GL_ONE_MINUS_SRC_ALPHA; setAdditiveBlend after that sends a second call because both
	 * factors change.
	 */
	public static void setBlend(int a, int b) {

		if (lastBlendA != a || lastBlendB != b) {
			GL.glBlendFunc(a, b);
			lastBlendA = a;
			lastBlendB = b;
		}
	}

	/**
	 * Alpha blending: result = src * srcAlpha + dst * (1 - srcAlpha), so a source alpha of 0.25
	 * keeps three quarters of the destination.
	 */
	public static void setNormalBlend() {
		setBlend(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * Adds source to destination at full weight, so two overlapping 0.6 values saturate to 1.0 in
	 * a normalized colour buffer.
	 */
	public static void setAdditiveBlend() {
		setBlend(GLES20.GL_ONE, GLES20.GL_ONE);
	}

	/**
	 * Source is multiplied by the destination colour, and the destination is added back weighted
	 * by 1 - source alpha.
	 */
	public static void setSubtractiveBlend() {
		setBlend(GLES20.GL_DST_COLOR, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * Source is scaled by its alpha and then added, so a fully transparent source (alpha 0) leaves
	 * the destination unchanged.
	 */
	public static void setAdditiveTransparentBlend() {
		setBlend(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
	}

	public static void setTransparentBlend() {
		setBlend(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * Private so that factor changes go through setBlend and keep the cached pair correct.
	 */
	private static void glBlendFunc(int sfactor, int dfactor) {
		ogl.glBlendFunc(sfactor, dfactor);
	}

	private static void glBlendEquationSeparate(int modeRGB, int modeAlpha) {
		ogl.glBlendEquationSeparate(modeRGB, modeAlpha);
	}

	// TEXTURE

	public static void glBindTexture(int target, int texture) {
		ogl.glBindTexture(target, texture);
	}

	public static void glTexParameteri(int target, int pname, int param) {
		ogl.glTexParameteri(target, pname, param);

	}

	/**
	 * Clears colour and depth in one glClear by OR-ing both bit masks; the values written come
	 * from glClearColor and glClearDepthf.
	 */
	public static void clearDepthColorBuffer() {
		glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
	}

	/**
	 * pixels may be null to allocate texture storage without uploading any data.
	 */
	public static void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels) {
		ogl.glTexImage2D(target, level, internalformat, width, height, border, format, type, pixels);
	}

	public static void glDepthFunc(int func) {
		ogl.glDepthFunc(func);
	}

	public static void glLineWidth(float width) {
		ogl.glLineWidth(width);
	}

	public static void glDrawBuffers(int n, int[] bufs, int offset) {
		ogl.glDrawBuffers(n, bufs, offset);
	}

	public static void glDrawBuffers(int n, IntBuffer bufs) {
		ogl.glDrawBuffers(n, bufs);
	}

	// ///////
	// // RENDER BUFFER
	public static void glDeleteRenderbuffers(int n, int[] renderbuffers, int offset) {
		ogl.glDeleteRenderbuffers(n, renderbuffers, offset);
	}

	public static void glDeleteFramebuffers(int n, int[] framebuffers, int offset) {
		ogl.glDeleteFramebuffers(n, framebuffers, offset);
	}

	/**
	 * Writes n new names into framebuffers starting at offset, so the array must hold at least
	 * offset + n entries.
	 */
	public static void glGenFramebuffers(int n, int[] framebuffers, int offset) {
		ogl.glGenFramebuffers(n, framebuffers, offset);
	}

	public static void glGenRenderbuffers(int n, int[] renderbuffers, int offset) {
		ogl.glGenRenderbuffers(n, renderbuffers, offset);
	}

	public static void glRenderbufferStorage(int target, int internalformat, int width, int height) {
		ogl.glRenderbufferStorage(target, internalformat, width, height);
	}

	public static int glCreateShader(int shaderType) {
		return ogl.glCreateShader(shaderType);
	}

	public static String glGetString(int name) {
		return ogl.glGetString(name);
	}

	public static void glGetShaderPrecisionFormat(int shadertype, int precisiontype, IntBuffer range, IntBuffer precision) {
		ogl.glGetShaderPrecisionFormat(shadertype, precisiontype, range, precision);
	}

	public static void glUseProgram(int programId) {
		ogl.glUseProgram(programId);

	}

	// ////////
	// // BUFFER

	public static void glDeleteBuffers(int n, int[] buffers, int offset) {
		ogl.glDeleteBuffers(n, buffers, offset);
	}

	/**
	 * size is in bytes, not elements: 100 floats need a size of 400.
	 */
	public static void glBufferData(int target, int size, Buffer data, int usage) {
		ogl.glBufferData(target, size, data, usage);
	}

	public static void glBindBuffer(int target, int buffer) {
		ogl.glBindBuffer(target, buffer);
	}

	public static void glGenBuffers(int n, int[] buffers, int offset) {
		ogl.glGenBuffers(n, buffers, offset);
	}

	// FRAMEBUFFER
	public static void glFramebufferRenderbuffer(int target, int attachment, int renderbuffertarget, int renderbuffer) {
		ogl.glFramebufferRenderbuffer(target, attachment, renderbuffertarget, renderbuffer);
	}

	public static void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
		ogl.glFramebufferTexture2D(target, attachment, textarget, texture, level);

	}

	/**
	 * Binding 0 returns rendering to the default framebuffer.
	 */
	public static void glBindFramebuffer(int target, int framebuffer) {
		ogl.glBindFramebuffer(target, framebuffer);
	}

	// SHADER
	public static void glShaderSource(int shader, String string) {
		ogl.glShaderSource(shader, string);
	}

	public static void glCompileShader(int shader) {
		ogl.glCompileShader(shader);
	}

	// ////////////
	// // UNIFORM
	public static int glGetUniformLocation(int program, String nombre) {
		return ogl.glGetUniformLocation(program, nombre);
	}

	public static void glUniform4f(int uHandle, float f1, float f2, float f3, float f4) {
		ogl.glUniform4f(uHandle, f1, f2, f3, f4);
	}

	public static void glUniform3f(int uHandle, float f1, float f2, float f3) {
		ogl.glUniform3f(uHandle, f1, f2, f3);
	}

	/**
	 * Convenience overload that sends a Vector2's x and y as a vec2.
	 */
	public static void glUniform2f(int uHandle, Vector2 point) {
		glUniform2f(uHandle, point.x, point.y);
	}

	public static void glUniform2f(int uHandle, float f1, float f2) {
		ogl.glUniform2f(uHandle, f1, f2);
	}

	public static void glUniform1f(int uHandle, float f1) {
		ogl.glUniform1f(uHandle, f1);
	}

	/**
	 * Also points a sampler uniform at a texture unit: a value of 2 pairs it with the unit
	 * selected by glActiveTexture(GL_TEXTURE0 + 2).
	 */
	public static void glUniform1i(int uHandle, int i) {
		ogl.glUniform1i(uHandle, i);
	}

	/**
	 * texturePos is a GL_TEXTUREn enum such as GL_TEXTURE0 + 1, not a plain unit index.
	 */
	public static void glActiveTexture(int texturePos) {
		ogl.glActiveTexture(texturePos);
	}

	/**
	 * length counts matrices, not floats; one 4x4 matrix reads 16 floats from matrix starting at
	 * offset.
	 */
	public static void glUniformMatrix4fv(int uHandle, int length, boolean transpose, float[] matrix, int offset) {
		ogl.glUniformMatrix4fv(uHandle, length, transpose, matrix, offset);
	}

	public static void glUniformMatrix3fv(int uHandle, int length, boolean transpose, float[] matrix, int offset) {
		ogl.glUniformMatrix3fv(uHandle, length, transpose, matrix, offset);
	}

	// DRAW
	public static void glDrawElements(int mode, int count, int type, Buffer indices) {
		// Indices are read from the client-side buffer passed in.
		ogl.glDrawElements(mode, count, type, indices);
	}

	/**
	 * Here indices is a byte offset into the currently bound element array buffer; GL_UNSIGNED_INT
	 * indices need OpenGL ES 3 or an extension on ES 2.
	 */
	public static void glDrawElements(int mode, int count, int type, int indices) {
		ogl.glDrawElements(mode, count, type, indices);
	}

	public static void glViewport(int x, int y, int width, int height) {
		ogl.glViewport(x, y, width, height);
	}

	public static void glClearColor(float red, float green, float blue, float alpha) {
		ogl.glClearColor(red, green, blue, alpha);
	}

	public static void glClear(int mask) {
		ogl.glClear(mask);
	}

	public static void glCullFace(int mode) {
		ogl.glCullFace(mode);
	}

	public static void glEnable(int mode) {
		ogl.glEnable(mode);
	}

	public static void glDisable(int mode) {
		ogl.glDisable(mode);
	}

	public static void glGenerateMipmap(int mode) {
		ogl.glGenerateMipmap(mode);
	}

	public static void glFlush() {
		ogl.glFlush();
	}

	public static void glFinish() {
		ogl.glFinish();
	}

	public static void glVertexAttribPointer(int location, int size, int type, boolean normalize, int stride, Buffer buffer) {
		ogl.glVertexAttribPointer(location, size, type, normalize, stride, buffer);
	}

	/**
	 * offset is a byte offset into the bound GL_ARRAY_BUFFER; with a stride of 20 bytes for a
	 * float position followed by float uv, the uv attribute uses offset 12.
	 */
	public static void glVertexAttribPointer(int location, int size, int type, boolean normalize, int stride, int offset) {
		ogl.glVertexAttribPointer(location, size, type, normalize, stride, offset);
	}

	public static void glEnableVertexAttribArray(int location) {
		ogl.glEnableVertexAttribArray(location);
	}

	public static int glCreateProgram() {
		return ogl.glCreateProgram();
	}

	/**
	 * Returns and clears one error flag, so looping until GL_NO_ERROR drains all pending errors.
	 */
	public static int glGetError() {
		return ogl.glGetError();
	}

	public static void glAttachShader(int program, int shader) {
		ogl.glAttachShader(program, shader);
	}

	public static void glDetachShader(int program, int shader) {
		ogl.glDetachShader(program, shader);
	}

	public static void glLinkProgram(int program) {
		ogl.glLinkProgram(program);
	}

	public static void glDeleteProgram(int program) {
		ogl.glDeleteProgram(program);
	}

	public static void glDeleteShader(int shader) {
		ogl.glDeleteShader(shader);
	}

	public static int glGetAttribLocation(int program, String name) {
		return ogl.glGetAttribLocation(program, name);
	}

	// getProgram
	public static void glGetProgramiv(final int Program, final int pname, final int[] Params, final int offset) {
		// Writes the queried value, such as GL_LINK_STATUS, into Params at offset.
		ogl.glGetProgramiv(Program, pname, Params, offset);
	}

	public static void glGetShaderiv(int shader, int pname, final int[] Params, final int offset) {
		ogl.glGetShaderiv(shader, pname, Params, offset);
	}

	public static String glGetProgramInfoLog(int program) {
		return ogl.glGetProgramInfoLog(program);
	}

	public static String glGetShaderInfoLog(int shader) {
		return ogl.glGetShaderInfoLog(shader);
	}

	/**
	 * Takes effect with GL_POLYGON_OFFSET_FILL enabled: depth shifts by factor times the polygon's
	 * depth slope plus units times the smallest resolvable depth step.
	 */
	public static void glPolygonOffset(float factor, float units) {
		ogl.glPolygonOffset(factor, units);
	}

	public static void glDisableVertexAttribArray(int location) {
		ogl.glDisableVertexAttribArray(location);
	}

	/**
	 * Reads from the bound framebuffer into pixels, which needs width * height * 4 bytes for
	 * GL_RGBA with GL_UNSIGNED_BYTE, so a 2x2 read needs 16.
	 */
	public static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
		ogl.glReadPixels(x, y, width, height, format, type, pixels);

	}

	public static void glGetIntegerv(int param, int[] ret, int offset) {
		ogl.glGetIntegerv(param, ret, offset);
	}

	public static void glGenTextures(int n, int[] textures, int offset) {
		ogl.glGenTextures(n, textures, offset);
	}

	public static void glDeleteTextures(int n, int[] textures, int offset) {
		ogl.glDeleteTextures(n, textures, offset);
	}

	/**
	 * Sets the depth that glClear writes; 1.0 is the far plane.
	 */
	public static void glClearDepthf(float depth) {
		ogl.glClearDepthf(depth);
	}

	public static void glBindRenderbuffer(int target, int renderbuffer) {
		ogl.glBindRenderbuffer(target, renderbuffer);
	}

}
