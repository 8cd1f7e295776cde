/*
 * Reads the device's GL version, extension list and uniform limits once, in load, and keeps them
 * in static fields that the getters return. load first picks the GL version and, when the engine
 * settings had none, records it there and migrates GL to it. It then derives the draw buffer,
 * joint and light limits and geometry shader support from that version. Until load runs, the
 * getters return the initial values: GL2, one draw buffer, 40 joints, 4 lights and no geometry
 * shader.
 */
package com.evvolia.needforspeed.Engines.Graphics.Utils;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.evvolia.needforspeed.Core.Components.Settings.Engine.Engine;
import com.evvolia.needforspeed.Core.Core;
import com.evvolia.needforspeed.Engines.Graphics.OGL.GL;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * What the device's GL offers, read through GL when the surface is created. A limit GL reports as
 * 0, or a null version string, falls back to a default, so a missing or stand-in GL still loads.
 */
public class GPUPlatform {

    /**
     * The shader assets are written for 40 joints.
     */
    private static final int DEFAULT_MAX_JOINTS = 40;
    private static final int DEFAULT_MAX_LIGHTS = 4;
    private static final int MAX_LIGHTS = 8;
    /**
     * Uniform vectors kept for everything but the joint or light arrays.
     */
    private static final int RESERVED_VECTORS = 64;

    /**
     * Set only at the end of load, after every limit is stored, so isLoaded being true means the
     * getters hold the device's values.
     */
    private static boolean loaded = false;
    private static Engine.OGLVersion oglVersion = Engine.OGLVersion.GL2;
    private static int maxDrawBuffers = 1;
    private static int maxJointQuantity = DEFAULT_MAX_JOINTS;
    private static int maxNoShadowsLightsForward = DEFAULT_MAX_LIGHTS;
    private static boolean supportGeometryShader = false;

    /**
     * The gl argument may be null: everything is read through GL. When the settings have no GL
     * version yet, the one found here is set and GL migrates to it.
     */
    public static void load(GL10 gl, EGLConfig config) {
        String version = GL.glGetString(GLES20.GL_VERSION);
        String extensions = GL.glGetString(GLES20.GL_EXTENSIONS);
        // A parsed 0 (no string, or no digits in it) falls back to the saved setting, then to GL2;
        // e.g. "OpenGL ES 3.0 V@" gives 3.0 and so GL3.
        float number = parseVersion(version);
        if (number >= 3.1f) oglVersion = Engine.OGLVersion.GL31;
        else if (number >= 3f) oglVersion = Engine.OGLVersion.GL3;
        else if (number > 0) oglVersion = Engine.OGLVersion.GL2;
        else if (Core.settingsController.engine.oglVersion != null) oglVersion = Core.settingsController.engine.oglVersion;
        else oglVersion = Engine.OGLVersion.GL2;

        // Runs only while the settings hold no version; later loads leave the saved version as it
        // is, even though oglVersion itself still follows what the device reports.
        if (Core.settingsController.engine.oglVersion == null) {
            Core.settingsController.engine.oglVersion = oglVersion;
            GL.migrateToOGL(oglVersion);
        }

        // A GL2 context is never asked for this GLES30 limit and keeps 1; a 0 answer also becomes
        // 1.
        maxDrawBuffers = oglVersion != Engine.OGLVersion.GL2 ? Math.max(1, getInteger(GLES30.GL_MAX_DRAW_BUFFERS)) : 1;

        int vertexVectors = getInteger(GLES20.GL_MAX_VERTEX_UNIFORM_VECTORS);
        // Four vectors per joint after the reserve, capped at 40 and floored at 1; e.g. 256
        // vectors give (256 - 64) / 4 = 48, capped to 40; 128 give 16; 60 give a negative quotient
        // and so 1.
        maxJointQuantity = vertexVectors > 0 ? Math.max(1, Math.min(DEFAULT_MAX_JOINTS, (vertexVectors - RESERVED_VECTORS) / 4)) : DEFAULT_MAX_JOINTS;

        // About 8 vectors per light (position, direction, settings, colour, shadow matrix...).
        int fragmentVectors = getInteger(GLES20.GL_MAX_FRAGMENT_UNIFORM_VECTORS);
        // e.g. 224 fragment vectors give (224 - 64) / 8 = 20, capped at 8; 96 give 4; 64 or fewer
        // give 1. A 0 answer keeps 4.
        maxNoShadowsLightsForward = fragmentVectors > 0 ? Math.max(1, Math.min(MAX_LIGHTS, (fragmentVectors - RESERVED_VECTORS) / 8)) : DEFAULT_MAX_LIGHTS;

        // Needs the GL31 level. A device reporting 3.2 or more qualifies without the extension,
        // while 3.1 needs either extension name in the list. When no version was parsed, number is
        // 0, so only the extensions can turn it on.
        supportGeometryShader = oglVersion == Engine.OGLVersion.GL31 && (number >= 3.2f
                || (extensions != null && (extensions.contains("GL_EXT_geometry_shader") || extensions.contains("GL_OES_geometry_shader"))));

        loaded = true;
    }

    /**
     * "OpenGL ES 3.1 v1.r20" gives 3.1; null or text without a version gives 0.
     */
    private static float parseVersion(String version) {
        if (version == null) return 0;
        Matcher matcher = Pattern.compile("(\\d+)\\.(\\d+)").matcher(version);
        // Takes only the first digits.digits run, so "OpenGL ES 2.0 build 1.3" gives 2.0.
        return matcher.find() ? Float.parseFloat(matcher.group(1) + "." + matcher.group(2)) : 0;
    }

    private static int getInteger(int name) {
        // The array starts at 0, so a query GL leaves unanswered reads back as 0 and load's
        // fallbacks apply.
        int[] value = new int[1];
        GL.glGetIntegerv(name, value, 0);
        return value[0];
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static int getMaxDrawBuffers() {
        return maxDrawBuffers;
    }

    public static int getMaxJointQuantity() {
        return maxJointQuantity;
    }

    /**
     * How many lights without shadows one forward draw takes.
     */
    public static int getMaxNoShadowsLightsForward() {
        return maxNoShadowsLightsForward;
    }

    public static boolean isSupportGeometryShader() {
        return supportGeometryShader;
    }
}
