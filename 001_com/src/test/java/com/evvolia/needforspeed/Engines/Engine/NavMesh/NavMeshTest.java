package com.evvolia.needforspeed.Engines.Engine.NavMesh;

import com.evvolia.needforspeed.Activities.Main.Host;
import com.evvolia.needforspeed.Activities.Main.MainActivity;
import com.evvolia.needforspeed.Engines.Engine.World.WorldController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import JAVARuntime.Vector3;
import JAVARuntime.WorldPathFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NavMeshTest {

    /** An L of two 2 m wide arms, 10 m long, along x and along z, walkable side up. */
    private static final String L_FLOOR = "v 0 0 0\nv 10 0 0\nv 10 0 2\nv 0 0 2\nv 2 0 2\nv 2 0 10\nv 0 0 10\n"
            + "f 1 4 3 2\nf 4 7 6 5\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String world(String agents, String floorComponents) throws Exception {
        File obj = folder.newFile("floor.obj");
        Files.write(obj.toPath(), L_FLOOR.getBytes(StandardCharsets.UTF_8));
        String json = "{\"navMeshSettings\": {\"agentList\": [" + agents + "]}, \"objects\": [{\"name\": \"Floor\","
                + " \"transform\": {\"position\": {\"x\": 100, \"y\": 0, \"z\": 0}},"
                + " \"components\": [{\"serializedName\": \"ModelRenderer\", \"meshFile\": \"" + obj.getAbsolutePath() + "\"}"
                + floorComponents + "]}]}";
        File world = folder.newFile("world.json");
        Files.write(world.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return world.getAbsolutePath();
    }

    private static Vector3[] path(String agent, Vector3 from, Vector3 to) {
        WorldPathFinder finder = WorldController.loadedWorld.getNavMeshSettings().toJAVARuntime();
        return finder.findPath(agent, from, to, 2f);
    }

    /** Runs frames (the bake runs in the background) until the path exists or not, for at most 10 s. */
    private static Vector3[] waitForPath(MainActivity activity, boolean exists, String agent, Vector3 from, Vector3 to) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Host.frames(activity, 1);
            Vector3[] path = path(agent, from, to);
            if ((path != null) == exists) return path;
            Thread.sleep(50);
        }
        return path(agent, from, to);
    }

    @Test
    public void pathIsFoundAroundTheCornerOfABakedLShapedFloor() throws Exception {
        MainActivity activity = Host.start(world("{\"name\": \"Walker\"}", ", {\"serializedName\": \"ColliderNavMesh\"}"));
        Vector3 from = new Vector3(109, 0, 1), to = new Vector3(101, 0, 9);
        Vector3[] path = waitForPath(activity, true, "walker", from, to);

        assertNotNull(path);
        // The straight line leaves the floor, so the path bends at the inner corner (102, 2).
        assertTrue(path.length >= 3);
        assertEquals(109, path[0].getX(), 1e-3);
        Vector3 end = path[path.length - 1];
        assertEquals(101, end.getX(), 1e-3);
        assertEquals(9, end.getZ(), 1e-3);
        boolean corner = false;
        for (int i = 1; i < path.length - 1; i++)
            corner |= Math.abs(path[i].getX() - 102) < 0.6f && Math.abs(path[i].getZ() - 2) < 0.6f;
        assertTrue(corner);
    }

    @Test
    public void pathInsideOnePolygonKeepsItsEndPoint() throws Exception {
        MainActivity activity = Host.start(world("{\"name\": \"Walker\"}", ", {\"serializedName\": \"ColliderNavMesh\"}"));
        Vector3[] path = waitForPath(activity, true, "Walker", new Vector3(105, 0, 1), new Vector3(105.2f, 0, 1.1f));

        assertNotNull(path);
        assertEquals(2, path.length);
        assertEquals(105.2f, path[1].getX(), 1e-3);
        assertEquals(1.1f, path[1].getZ(), 1e-3);
    }

    @Test
    public void disabledColliderWithdrawsItsFloorFromTheBake() throws Exception {
        MainActivity activity = Host.start(world("{\"name\": \"Walker\"}", ", {\"serializedName\": \"ColliderNavMesh\"}"));
        Vector3 from = new Vector3(109, 0, 1), to = new Vector3(101, 0, 9);
        assertNotNull(waitForPath(activity, true, "Walker", from, to));
        assertNull(path("Runner", from, to));
        // The search box (2 m) around a point 5 m off the floor finds no polygon.
        assertNull(path("Walker", from, new Vector3(101, 0, 15)));

        WorldController.findObject("Floor").findComponent("ColliderNavMesh").enabled = false;
        assertNull(waitForPath(activity, false, "Walker", from, to));
    }

    @Test
    public void bakeStoppedAtTheTileLimitKeepsTheTilesBuilt() throws Exception {
        // 2.4 m tiles: the L needs more than the one allowed.
        MainActivity activity = Host.start(world("{\"name\": \"Small\", \"tileSize\": 8, \"maxTiles\": 1}",
                ", {\"serializedName\": \"ColliderNavMesh\"}"));
        assertNotNull(waitForPath(activity, true, "Small", new Vector3(100.5f, 0, 0.5f), new Vector3(101.5f, 0, 1.5f)));
        NavData data = WorldNavMesh.getDataForAgent(WorldController.loadedWorld.getNavMeshSettings().agentList.get(0));
        assertTrue(data.isLimitReached());
        assertEquals(1, data.getNavMesh().getTileCount());
        assertNull(path("Small", new Vector3(100.5f, 0, 0.5f), new Vector3(109, 0, 1)));
    }
}
