package com.evvolia.needforspeed.Engines.Engine.Batching;

import com.evvolia.needforspeed.Activities.Main.Host;
import com.evvolia.needforspeed.Activities.Main.MainActivity;
import com.evvolia.needforspeed.Activities.Main.ProjectFiles;
import com.evvolia.needforspeed.Engines.Engine.Material.Material;
import com.evvolia.needforspeed.Engines.Engine.Material.MaterialManager;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector3;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex;
import com.evvolia.needforspeed.Engines.Engine.World.WorldController;
import com.evvolia.needforspeed.Engines.Graphics.GraphicsEngineTest;
import com.evvolia.needforspeed.Engines.Graphics.OGL.RecordingOGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * Renderers sharing a material merged into bakes: static ones in the background, moving ones every
 * frame; each batched renderer drawn once, by its bake.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchingTest {

    /**
     * An object drawing the cube of Meshes/name.obj with Materials/name.material; transform and
     * extra components as JSON members.
     */
    private static String cube(String name, String mesh, String transform, String components) {
        return "{\"name\": \"" + name + "\", \"transform\": {" + transform + "}, \"components\": [" + components + "{\"serializedName\": \"ModelRenderer\","
                + " \"meshFile\": \"Meshes/" + mesh + ".obj\", \"materialFile\": \"Materials/" + mesh + ".material\"}]}";
    }

    private static MainActivity start(String name, String... objects) throws Exception {
        ProjectFiles.write("Meshes/" + name + ".obj", ProjectFiles.CUBE_OBJ);
        ProjectFiles.write("Materials/" + name + ".material", "{\"shaderName\": \"PBR/Standard\"}");
        return GraphicsEngineTest.start(name, "", "", objects);
    }

    /**
     * Frames until the material has a bake of the given vertex count (static bakes are made on a
     * worker), then returns it.
     */
    private static Vertex bake(MainActivity activity, String name, int vertices) throws InterruptedException {
        Material material = MaterialManager.tryLoad("Materials/" + name + ".material");
        for (int i = 0; i < 200; i++) {
            Host.frames(activity, 1);
            if (material.bakeVertexCount() == 1 && material.getRenderableBake(0).getVerticesCount() == vertices)
                return material.getRenderableBake(0);
            Thread.sleep(10);
        }
        throw new AssertionError("no bake of " + vertices + " vertices");
    }

    @Test
    public void staticRenderersSharingAMaterialAreDrawnOnceInOneBake() throws Exception {
        String fixed = "\"isStatic\": true, \"position\": {\"x\": ";
        MainActivity activity = start("static1", cube("StaticA", "static1", fixed + "-1.5}", ""), cube("StaticB", "static1", fixed + "1.5}", ""),
                cube("Wheel", "static1", fixed + "0, \"y\": 2}", "{\"serializedName\": \"VehicleWheel\", \"type\": \"Model\"}, "));
        Vertex bake = bake(activity, "static1", 48);
        RecordingOGL gl = RecordingOGL.last;
        gl.drawnIndices.clear();
        Host.frames(activity, 1);

        // The sky; the wheel's model on its own (kept out of static batches); the two cubes in
        // one draw of their bake and not again on their own; the camera's image.
        assertEquals(Arrays.asList(36, 36, 72, 6), gl.drawnIndices);
        // The bake is in world space: the cubes' x reach from -2.5 to 2.5.
        assertEquals(-2.5f, bake.getBoundingBox().min.x, 1e-5f);
        assertEquals(2.5f, bake.getBoundingBox().max.x, 1e-5f);
    }

    @Test
    public void movingRenderersAreMergedEveryFrameAndUnseenOnesLeftOut() throws Exception {
        MainActivity activity = start("dynamic1", cube("MovingA", "dynamic1", "\"position\": {\"x\": -1.5}", ""),
                cube("MovingB", "dynamic1", "\"position\": {\"x\": 1.5}", ""), cube("Unseen", "dynamic1", "\"position\": {\"z\": -20}", ""));
        bake(activity, "dynamic1", 48);
        RecordingOGL gl = RecordingOGL.last;
        gl.drawnIndices.clear();
        Host.frames(activity, 1);
        assertEquals(Arrays.asList(36, 72, 6), gl.drawnIndices);

        // The bake follows a move on the next frame.
        Vector3 position = WorldController.findObject("MovingB").transform.getPosition();
        position.x += 1;
        Host.frames(activity, 1);
        Material material = MaterialManager.tryLoad("Materials/dynamic1.material");
        assertEquals(3.5f, material.getRenderableBake(0).getBoundingBox().max.x, 1e-5f);
    }
}
