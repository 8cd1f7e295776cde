/*
 * Checks that a ModelRenderer loaded with wireFrame on draws its mesh as lines in each frame's
 * draw list, with a white u_color, and that turning the flag off at runtime removes those lines.
 * The test writes a cube mesh and opens a view holding one object. It waits for the line draw,
 * then records single frames by clearing RecordingOGL.drawnIndices before each one.
 */
package com.evvolia.needforspeed.Engines.Engine.Wireframe;

import com.evvolia.needforspeed.Activities.Main.Game;
import com.evvolia.needforspeed.Activities.Main.ProjectFiles;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.World.WorldController;
import com.evvolia.needforspeed.Engines.Graphics.OGL.RecordingOGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * Renderers with wireFrame on, drawn as the edges of their mesh.
 */
@RunWith(RobolectricTestRunner.class)
public class WireframeRendererTest {

    @Test
    public void rendererWithWireFrameOnDrawsItsMeshEdgesAsLines() throws Exception {
        ProjectFiles.write("Meshes/wire1.obj", ProjectFiles.CUBE_OBJ);
        Game g = Game.view("", "", Game.obj("Wire1", Game.comps(ProjectFiles.renderer("Meshes/wire1.obj", null, "'wireFrame':true"))));
        RecordingOGL gl = RecordingOGL.last;
        // The wireframe joins the renderer through the engine's hand-off thread: wait for its lines.
        g.until(() -> gl.drawnIndices.contains(72));
        // Clearing before one frame leaves exactly that frame's draws, whatever the wait ran
        // before.
        gl.drawnIndices.clear();
        g.frames(1);

        // The sky, the cube's 12 triangles as 36 lines (72 indices), then the camera's image.
        assertEquals(Arrays.asList(36, 72, 6), gl.drawnIndices);
        assertArrayEquals(new float[]{1, 1, 1, 1}, gl.uniform("u_color"), 0);
        // Two counted draws: the sky and the lines; the screen quad at the end is not counted.
        assertEquals(2, WorldController.loadedWorld.drawCalls);

        // Off again: no lines, and without a material nothing else.
        ModelRenderer renderer = (ModelRenderer) Game.find("Wire1").findComponent(Component.Type.ModelRenderer);
        renderer.wireFrame = false;
        // A frame runs before the clear so that the recorded frame comes entirely after the
        // switch.
        g.frames(1);
        gl.drawnIndices.clear();
        g.frames(1);
        assertEquals(Arrays.asList(36, 6), gl.drawnIndices);
    }
}
