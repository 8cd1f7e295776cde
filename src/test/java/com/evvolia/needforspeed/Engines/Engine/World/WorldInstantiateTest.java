/*
 * Checks WorldInstantiate's queue: instantiate, makeMove and delete only record requests, and the
 * world applies them at the next frame. Tests build GameObjects, some with a Probe that logs its
 * calls, and queue operations. They then advance frames with Game.frames or Game.until and read
 * parents, root lists, transforms and Probe logs. A move or delete aimed at an object still
 * waiting to be created must apply to it in the same frame.
 */
package com.evvolia.needforspeed.Engines.Engine.World;

import com.evvolia.needforspeed.Activities.Main.Game;
import com.evvolia.needforspeed.Activities.Main.ProjectFiles;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Probe;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector3;
import com.evvolia.needforspeed.Engines.Engine.World.Instantiates.InstantiateDic;
import com.evvolia.needforspeed.Engines.Engine.World.Instantiates.InstantiateObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WorldInstantiateTest {

    /**
     * Compares each axis within 1e-4, enough for the float division a reparenting does.
     */
    private static void assertAt(float x, float y, float z, Vector3 v) {
        assertEquals(x, v.x, 1e-4);
        assertEquals(y, v.y, 1e-4);
        assertEquals(z, v.z, 1e-4);
    }

    @Test
    public void instantiatedObjectsJoinTheWorldAtTheNextFrame() {
        Game g = Game.start();
        GameObject car = new GameObject("Car");
        GameObject wheel = new GameObject("Wheel", new Transform(), new Probe());
        WorldInstantiate.instantiate(car);
        WorldInstantiate.instantiate(wheel, car);
        // Still queued: nothing is in the world before a frame runs.
        assertNull(WorldController.findObject("Car"));
        g.frames(3);

        // The wheel was queued with car as its parent before either existed; after the frames it
        // sits under car, and its Probe has run its parallelStart hook.
        assertSame(car, WorldController.loadedWorld.getObjects().get(0));
        assertSame(car, wheel.parent);
        assertSame(car, wheel.masterParent);
        assertSame(wheel, WorldController.findObject("Wheel"));
        assertTrue(Probe.of("Wheel").contains("parallelStart"));
    }

    @Test
    public void prefabAndObjFilesBecomeObjects() throws Exception {
        Game g = Game.start();
        ProjectFiles.write("models/box.obj", ProjectFiles.CUBE_OBJ);
        ProjectFiles.write("prefabs/car.json", "{\"name\": \"Prefab car\", \"children\": [{\"name\": \"Prefab wheel\"}]}");
        InstantiateObj fromPrefab = new InstantiateObj();
        // A PREFAB entry reads a JSON object tree from the project path; an OBJ entry builds an
        // object named onSceneName with a ModelRenderer of that mesh.
        fromPrefab.type = InstantiateObj.Type.PREFAB;
        fromPrefab.inProjectDirectory = "prefabs/car.json";
        InstantiateObj fromObj = new InstantiateObj();
        fromObj.type = InstantiateObj.Type.OBJ;
        fromObj.inProjectDirectory = "models/box.obj";
        fromObj.onSceneName = "Box";
        WorldInstantiate.instantiate(new InstantiateDic(fromPrefab));
        WorldInstantiate.instantiate(new InstantiateDic(fromObj));
        g.until(() -> WorldController.findObject("Box") != null);

        GameObject car = WorldController.findObject("Prefab car");
        assertSame(car, WorldController.findObject("Prefab wheel").masterParent);
        assertTrue(WorldController.loadedWorld.getObjects().contains(car));
        GameObject box = WorldController.findObject("Box");
        ModelRenderer model = (ModelRenderer) box.findComponent(Component.Type.ModelRenderer);
        // The mesh arrives after the object, so the test waits again until the renderer holds a
        // vertex set; the cube has 12 triangles.
        g.until(() -> model.getVertex() != null);
        assertEquals(12, model.getVertex().getTrianglesCount());
        assertAt(0, 3, 0, box.transform.getGlobalPosition());
    }

    @Test
    public void aMovedObjectKeepsItsGlobalPose() {
        Game g = Game.start();
        GameObject parent = new GameObject("Parent", new Transform(new Vector3(10, 0, 0)), null);
        parent.transform.setScale(new Vector3(2, 2, 2));
        GameObject moved = new GameObject("Moved", new Transform(new Vector3(12, 4, 0)), null);
        WorldInstantiate.instantiate(parent);
        WorldInstantiate.instantiate(moved);
        g.frames(1);

        // Reparenting keeps the global pose: local position is (global 12,4,0 minus parent 10,0,0)
        // divided by the parent's scale 2, giving (1,2,0), and the local scale becomes 1/2 = 0.5.
        WorldInstantiate.makeMove(moved, parent);
        g.frames(1);
        assertSame(parent, moved.parent);
        assertEquals(Arrays.asList(parent), WorldController.loadedWorld.getObjects());
        assertAt(1, 2, 0, moved.transform.getPosition());
        assertAt(0.5f, 0.5f, 0.5f, moved.transform.getScale());
        assertAt(12, 4, 0, moved.transform.getGlobalPosition());

        // Moving to null makes it a root again, so the local values equal the global ones:
        // (12,4,0) and scale 1.
        WorldInstantiate.makeMove(moved, null);
        g.frames(1);
        assertNull(moved.parent);
        assertEquals(2, WorldController.loadedWorld.getObjects().size());
        assertAt(12, 4, 0, moved.transform.getPosition());
        assertAt(1, 1, 1, moved.transform.getScale());
    }

    @Test
    public void deletedObjectsLeaveAndStopRunning() {
        Game g = Game.start();
        GameObject root = new GameObject("Root", new Transform(), new Probe());
        GameObject child = new GameObject("Child", new Transform(), new Probe());
        WorldInstantiate.instantiate(root);
        WorldInstantiate.instantiate(child, root);
        g.frames(2);

        WorldInstantiate.delete(child);
        g.frames(1);
        // Deleting the child takes it off its parent at the next frame and marks it garbage.
        assertEquals(0, root.childrenCount());
        assertTrue(child.isGarbage());
        WorldInstantiate.delete(root);
        g.frames(1);
        assertTrue(WorldController.loadedWorld.getObjects().isEmpty());
        // Call counts are taken after both deletes; three more frames must add none, and the
        // child's last call was onDetach.
        int childCalls = Probe.of("Child").size(), rootCalls = Probe.of("Root").size();
        g.frames(3);
        assertEquals("onDetach", Probe.of("Child").get(childCalls - 1));
        assertEquals(childCalls, Probe.of("Child").size());
        assertEquals(rootCalls, Probe.of("Root").size());
    }

    @Test
    public void pendingCreationsTakeLaterMovesAndDeletes() {
        Game g = Game.start();
        GameObject parent = new GameObject("Holder"), late = new GameObject("Late"), gone = new GameObject("Gone");
        WorldInstantiate.instantiate(parent);
        WorldInstantiate.instantiate(late);
        WorldInstantiate.instantiate(gone);
        // The move and delete are issued while all three are still queued. One frame applies
        // creation, move and delete together, so Gone never enters the world but is still marked
        // garbage.
        WorldInstantiate.makeMove(late, parent);
        WorldInstantiate.delete(gone);
        g.frames(1);

        assertSame(parent, late.parent);
        assertEquals(Arrays.asList(parent), WorldController.loadedWorld.getObjects());
        assertNull(WorldController.findObject("Gone"));
        assertTrue(gone.isGarbage());
        assertFalse(late.isGarbage());
    }
}
