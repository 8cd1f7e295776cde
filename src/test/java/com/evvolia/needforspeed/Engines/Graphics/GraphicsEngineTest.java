/*
 * Checks what one frame sends to GL through RecordingOGL: the sky, culled and sorted model draws,
 * blending and face-culling state, light uniforms, and the lifetime of framebuffers and buffers
 * across screen and context changes. Each test writes mesh and material files with ProjectFiles
 * and builds a view with Game.view and the obj, comps, comp and pos helpers. It runs frames,
 * clears the recorder lists and runs one more frame to capture exactly one frame. backFaces and
 * floats check mesh winding on the CPU with android.opengl.Matrix instead of GL.
 */
package com.evvolia.needforspeed.Engines.Graphics;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.evvolia.needforspeed.Activities.Main.Game;
import com.evvolia.needforspeed.Activities.Main.Host;
import com.evvolia.needforspeed.Activities.Main.MainActivity;
import com.evvolia.needforspeed.Activities.Main.ProjectFiles;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.STerrain.Utils.TerrainPlane;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.Texture.TextureInstance;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex;
import com.evvolia.needforspeed.Engines.Engine.Screen;
import com.evvolia.needforspeed.Engines.Engine.World.WorldController;
import com.evvolia.needforspeed.Engines.Graphics.FBOS.FrameBuffer;
import com.evvolia.needforspeed.Engines.Graphics.OGL.RecordingOGL;
import com.evvolia.needforspeed.Engines.Graphics.VAOS.VBIDController;
import com.evvolia.needforspeed.Engines.Graphics.VAOS.VBO;
import com.evvolia.needforspeed.Engines.Graphics.VAOS.VBOController;
import com.evvolia.needforspeed.Engines.Graphics.VAOS.VIO;
import com.evvolia.needforspeed.Engines.Graphics.VAOS.VIOController;
import com.evvolia.needforspeed.Engines.Native.Base.NativeFloatBuffer;
import com.evvolia.needforspeed.Engines.Native.Base.NativeIntBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;

import static com.evvolia.needforspeed.Activities.Main.Game.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * The frame's drawing as the program runs it: each camera's sky, models and image.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphicsEngineTest {

    /**
     * Indices of the sky meshes: the cube's 12 triangles, the panorama's 24 x 12 x 2.
     */
    private static final int CUBE = 36, PANORAMA = 1728;

    /**
     * A square in the XY plane: 2 triangles.
     */
    private static final String QUAD = "v -1 -1 0\nv 1 -1 0\nv 1 1 0\nv -1 1 0\nf 1 2 3 4\n";

    /**
     * A renderer drawing a triangle (the file Meshes/name.obj) with its own material file, left out
     * of batching.
     */
    private static String triangle(String name) throws Exception {
        // Three corners with UVs and one face, so 3 indices per draw; the name doubles as the
        // material name passed to ProjectFiles.renderer.
        ProjectFiles.write("Meshes/" + name + ".obj", "v -1 -1 0\nv 1 -1 0\nv 0 1 0\nvt 0 0\nvt 1 0\nvt 0 1\nf 1/1 2/2 3/3\n");
        // Unlike shaded's fields, these extras have no leading comma.
        return ProjectFiles.renderer("Meshes/" + name + ".obj", name, "'batchingChannel':'Disabled'");
    }

    @Test
    public void drawsTheModelsTheCameraSees() throws Exception {
        Game g = Game.view("", "", obj("Triangle", comps(triangle("Triangle"))),
                obj("Behind", pos(0, 0, -20), comps(triangle("Behind"))));
        g.frames(2);
        RecordingOGL gl = RecordingOGL.last;
        gl.drawnIndices.clear();
        g.frames(1);

        // The sky cube, the triangle in front (the one behind the camera is culled), then the
        // camera's image on the screen quad, which is not counted.
        assertEquals(Arrays.asList(CUBE, 3, 6), gl.drawnIndices);
        // Two counted draws: the sky and the visible triangle.
        assertEquals(2, WorldController.loadedWorld.drawCalls);
    }

    /**
     * A ModelRenderer of the mesh file with its own material (Materials/name.material) of that shader,
     * and more fields (",..." with ' for ").
     */
    private static String shaded(String name, String shader, String meshFile, String fields) throws Exception {
        // The material names only its shader; fields must begin with a comma because they follow
        // materialFile.
        ProjectFiles.write("Materials/" + name + ".material", "{'shaderName':'" + shader + "'}");
        return comp("ModelRenderer", "'meshFile':'" + meshFile + "','materialFile':'Materials/" + name + ".material'" + fields);
    }

    @Test
    public void transparentRenderersAreDrawnFarFirstAndBlendedThenInFrontOnesOnAClearedDepth() throws Exception {
        ProjectFiles.write("Meshes/glass.obj", ProjectFiles.CUBE_OBJ);
        ProjectFiles.write("Meshes/sign.obj", QUAD);
        // Middle reuses Wall's mesh, so it draws 3 indices with a transparent material.
        String wall = triangle("Wall");
        // In the world's order: in front, near, middle (another transparent shader), far, opaque.
        Game g = Game.view("", "", obj("Sign", pos(0, 0, 30), comps(shaded("sign", "SelfIlumin/DIF", "Meshes/sign.obj", ""))),
                obj("Near", comps(shaded("glass", "Transparent/Standard", "Meshes/glass.obj", ""))),
                obj("Middle", pos(0, 0, 5), comps(shaded("lamp", "Transparent/SelfIlumin", "Meshes/Wall.obj", ""))),
                obj("Far", pos(0, 0, 20), comps(shaded("glass", "Transparent/Standard", "Meshes/glass.obj", ""))),
                obj("Opaque", pos(0, 0, 40), comps(wall)));
        g.frames(2);
        RecordingOGL gl = RecordingOGL.last;
        gl.drawnIndices.clear();
        // Three recorder lists are cleared so each holds one frame: index counts, whether blending
        // was on per draw, and the depth clears.
        gl.drawnBlended.clear();
        gl.depthClears.clear();
        g.frames(1);

        // The sky, the opaque triangle, the far glass, the middle lamp, the near glass (all three
        // blended), then the sign after the depth buffer alone is cleared; the screen quad.
        assertEquals(Arrays.asList(CUBE, 3, 36, 3, 36, 6, 6), gl.drawnIndices);
        // Draws 2 to 4 are the far glass, the lamp and the near glass, in that order although the
        // world lists them near first.
        assertEquals(Arrays.asList(true, true, true), gl.drawnBlended.subList(2, 5));
        // The single depth clear is recorded at 5, the sign's place in the draw list.
        assertEquals(Arrays.asList(5), gl.depthClears);
    }

    @Test
    public void backFacesAreCulledButADualFaceRenderersInBothPasses() throws Exception {
        ProjectFiles.write("Meshes/cullCube.obj", ProjectFiles.CUBE_OBJ);
        ProjectFiles.write("Meshes/cullQuad.obj", QUAD);
        // Starts with a comma since shaded appends it after materialFile; appended after
        // batchingChannel in renderer it works the same way.
        String dual = ",'dualFaceRenderer':true";
        Game g = Game.view("", "", obj("Plain", comps(triangle("Plain"))),
                obj("Dual", comps(ProjectFiles.renderer("Meshes/cullCube.obj", "cullDual", "'batchingChannel':'Disabled'" + dual))),
                obj("FarPane", pos(0, 0, 10), comps(shaded("cullPane", "Transparent/SelfIlumin", "Meshes/cullQuad.obj", dual))),
                obj("NearPane", comps(shaded("cullPane", "Transparent/SelfIlumin", "Meshes/cullCube.obj", ""))));
        // A new context, so that its start state goes through the recorder.
        g.activity.getRenderer().onSurfaceCreated(null, null);
        g.frames(2);
        RecordingOGL gl = RecordingOGL.last;
        gl.drawnIndices.clear();
        gl.drawnCulled.clear();
        g.frames(1);

        // The sky, the plain triangle, the dual-face cube, the far dual-face pane, then the near
        // cube of the same material, the screen quad.
        assertEquals(Arrays.asList(CUBE, 3, 36, 6, 36, 6), gl.drawnIndices);
        // Per draw: the sky and plain triangle culled, both dual-face draws not culled, the near
        // cube and screen quad culled again, so culling is restored after a dual-face draw.
        assertEquals(Arrays.asList(true, true, false, false, true, true), gl.drawnCulled);
    }

    @Test
    public void anAdditiveTransparentDrawnLastLeavesTheNormalBlendToWhatFollows() throws Exception {
        ProjectFiles.write("Meshes/glow.obj", ProjectFiles.CUBE_OBJ);
        ProjectFiles.write("Meshes/glowSign.obj", QUAD);
        // Additive transparency is chosen through a serialized shader entry in the material.
        ProjectFiles.write("Materials/glow.material", "{'shaderName':'Transparent/SelfIlumin',"
                + "'serializedShaderEntries':[{'name':'transparency','type':'String','data':'Additive'}]}");
        // The atmospheric sky turns blending on without setting a function.
        Game g = Game.view("'skyboxType':'Atmospheric'", "", obj("Sun", comps(comp("Light", "'type':'Sun'"))),
                obj("Wall", pos(0, 0, 20), comps(triangle("glowWall"))),
                obj("Sign", pos(0, 0, 30), comps(shaded("glowSign", "SelfIlumin/DIF", "Meshes/glowSign.obj", ""))),
                obj("Glow", comps(comp("ModelRenderer", "'meshFile':'Meshes/glow.obj','materialFile':'Materials/glow.material'"))));
        g.frames(2);
        RecordingOGL gl = RecordingOGL.last;
        gl.drawnIndices.clear();
        gl.drawnBlendFunctions.clear();
        g.frames(1);

        // The sky, the wall, the additive cube, the sign in front, the screen quad.
        assertEquals(Arrays.asList(PANORAMA, 3, 36, 6, 6), gl.drawnIndices);
        int[] normal = {GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA};
        // Index 0, the atmospheric sky, is not checked; the wall is drawn with the normal
        // function.
        assertArrayEquals(normal, gl.drawnBlendFunctions.get(1));
        assertArrayEquals(new int[]{GLES20.GL_ONE, GLES20.GL_ONE}, gl.drawnBlendFunctions.get(2));
        // After the additive cube, the sign and the screen quad get the normal function back.
        assertArrayEquals(normal, gl.drawnBlendFunctions.get(3));
        assertArrayEquals(normal, gl.drawnBlendFunctions.get(4));
    }

    /**
     * How many of the triangles (corners x, y, z placed by the model matrix) turn clockwise as seen
     * from the eye: the back faces that GL culls. A triangle without area is neither.
     */
    private static int backFaces(float[] positions, IntBuffer triangles, float[] model, float[] eye) {
        // Worked case: corners (0,0,0), (1,0,0) and (0,1,0) with an identity model give u =
        // (1,0,0), w = (0,1,0) and u × w = (0,0,1). From the eye (0,0,-5) the dot product is -5,
        // so the triangle counts as a back face.
        int back = 0;
        // Homogeneous corners reused for every triangle; multiplyMV overwrites all four values
        // each time.
        float[][] p = new float[3][4];
        // Steps through the index buffer by absolute reads, three indices per triangle, without
        // moving its position.
        for (int i = 0; i < triangles.capacity(); i += 3) {
            for (int k = 0; k < 3; k++) {
                // Positions are packed x, y, z, so an index selects three floats starting at 3 *
                // index.
                int v = 3 * triangles.get(i + k);
                Matrix.multiplyMV(p[k], 0, model, 0, new float[]{positions[v], positions[v + 1], positions[v + 2], 1}, 0);
            }
            float ux = p[1][0] - p[0][0], uy = p[1][1] - p[0][1], uz = p[1][2] - p[0][2];
            float wx = p[2][0] - p[0][0], wy = p[2][1] - p[0][1], wz = p[2][2] - p[0][2];
            float ex = eye[0] - p[0][0], ey = eye[1] - p[0][1], ez = eye[2] - p[0][2];
            // The normal u × w is dotted with the eye vector; a zero-area triangle gives 0 and is
            // not counted.
            if ((uy * wz - uz * wy) * ex + (uz * wx - ux * wz) * ey + (ux * wy - uy * wx) * ez < 0) back++;
        }
        return back;
    }

    private static float[] floats(FloatBuffer buffer) {
        // The bulk get reads capacity floats from the buffer's position, so the buffer must be at
        // position 0.
        float[] values = new float[buffer.capacity()];
        buffer.get(values);
        return values;
    }

    @Test
    public void theEnginesMeshesFaceWhereTheyAreSeenFrom() {
        // Each sky all round the camera (5 units behind the origin) at its centre.
        String[] skies = {"", "'skyboxType':'Panorama'"};
        Vertex.Primitive[] meshes = {Vertex.Primitive.CUBEMAP, Vertex.Primitive.PANORAMA};
        for (int i = 0; i < skies.length; i++) {
            Game g = Game.view(skies[i], "");
            RecordingOGL gl = RecordingOGL.last;
            // Only the uniforms of the next frame are kept; the sky is drawn first, so its model
            // matrix is entry 0.
            gl.drawnUniforms.clear();
            g.frames(1);
            // The winding is checked on the engine's primitive mesh, placed by the matrix the
            // frame sent; 0 back faces means every triangle faces the camera inside it.
            Vertex sky = Vertex.loadPrimitive(meshes[i]);
            assertEquals(meshes[i].name(), 0,
                    backFaces(floats(sky.getVertices().toFloatBuffer()), sky.getTriangles().toIntBuffer(), gl.drawn("u_MMatrix").get(0), new float[]{0, 0, -5}));
        }

        // A terrain plane lifted as its shader does (by 1): the grid seen from above, the skirt
        // from outside the chunk, so that from beneath its centre every triangle is a back face.
        TerrainPlane plane = new TerrainPlane(2);
        float[] lifted = floats(plane.getVertices().toFloatBuffer()), lift = floats(plane.getHeightFactor().toFloatBuffer());
        // Writes each vertex's height factor into its y, stride 3.
        for (int v = 0; v < lift.length; v++) lifted[3 * v + 1] = lift[v];
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        // Every triangle must count, the grid and the skirt alike.
        assertEquals(plane.getTrianglesCount(), backFaces(lifted, plane.getTriangles().toIntBuffer(), identity, new float[]{0.5f, -10, 0.5f}));
    }

    @Test
    public void lightsTheCameraSeesReachTheMaterial() throws Exception {
        Game g = Game.view("", "", obj("Lit", comps(triangle("Lit"))), obj("Sun", comps(comp("Light", "'type':'Sun','intensity':2"))),
                obj("Behind", pos(0, 0, -100), comps(comp("Light", ""))),
                obj("Lamp", pos(1, 0, 0), comps(comp("Light", "'color':{'r':255,'g':0,'b':0,'a':255},'intensity':0.5"))));
        g.frames(2);
        RecordingOGL gl = RecordingOGL.last;

        // The sun points along its forward axis (+Z) and is sent reversed; the light out of the
        // camera's view takes no slot.
        assertArrayEquals(new float[]{2}, gl.uniform("u_lightsCount"), 0);
        assertArrayEquals(new float[]{0, 0, -1}, gl.uniform("u_lightPosition[0]"), 1e-5f);
        assertArrayEquals(new float[]{0, 0, 0, 0}, gl.uniform("u_lightSettings[0]"), 0);
        // Colors go out as 0 to 1 channels with the intensity last: white at 2, and the lamp's red
        // 255 becomes 1 at 0.5.
        assertArrayEquals(new float[]{1, 1, 1, 2}, gl.uniform("u_lightColor[0]"), 0);
        assertArrayEquals(new float[]{1, 0, 0}, gl.uniform("u_lightPosition[1]"), 0);
        assertArrayEquals(new float[]{10, 0, 0, 0.5f}, gl.uniform("u_lightSettings[1]"), 0);
        assertArrayEquals(new float[]{1, 0, 0, 0.5f}, gl.uniform("u_lightColor[1]"), 0);
    }

    @Test
    public void drawsTheSkyTheLightSettingsSelect() {
        String[][] cases = {{"", "", "cube"}, {"'skyboxType':'Panorama'", "", "panorama"},
                {"'skyboxType':'Atmospheric'", "", "atmos"}, {"'skyboxType':'Atmospheric'", "'backgroundType':'SolidColor'", "cube"}};
        for (String[] sky : cases) {
            Game g = Game.view(sky[0], sky[1]);
            RecordingOGL gl = RecordingOGL.last;
            gl.drawnIndices.clear();
            g.frames(1);
            // The first draw is the sky: the cube's index count for the 'cube' cases, the
            // panorama's for both 'panorama' and 'atmos'.
            assertEquals(sky[2], sky[2].equals("cube") ? CUBE : PANORAMA, (int) gl.drawnIndices.get(0));
            // Only the atmospheric sky asks for a sunDir location; a SolidColor background with it
            // falls back to the cube.
            assertEquals(sky[2], sky[2].equals("atmos"), gl.uniformLocations.containsKey("sunDir"));
            // With no models, the sky is the only counted draw.
            assertEquals(1, WorldController.loadedWorld.drawCalls);
        }
    }

    @Test
    public void gpuObjectsFollowTheScreenTheContextAndTheirOwners() {
        Game g = Game.view("", "");
        MainActivity activity = g.activity;
        Camera camera = (Camera) find("Camera").findComponent(Component.Type.Camera);
        FrameBuffer image = camera.imageBuffer;
        // The camera's image starts at the host screen's width.
        assertEquals(Host.WIDTH, image.getActiveWidth());
        TextureInstance first = image.getColorTexture();

        // Another screen size: the image is made again at that size, the old framebuffer deleted.
        RecordingOGL gl = RecordingOGL.install();
        activity.getRenderer().onSurfaceChanged(null, 640, 360);
        g.frames(1);
        assertEquals(360, image.getActiveHeight());
        assertNotSame(first, image.getColorTexture());
        assertFalse(gl.deletedFramebuffers.isEmpty());

        // A new context: made again without deleting the old context's names; blending is set
        // on it again although GL's cache had it on already.
        TextureInstance second = image.getColorTexture();
        gl.deletedFramebuffers.clear();
        activity.getRenderer().onSurfaceCreated(null, null);
        g.frames(1);
        assertNotSame(second, image.getColorTexture());
        assertTrue(gl.deletedFramebuffers.isEmpty());
        assertTrue(gl.enabled.contains(GLES20.GL_BLEND));

        // A buffer is deleted when destroyed, or frames after its owner let go of it.
        VIO indices = VIOController.createVIO(new VBIDController(), new NativeIntBuffer(3), 1);
        indices.destroy();
        assertTrue(gl.deletedBuffers.contains(indices.getVioID()));
        // Only the weak reference keeps the VBO, so the collector can take it.
        WeakReference<VBO> vertices = new WeakReference<>(VBOController.createVBO(new VBIDController(), new NativeFloatBuffer(3)));
        int id = vertices.get().getVboID();
        // Up to 20 collections until the reference clears; if it never does, the check below
        // fails.
        for (int i = 0; i < 20 && vertices.get() != null; i++) System.gc();
        // The deletion waits for frames on the engine's side, after the owner is collected.
        g.frames(2);
        assertTrue(gl.deletedBuffers.contains(id));
        // Restores the host screen size that onSurfaceChanged changed, for later tests.
        Screen.setWidth(Host.WIDTH);
        Screen.setHeight(Host.HEIGHT);
    }
}
