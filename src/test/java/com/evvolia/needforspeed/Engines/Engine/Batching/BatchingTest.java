/*
 * Checks that renderers with the same material file are merged into one bake: static ones on a
 * worker, moving ones every frame. Indices drawn through RecordingOGL show that each batched cube
 * is drawn only once, by its bake. Meshes and materials are cached by path across tests, so every
 * test uses its own names. The last test adds a pre-render step that throws once and checks that
 * two frames still finish.
 */
package com.evvolia.needforspeed.Engines.Engine.Batching;

import com.evvolia.needforspeed.Activities.Main.Game;
import com.evvolia.needforspeed.Activities.Main.ProjectFiles;
import com.evvolia.needforspeed.Engines.Engine.Material.Material;
import com.evvolia.needforspeed.Engines.Engine.Material.MaterialManager;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector3;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex;
import com.evvolia.needforspeed.Engines.Graphics.GraphicsEngine;
import com.evvolia.needforspeed.Engines.Graphics.OGL.RecordingOGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.concurrent.atomic.AtomicInteger;

import static com.evvolia.needforspeed.Activities.Main.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Renderers sharing a material merged into bakes: static ones in the background, moving ones every
 * frame; each batched renderer drawn once, by its bake.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchingTest {

    /**
     * An object drawing the cube of Meshes/mesh.obj with Materials/mesh.material; transform members
     * and extra components before the renderer.
     */
    private static String cube(String name, String mesh, String transform, String... components) throws Exception {
        ProjectFiles.write("Meshes/" + mesh + ".obj", ProjectFiles.CUBE_OBJ);
        String[] all = Arrays.copyOf(components, components.length + 1);
        // The renderer is placed after any extra components; the mesh file is written again for
        // each cube, with the same contents each time.
        all[components.length] = ProjectFiles.renderer("Meshes/" + mesh + ".obj", mesh, "");
        return obj(name, "'transform':{" + transform + "}", comps(all));
    }

    /**
     * Frames until the material has a bake of the given vertex count (static bakes are made on a
     * worker), then returns it.
     */
    private static Vertex bake(Game g, String name, int vertices) {
        Material material = MaterialManager.tryLoad("Materials/" + name + ".material");
        // The wait ends only when the material has exactly one bake of the expected size, e.g. two
        // cubes of 24 vertices give 48.
        g.until(() -> material.bakeVertexCount() == 1 && material.getRenderableBake(0).getVerticesCount() == vertices);
        return material.getRenderableBake(0);
    }

    @Test
    public void staticRenderersSharingAMaterialAreDrawnOnceInOneBake() throws Exception {
        String fixed = "'isStatic':true,'position':{'x':";
        // The wheel shares static1 but is kept out of the bake, so the bake holds only StaticA and
        // StaticB.
        Game g = Game.view("", "", cube("StaticA", "static1", fixed + "-1.5}"), cube("StaticB", "static1", fixed + "1.5}"),
                cube("Wheel", "static1", fixed + "0,'y':2}", comp("VehicleWheel", "'type':'Model'")));
        Vertex bake = bake(g, "static1", 48);
        RecordingOGL gl = RecordingOGL.last;
        // Cleared once the bake is ready, so the list holds the draws of one frame only.
        gl.drawnIndices.clear();
        g.frames(1);

        // The sky; the wheel's model on its own (kept out of static batches); the two cubes in
        // one draw of their bake and not again on their own; the camera's image.
        assertEquals(Arrays.asList(36, 36, 72, 6), gl.drawnIndices);
        // The bake is in world space: the cubes' x reach from -2.5 to 2.5.
        assertEquals(-2.5f, bake.getBoundingBox().min.x, 1e-5f);
        // Cubes with half-size 1 at x = -1.5 and 1.5 span -2.5 to 2.5.
        assertEquals(2.5f, bake.getBoundingBox().max.x, 1e-5f);
    }

    @Test
    public void movingRenderersAreMergedEveryFrameAndUnseenOnesLeftOut() throws Exception {
        Game g = Game.view("", "", cube("MovingA", "dynamic1", "'position':{'x':-1.5}"),
                cube("MovingB", "dynamic1", "'position':{'x':1.5}"), cube("Unseen", "dynamic1", "'position':{'z':-20}"));
        bake(g, "dynamic1", 48);
        RecordingOGL gl = RecordingOGL.last;
        gl.drawnIndices.clear();
        g.frames(1);
        assertEquals(Arrays.asList(36, 72, 6), gl.drawnIndices);

        // The bake follows a move on the next frame.
        Vector3 position = find("MovingB").transform.getPosition();
        position.x += 1;
        g.frames(1);
        Material material = MaterialManager.tryLoad("Materials/dynamic1.material");
        // MovingB moves from x 1.5 to 2.5, and with its half-size of 1 the bake now reaches 3.5.
        assertEquals(3.5f, material.getRenderableBake(0).getBoundingBox().max.x, 1e-5f);
    }

    @Test(timeout = 20000)
    public void aConcurrentChangeInAPreRenderStepEndsTheFrameWithoutWaitingOnPhysics() {
        Game g = Game.start();
        AtomicInteger runs = new AtomicInteger();
        ParallelBatchingUpdater.ParallelBatchUpdate update = () -> {
            // Throws only on its first run, so the first frame meets the exception and the second
            // frame runs cleanly.
            if (runs.incrementAndGet() == 1) throw new ConcurrentModificationException();
        };
        GraphicsEngine.Utils.parallelBatchingUpdater.add(update);
        g.frames(2);
        GraphicsEngine.Utils.parallelBatchingUpdater.remove(update);
        // A frame left waiting for physics ends only when the timeout interrupts it.
        assertFalse(Thread.interrupted());
        // One run per frame: the failing step still let the second frame run.
        assertEquals(2, runs.get());
    }
}
