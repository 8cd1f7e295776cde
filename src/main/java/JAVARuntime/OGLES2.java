/*
 * Wraps GL ES 2 draw setup for scripts around one shader at a time. Calls must follow withShader,
 * which makes its program current and resets the texture-unit counter. The uniform and attribute
 * setters look names up on that program and, depending on ignoreAttributeException, either throw
 * or skip when a name is missing. Enabled attributes are recorded so that releaseShader can
 * disable them before unbinding the program.
 */
package JAVARuntime;

import android.opengl.GLES20;

import com.evvolia.needforspeed.Engines.Engine.Color.ColorINT;
import com.evvolia.needforspeed.Engines.Engine.Texture.Manager.TextureManager;
import com.evvolia.needforspeed.Engines.Graphics.GraphicsEngine;
import com.evvolia.needforspeed.Engines.Graphics.OGL.GL;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * GL ES 2 calls for scripts, made through the engine's GL on the engine thread. Uniforms and
 * attributes are set by name on the shader given to withShader; textures take units 0, 1, 2...
 * from withShader on.
 */
public class OGLES2 extends OGLES {

    /**
     * Null before withShader and after releaseShader; any setter called then throws
     * NullPointerException.
     */
    private Shader shader;
    private boolean ignoreAttributeException = false;
    /**
     * The next texture unit, advanced by whatever GraphicsEngine.bindTexture returns.
     */
    private int shaderTextureQuantity = 0;
    private final List<Integer> enabledAttributes = new ArrayList<>();

    /**
     * With a shader, it is used at once (see withShader); null leaves that for later.
     */
    public OGLES2(Shader shader) {
        // A null shader skips withShader, so the GL program in use is left as it is until one is
        // given.
        if (shader != null) withShader(shader);
    }

    /**
     * Uses the shader's program for the calls that follow and starts counting texture units
     * from 0.
     */
    public void withShader(Shader shader) {
        this.shader = shader;
        shaderTextureQuantity = 0;
        GL.glUseProgram(shader.instance.getProgram());
    }

    /**
     * Disables the attributes set since withShader and stops using the program.
     */
    public void releaseShader() {
        // Each recorded location is disabled once, then the list is cleared so the next shader
        // starts with none.
        for (int location : enabledAttributes) GL.glDisableVertexAttribArray(location);
        enabledAttributes.clear();
        // Program 0 unbinds the shader; the setters fail until withShader is called again.
        GL.glUseProgram(0);
        shader = null;
    }

    /**
     * When true, a uniform or attribute the shader lacks is skipped; when false (the default)
     * it throws IllegalArgumentException.
     */
    public void setIgnoreAttributeException(boolean ignoreAttributeException) {
        this.ignoreAttributeException = ignoreAttributeException;
    }

    /**
     * The next free texture unit.
     */
    public int getShaderTextureQuantity() {
        return shaderTextureQuantity;
    }

    public void setShaderTextureQuantity(int shaderTextureQuantity) {
        this.shaderTextureQuantity = shaderTextureQuantity;
    }

    public void uniformMatrix4(String name, float[] matrix) {
        int location = uniformLocation(name);
        // A skipped name comes back as a negative location and is never passed to GL.
        if (location >= 0) GL.glUniformMatrix4fv(location, 1, false, matrix, 0);
    }

    public void uniformFloat(String name, float value) {
        int location = uniformLocation(name);
        if (location >= 0) GL.glUniform1f(location, value);
    }

    public void uniformColor(String name, Color color) {
        int location = uniformLocation(name);
        ColorINT c = color.instance;
        // The 0..1 float channels are sent as a vec4 in RGBA order.
        if (location >= 0) GL.glUniform4f(location, c.getFRed(), c.getFGreen(), c.getFBlue(), c.getFAlpha());
    }

    public void uniformVector(String name, Vector3 vector) {
        int location = uniformLocation(name);
        if (location >= 0) GL.glUniform3f(location, vector.instance.x, vector.instance.y, vector.instance.z);
    }

    /**
     * Binds the texture on the next free unit.
     */
    public void uniformTexture(String name, Texture texture) {
        int location = uniformLocation(name);
        // Example: with the counter at 2, bindTexture is passed unit 2 and the counter becomes its
        // return value; a skipped name leaves the counter unchanged.
        if (location >= 0) shaderTextureQuantity = GraphicsEngine.bindTexture(shaderTextureQuantity, texture.instance, location);
    }

    /**
     * As uniformTexture, with the black texture in place of a missing or unrenderable one.
     */
    public void uniformTextureSafe(String name, Texture texture) {
        // Texture.isRenderable makes the choice, and the substitute black texture still takes a
        // unit like any other.
        uniformTexture(name, Texture.isRenderable(texture) ? texture : TextureManager.blackTexture.toJAVARuntime());
    }

    /**
     * Three floats per vertex.
     */
    public void attributeVector3(String name, NativeFloatBuffer buffer) {
        attribute(name, 3, buffer);
    }

    /**
     * One float per vertex.
     */
    public void attributeFloat(String name, NativeFloatBuffer buffer) {
        attribute(name, 1, buffer);
    }

    /**
     * Draws the vertices set as attributes as GL_LINES, two indices per line.
     */
    public void drawLines(NativeIntBuffer indices) {
        IntBuffer buffer = indices.instance.toIntBuffer();
        // Every slot up to capacity is drawn as an index, read as unsigned ints.
        GL.glDrawElements(GLES20.GL_LINES, indices.instance.capacity(), GL.GL_UNSIGNED_INT, buffer);
    }

    private void attribute(String name, int size, NativeFloatBuffer buffer) {
        // The location is looked up on each call, not cached, so it follows the current program.
        int location = GL.glGetAttribLocation(shader.instance.getProgram(), name);
        if (location < 0) {
            // For a missing attribute, this throws unless skipping is on, in which case nothing is
            // enabled or recorded.
            if (!ignoreAttributeException) throw new IllegalArgumentException("The shader has no attribute " + name);
            return;
        }
        FloatBuffer data = buffer.instance.toFloatBuffer();
        GL.glEnableVertexAttribArray(location);
        // Stride 0 means the floats are tightly packed, size per vertex; false leaves them
        // unnormalised.
        GL.glVertexAttribPointer(location, size, GL.GL_FLOAT, false, 0, data);
        // contains keeps each location once, so an attribute set twice is still disabled only once
        // on release.
        if (!enabledAttributes.contains(location)) enabledAttributes.add(location);
    }

    private int uniformLocation(String name) {
        int location = GL.glGetUniformLocation(shader.instance.getProgram(), name);
        // This follows the same rule as attributes, but the negative location is returned for the
        // callers to skip.
        if (location < 0 && !ignoreAttributeException) throw new IllegalArgumentException("The shader has no uniform " + name);
        return location;
    }
}
