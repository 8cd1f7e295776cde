/*
 * Checks GL's backend choice and GPUPlatform's limits under Robolectric. Host.start picks an OGL
 * backend from the device's reported GL ES version, and GL forwards each call to it.
 * RecordingOGL.install swaps in a recorder that can also feed GPUPlatform.load with chosen strings
 * and integers. GL caches blend state, so a repeated setting does not reach the backend again.
 */
package com.evvolia.needforspeed.Engines.Graphics.OGL;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLES20;
import android.opengl.GLES30;

import com.evvolia.needforspeed.Activities.Main.Host;
import com.evvolia.needforspeed.Core.Components.Settings.Engine.Engine.OGLVersion;
import com.evvolia.needforspeed.Core.Core;
import com.evvolia.needforspeed.Engines.Graphics.Utils.GPUPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * GL's backends and what the platform reports through them.
 */
@RunWith(RobolectricTestRunner.class)
public class GLTest {

    @Test
    public void callsReachGLESThroughTheBackendTheStartChose() throws ReflectiveOperationException {
        // A device reporting GL ES 3.1 gets the OGL31 backend.
        ConfigurationInfo es31 = new ConfigurationInfo();
        es31.reqGlEsVersion = 0x30001;
        // Robolectric's ActivityManager shadow reports this configuration before the start reads
        // it.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(es31);
        Host.start(null);
        assertEquals(OGLVersion.GL31, Core.settingsController.engine.oglVersion);
        // The backend sits in a private static field, read by reflection.
        Field ogl = GL.class.getDeclaredField("ogl");
        ogl.setAccessible(true);
        assertEquals(OGL31.class, ogl.get(null).getClass());
        // Robolectric's GLES hands out program names; the base OGL would answer 0.
        int first = GL.glCreateProgram();
        assertTrue(first > 0);
        assertNotEquals(first, GL.glCreateProgram());
        // Every OGL call has its forward: ES 2.0's in OGL2, glDrawBuffers (ES 3.0) in OGL3.
        for (Method method : OGL.class.getDeclaredMethods()) {
            Class<?> backend = method.getName().equals("glDrawBuffers") ? OGL3.class : OGL2.class;
            // getDeclaredMethod throws if the backend lacks a method with the same name and
            // parameters, which fails the test.
            backend.getDeclaredMethod(method.getName(), method.getParameterTypes());
        }
    }

    @Test
    public void platformReadsTheLimitsWithDefaultsWhereGLReportsNothing() {
        Host.start(null);
        assertTrue(GPUPlatform.isLoaded());
        // The defaults under Robolectric, with no limits reported.
        assertEquals(1, GPUPlatform.getMaxDrawBuffers());
        assertEquals(40, GPUPlatform.getMaxJointQuantity());
        assertEquals(4, GPUPlatform.getMaxNoShadowsLightsForward());
        assertFalse(GPUPlatform.isSupportGeometryShader());

        RecordingOGL gl = RecordingOGL.install();
        gl.strings.put(GLES20.GL_VERSION, "OpenGL ES 3.1 v1.r20");
        // The geometry-shader extension in this list turns isSupportGeometryShader on.
        gl.strings.put(GLES20.GL_EXTENSIONS, "GL_OES_depth24 GL_EXT_geometry_shader");
        gl.integers.put(GLES30.GL_MAX_DRAW_BUFFERS, 4);
        gl.integers.put(GLES20.GL_MAX_VERTEX_UNIFORM_VECTORS, 128);
        gl.integers.put(GLES20.GL_MAX_FRAGMENT_UNIFORM_VECTORS, 1024);
        try {
            GPUPlatform.load(null, null);
            assertEquals(4, GPUPlatform.getMaxDrawBuffers());
            // (128 - 64 reserved) / 4 vectors per joint; lights stop at 8.
            assertEquals(16, GPUPlatform.getMaxJointQuantity());
            assertEquals(8, GPUPlatform.getMaxNoShadowsLightsForward());
            assertTrue(GPUPlatform.isSupportGeometryShader());
        } finally {
            // Puts back the backend the start chose and reloads the platform, so later tests see
            // the defaults again.
            GL.migrateToOGL(Core.settingsController.engine.oglVersion);
            GPUPlatform.load(null, null);
        }
    }

    @Test
    public void blendStateReachesGLOnlyWhenItChanges() {
        Host.start(null);
        RecordingOGL gl = RecordingOGL.install();
        // The surface's creation set the normal blend already.
        GL.setNormalBlend();
        GL.setTransparentBlend();
        GL.setAdditiveBlend();
        assertEquals(1, gl.blendFunctions.size());
        GL.disableBlend();
        // After the disable, the first enable reaches GL and the second is dropped, leaving one
        // enable recorded.
        GL.enableBlend();
        GL.enableBlend();
        assertEquals(1, gl.enabled.size());
    }
}
