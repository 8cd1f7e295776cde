/*
 * Acts as GL's backend in tests. It forwards most calls to the OGL3 behaviour and logs draws,
 * depth clears, enables, blend functions, shader sources and deletions into public lists that
 * tests read afterwards. Attribute and uniform locations, uniform values and buffer names are
 * answered here and not forwarded. Each draw takes a snapshot of the blend and cull flags, the
 * last blend function and every uniform value, so a test can check the state each draw saw. A test
 * can set strings, integers and compileError before frames run to override what GL answers.
 */
package com.evvolia.needforspeed.Engines.Graphics.OGL;

import android.opengl.GLES20;

import java.lang.reflect.Field;
import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test backend: forwards to GLES as OGL3 does and records what the engine asks of GL. It can also
 * answer what Robolectric's GLES leaves empty (strings, integers) or fail every compile.
 */
public class RecordingOGL extends OGL3 {
    /**
     * Index count of every glDrawElements call, in order. Its size is the number of draws so far,
     * and the other per-draw lists and depthClears follow that size.
     */
    public final List<Integer> drawnIndices = new ArrayList<>();
    /**
     * For each draw, whether blending was on, the last blend function set (null if none since the
     * recorder was installed) and whether back faces were culled; for each clear of the depth
     * buffer alone, the number of draws before it.
     */
    public final List<Boolean> drawnBlended = new ArrayList<>();
    public final List<int[]> drawnBlendFunctions = new ArrayList<>();
    public final List<Boolean> drawnCulled = new ArrayList<>();
    public final List<Integer> depthClears = new ArrayList<>();
    /**
     * One location per attribute name, and the array buffer each location was last pointed at.
     */
    public final Map<String, Integer> attributeLocations = new HashMap<>();
    public final Map<Integer, Integer> attributeBuffers = new HashMap<>();
    /**
     * Uniform locations are handed out from 1, in the order names are first asked for. A name has
     * the same location in every program.
     */
    public final Map<String, Integer> uniformLocations = new HashMap<>();
    /**
     * Holds the last value per location. Every set stores a fresh array, so the snapshots in
     * drawnUniforms never change after a draw.
     */
    public final Map<Integer, float[]> uniformValues = new HashMap<>();
    public final List<Map<Integer, float[]>> drawnUniforms = new ArrayList<>();
    /**
     * Holds sources in the order glShaderSource received them. A test may clear this list to see
     * only the sources sent later.
     */
    public final List<String> shaderSources = new ArrayList<>();
    /**
     * Every mode passed to glEnable, repeats included; glDisable removes nothing from this list.
     */
    public final List<Integer> enabled = new ArrayList<>();
    public final List<int[]> blendFunctions = new ArrayList<>();
    public final List<Integer> deletedFramebuffers = new ArrayList<>();
    public final List<Integer> deletedBuffers = new ArrayList<>();
    /**
     * Answers set by a test for glGetString and glGetIntegerv. A key missing from either map falls
     * through to OGL3.
     */
    public final Map<Integer, String> strings = new HashMap<>();
    public final Map<Integer, Integer> integers = new HashMap<>();
    /**
     * When this is not null, every shader reads as failed to compile, with this text as its log.
     */
    public String compileError;
    /**
     * nextBuffer is the next name glGenBuffers hands out. arrayBuffer is the buffer bound last to
     * GL_ARRAY_BUFFER, and is 0 before any bind.
     */
    private int nextBuffer = 1000, arrayBuffer;
    /**
     * These track GL_BLEND and GL_CULL_FACE as last enabled or disabled through this recorder.
     * Both start off.
     */
    private boolean blending, culling;
    private int[] blendFunction;

    /**
     * The recorder installed last.
     */
    public static RecordingOGL last;

    /**
     * Makes a new recorder GL's backend (until the next GL.migrateToOGL).
     */
    public static RecordingOGL install() {
        RecordingOGL recorder = last = new RecordingOGL();
        try {
            // GL keeps its backend in a static field named ogl, so set(null, ...) replaces it for
            // every caller. If the field cannot be found or set, the test fails with an
            // AssertionError.
            Field backend = GL.class.getDeclaredField("ogl");
            backend.setAccessible(true);
            backend.set(null, recorder);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return recorder;
    }

    /**
     * The last value set on the named uniform (of any program), null if none.
     */
    public float[] uniform(String name) {
        // A name never looked up has no location, and HashMap.get(null) then gives null. A
        // location that was never set also gives null.
        return uniformValues.get(uniformLocations.get(name));
    }

    /**
     * The value the named uniform had at each draw.
     */
    public List<float[]> drawn(String name) {
        List<float[]> values = new ArrayList<>();
        // Gives one entry per draw, with null where the uniform had no value yet at that draw.
        for (Map<Integer, float[]> uniforms : drawnUniforms) values.add(uniforms.get(uniformLocations.get(name)));
        return values;
    }

    /**
     * The last source GL received that contains the text.
     */
    public String source(String containing) {
        // Searches from the newest source, so a source sent later wins over an older one
        // containing the same text.
        for (int i = shaderSources.size() - 1; i >= 0; i--)
            if (shaderSources.get(i).contains(containing)) return shaderSources.get(i);
        return null;
    }

    /**
     * The index counts of the last draws (other tests' leftovers may be drawn before them).
     */
    public List<Integer> lastDraws(int count) {
        // Throws IndexOutOfBoundsException when count exceeds the draws recorded. The result is a
        // subList view, so recording another draw before reading it makes it throw
        // ConcurrentModificationException.
        return drawnIndices.subList(drawnIndices.size() - count, drawnIndices.size());
    }

    @Override public void glDrawElements(int mode, int count, int type, int indices) { drawn(count); super.glDrawElements(mode, count, type, indices); }
    @Override public void glDrawElements(int mode, int count, int type, Buffer indices) { drawn(count); super.glDrawElements(mode, count, type, indices); }
    /**
     * Only a mask of the depth bit alone is recorded; a clear of colour and depth together is not.
     * The entry is the draw count at that moment, e.g. 3 after three draws.
     */
    @Override public void glClear(int mask) { if (mask == GLES20.GL_DEPTH_BUFFER_BIT) depthClears.add(drawnIndices.size()); super.glClear(mask); }
    /**
     * Not forwarded. The first name asked gets 0 and the next gets 1, and a name keeps its
     * location across programs.
     */
    @Override public int glGetAttribLocation(int program, String name) { return attributeLocations.computeIfAbsent(name, n -> attributeLocations.size()); }
    @Override public void glBindBuffer(int target, int buffer) { if (target == GLES20.GL_ARRAY_BUFFER) arrayBuffer = buffer; super.glBindBuffer(target, buffer); }
    /**
     * Records which buffer the attribute reads from, taken from the last GL_ARRAY_BUFFER bind.
     */
    @Override public void glVertexAttribPointer(int location, int size, int type, boolean normalize, int stride, int offset) { attributeBuffers.put(location, arrayBuffer); super.glVertexAttribPointer(location, size, type, normalize, stride, offset); }
    /**
     * One location per name, where Robolectric's GLES gives every uniform location 0.
     */
    @Override public int glGetUniformLocation(int program, String name) { return uniformLocations.computeIfAbsent(name, n -> uniformLocations.size() + 1); }
    /**
     * Uniform sets are kept only here and are not forwarded to OGL3.
     */
    @Override public void glUniform1f(int location, float x) { uniformValues.put(location, new float[]{x}); }
    @Override public void glUniform2f(int location, float x, float y) { uniformValues.put(location, new float[]{x, y}); }
    @Override public void glUniform3f(int location, float x, float y, float z) { uniformValues.put(location, new float[]{x, y, z}); }
    @Override public void glUniform4f(int location, float x, float y, float z, float w) { uniformValues.put(location, new float[]{x, y, z, w}); }
    /**
     * Only the 16 floats from offset are kept, whatever count says. Arrays.copyOfRange pads with
     * zeros if the matrix ends sooner.
     */
    @Override public void glUniformMatrix4fv(int location, int count, boolean transpose, float[] matrix, int offset) { uniformValues.put(location, Arrays.copyOfRange(matrix, offset, offset + 16)); }
    @Override public void glShaderSource(int shader, String string) { shaderSources.add(string); super.glShaderSource(shader, string); }
    /**
     * Using |= and &= leaves a flag unchanged for any other mode. Enabling twice and then
     * disabling once leaves the flag off, as GL's own state does.
     */
    @Override public void glEnable(int mode) { enabled.add(mode); blending |= mode == GLES20.GL_BLEND; culling |= mode == GLES20.GL_CULL_FACE; super.glEnable(mode); }
    @Override public void glDisable(int mode) { blending &= mode != GLES20.GL_BLEND; culling &= mode != GLES20.GL_CULL_FACE; super.glDisable(mode); }
    /**
     * The same array goes into blendFunctions and becomes the one later draws point at. It is
     * never changed afterwards.
     */
    @Override public void glBlendFunc(int sfactor, int dfactor) { blendFunctions.add(blendFunction = new int[]{sfactor, dfactor}); super.glBlendFunc(sfactor, dfactor); }
    /**
     * Only the name at offset is recorded, even when n is larger.
     */
    @Override public void glDeleteFramebuffers(int n, int[] framebuffers, int offset) { deletedFramebuffers.add(framebuffers[offset]); super.glDeleteFramebuffers(n, framebuffers, offset); }
    @Override public void glDeleteBuffers(int n, int[] buffers, int offset) { deletedBuffers.add(buffers[offset]); super.glDeleteBuffers(n, buffers, offset); }
    /**
     * Using containsKey instead of a null check on get lets a test make a name answer null.
     */
    @Override public String glGetString(int name) { return strings.containsKey(name) ? strings.get(name) : super.glGetString(name); }

    /**
     * Every per-draw list grows by one here, so all of them stay the same length as drawnIndices.
     * The uniforms are copied, so later sets don't alter what this draw saw.
     */
    private void drawn(int count) {
        drawnIndices.add(count);
        drawnBlended.add(blending);
        drawnBlendFunctions.add(blendFunction);
        drawnCulled.add(culling);
        drawnUniforms.add(new HashMap<>(uniformValues));
    }

    /**
     * Robolectric's GLES writes no buffer names; these are unique as a device's are.
     */
    @Override
    public void glGenBuffers(int n, int[] buffers, int offset) {
        // Not forwarded. Names start at 1000 for each new recorder and never repeat within it: two
        // calls with n=2 give 1000, 1001 and then 1002, 1003.
        for (int i = 0; i < n; i++) buffers[offset + i] = nextBuffer++;
    }

    @Override
    public void glGetIntegerv(int param, int[] ret, int offset) {
        // For an overridden param, only the one value at offset is written.
        if (integers.containsKey(param)) ret[offset] = integers.get(param);
        else super.glGetIntegerv(param, ret, offset);
    }

    @Override
    public void glGetShaderiv(int shader, int pname, int[] params, int offset) {
        super.glGetShaderiv(shader, pname, params, offset);
        // This runs after super, so the zero overwrites whatever super wrote, whatever pname was
        // asked. That makes the compile status read as failed.
        if (compileError != null) params[offset] = 0;
    }

    @Override
    public String glGetShaderInfoLog(int shader) {
        return compileError != null ? compileError : super.glGetShaderInfoLog(shader);
    }
}
