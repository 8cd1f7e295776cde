/*
 * Checks shader text through the sources RecordingOGL records. It covers the sky fragment shader
 * before and after its conditions change, and the engine shaders loaded when the host starts. It
 * also drives RealtimeConditionalCompiler directly on a small text to check nesting, negation,
 * integer markers, change tracking and clones. A compile error set on the recorder shows that a
 * failed build is returned through callbacks and null, and that frames keep running.
 */
package com.evvolia.needforspeed.Engines.Graphics;

import com.evvolia.needforspeed.Activities.Main.Game;
import com.evvolia.needforspeed.Activities.Main.Host;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.World.Settings.LigthSettings;
import com.evvolia.needforspeed.Engines.Engine.World.WorldController;
import com.evvolia.needforspeed.Engines.Graphics.BaseShader.BaseShader;
import com.evvolia.needforspeed.Engines.Graphics.OGL.RecordingOGL;
import com.evvolia.needforspeed.Engines.Graphics.RTCC.RTCCCondition;
import com.evvolia.needforspeed.Engines.Graphics.RTCC.RTCCInt;
import com.evvolia.needforspeed.Engines.Graphics.RTCC.RealtimeConditionalCompiler;
import com.evvolia.needforspeed.Engines.Graphics.RuntimeShading.Shader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Shader text as GL receives it, its conditional blocks and the building of programs.
 */
@RunWith(RobolectricTestRunner.class)
public class ShaderTest {

    /**
     * A camera with a solid colour background, in a world whose sky has a texture.
     */
    private static Game startOnSkyWorld() {
        return Game.view("'skyboxTexture':'@@ASSET@@/Engine/Textures/Defaults/DefaultSkybox 002.jpg'", "'backgroundType':'SolidColor'");
    }

    @Test
    public void skyTextFollowsTheConditionsOfTheFrame() {
        Game g = startOnSkyWorld();
        // Reads the recorder installed last, so it must be the one backing the game just started.
        RecordingOGL gl = RecordingOGL.last;
        // A solid colour has no texture: the albedo block is dropped, the markers are filled.
        String fragment = gl.source("skyboxColor");
        assertTrue(fragment.contains("clearColor * skyboxColor"));
        assertFalse(fragment.contains("texture2D(albedo"));
        assertTrue(fragment.contains("precision mediump float;"));
        assertTrue(fragment.contains("vec3 tonemap(vec3 color)"));
        // No "[" left means every bracketed marker was replaced by its value. The ACES block is
        // also absent under the tonemap the world starts with.
        assertFalse(fragment.contains("#if") || fragment.contains("[") || fragment.contains("acesCurve(color)"));

        // The textured sky with ACES: the pass is built again with those blocks.
        Camera camera = (Camera) WorldController.findObject("Camera").findComponent(Component.Type.Camera);
        camera.backgroundType = Camera.BackgroundType.Skybox;
        WorldController.loadedWorld.getLigthSettings().tonemapV2 = LigthSettings.Tonemap.ACES;
        // Clearing the sources means source() below finds only text sent after the change. If the
        // pass were not rebuilt, it would give null and the test would fail.
        gl.shaderSources.clear();
        // A single frame is enough for the rebuilt pass to reach GL.
        g.frames(1);
        fragment = gl.source("skyboxColor");
        assertTrue(fragment.contains("texture2D(albedo"));
        assertFalse(fragment.contains("clearColor * skyboxColor"));
        assertTrue(fragment.contains("acesCurve(color)"));
        // The uncharted2 block is absent, so choosing ACES includes only that curve.
        assertFalse(fragment.contains("uncharted2Curve(color"));
    }

    @Test
    public void engineShadersAreReadWhenTheSurfaceIsCreated() {
        Host.start(null);
        String[] names = {"FullScreenQuad/FullScreenQuad", "Engine/GUI/guiquad", "FSQPos/contrast", "FSQPos/blur", "FSQPos/bloom",
                "FSQPos/chromaticAberration", "FSQPos/radialFlare", "FSQPos/vignette", "FSQPos/nmgen", "FSQPos/brightness",
                "FSQPos/saturation", "FSQPos/cbs"};
        for (String name : names) {
            // Shaders are looked up by their path without an extension, and the name they report
            // must match it.
            BaseShader shader = GraphicsEngine.Utils.shaderManager.getShaderV2(name);
            assertEquals(name, shader.name);
            assertTrue(name, shader.getVertexCode().contains("void main()") && shader.getFragmentCode().contains("void main()"));
            // The precision marker must already be replaced when the shader is read, not only when
            // it is sent to GL.
            assertFalse(name, shader.getFragmentCode().contains("_PRECISION]"));
        }
    }

    @Test
    public void conditionalBlocksNestNegateAndLeaveGLSLDirectives() {
        // Conditions start false, as the first build shows. Trace: fog is false, so its #else
        // gives e and the nested sqrt block is skipped. #ifdef GL_ES is kept as a GLSL directive,
        // and [LIGHTS] becomes 4.
        List<RTCCCondition> conditions = new ArrayList<>(Arrays.asList(new RTCCCondition("fog"), new RTCCCondition("sqrt")));
        List<RTCCInt> integers = new ArrayList<>(Arrays.asList(new RTCCInt("LIGHTS", 4)));
        String code = "a\n#if fog\nb\n#if !sqrt\nc\n#else\nd\n#endif\n#else\ne\n#endif\n#ifdef GL_ES\nf[LIGHTS]\n#endif";
        RealtimeConditionalCompiler rtcc = new RealtimeConditionalCompiler(conditions, integers, code, null, null);
        assertEquals("a\ne\n#ifdef GL_ES\nf4\n#endif", rtcc.buildVertex());
        // A compiler that was just built and has had no values set reports no modification.
        assertFalse(rtcc.checkForModifications());

        rtcc.setCondition("fog", true);
        rtcc.setInteger("LIGHTS", 2);
        assertTrue(rtcc.checkForModifications());
        // Trace: fog true keeps b. The !sqrt block, with sqrt still false, keeps c instead of d.
        // LIGHTS 2 gives f2.
        assertEquals("a\nb\nc\n#ifdef GL_ES\nf2\n#endif", rtcc.buildVertex());
        // Marks the current values as compiled. Setting fog to the value it already has is then
        // not a modification.
        rtcc.setCompileUpdated();
        rtcc.setCondition("fog", true);
        assertFalse(rtcc.checkForModifications());

        // A copy keeps the values but no longer follows the original.
        RealtimeConditionalCompiler copy = rtcc.clone();
        rtcc.setCondition("sqrt", true);
        assertEquals("a\nb\nd\n#ifdef GL_ES\nf2\n#endif", rtcc.buildVertex());
        assertEquals("a\nb\nc\n#ifdef GL_ES\nf2\n#endif", copy.buildVertex());
        // The compiler was built with null as its last two arguments, so the clone's geometry text
        // is null too.
        assertNull(copy.buildGeometry());
    }

    @Test
    public void aFailedCompileIsReportedWithoutThrowing() {
        Game g = startOnSkyWorld();
        RecordingOGL gl = RecordingOGL.last;
        // Set before any build, so every shader compiled from here on reads as failed with this
        // log.
        gl.compileError = "0:3: 'vec5' : no matching overloaded function found";
        List<String> errors = new ArrayList<>();
        Shader.Builder builder = new Shader.Builder();
        builder.setVertexCode("void main() { gl_Position = vec5(0.0); }");
        builder.setFragmentCode("void main() { gl_FragColor = vec4(1.0); }");
        builder.createProgram();
        // Only the vertex compile gets a callback, and it hears the log once.
        builder.compileVertex(errors::add);
        builder.compileFragment();
        assertFalse(builder.isVertexCompiled());
        // create returns null and hands its callback the stages' text, which is the two stage logs
        // joined by a newline.
        assertNull(builder.create((program, stages) -> errors.add(stages)));
        // Trace: the first entry comes from compileVertex's callback. The second comes from
        // create, with the vertex log then the fragment log.
        assertEquals(Arrays.asList(gl.compileError, gl.compileError + "\n" + gl.compileError), errors);

        // The sky's pass, built again for a textured sky, fails the same way: the frames go on
        // without it.
        Camera camera = (Camera) WorldController.findObject("Camera").findComponent(Component.Type.Camera);
        camera.backgroundType = Camera.BackgroundType.Skybox;
        g.frames(2);
        // g.frames returning shows the failure did not throw. Zero draw calls show no draw ran in
        // the world.
        assertEquals(0, WorldController.loadedWorld.drawCalls);
    }
}
