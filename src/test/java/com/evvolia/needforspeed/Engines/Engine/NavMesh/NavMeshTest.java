/*
 * Checks the world navigation mesh end to end: start writes an L-shaped floor with a
 * ColliderNavMesh into a world whose navMeshSettings lists the agents, baking runs while frames
 * step, and path queries go through the world's WorldPathFinder. The tests cover the bend at the
 * inner corner, a path inside one polygon, lookup of agents by name, a disabled collider, an agent
 * added during play, a failed rebuild and a tile limit. Because baking finishes in the background,
 * tests poll with waitForPath or until instead of stepping a fixed number of frames.
 */
package com.evvolia.needforspeed.Engines.Engine.NavMesh;

import com.evvolia.needforspeed.Activities.Main.Game;
import com.evvolia.needforspeed.Activities.Main.ProjectFiles;
import com.evvolia.needforspeed.Engines.Engine.World.WorldController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import JAVARuntime.Vector3;
import JAVARuntime.WorldPathFinder;

import static com.evvolia.needforspeed.Activities.Main.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NavMeshTest {

    /** An L of two 2 m wide arms, 10 m long, along x and along z, walkable side up. */
    private static final String L_FLOOR = "v 0 0 0\nv 10 0 0\nv 10 0 2\nv 0 0 2\nv 2 0 2\nv 2 0 10\nv 0 0 10\n"
            + "f 1 4 3 2\nf 4 7 6 5\n";

    /**
     * A world with the L floor at x 100 carrying a ColliderNavMesh, and these agents.
     */
    private static Game start(String agents) throws Exception {
        ProjectFiles.write("Meshes/navFloor.obj", L_FLOOR);
        // The Floor object sits at x 100, so in world space the L spans x 100 to 110 and z 0 to
        // 10.
        return Game.open(Game.write("{'navMeshSettings':{'agentList':[" + agents + "]},'objects':[" + obj("Floor", pos(100, 0, 0),
                comps(ProjectFiles.renderer("Meshes/navFloor.obj", null, ""), comp("ColliderNavMesh", ""))) + "]}"));
    }

    private static Vector3[] path(String agent, Vector3 from, Vector3 to) {
        // Each query gets a finder from the loaded world's settings; 2f is the search box around
        // each end point.
        WorldPathFinder finder = WorldController.loadedWorld.getNavMeshSettings().toJAVARuntime();
        return finder.findPath(agent, from, to, 2f);
    }

    /**
     * Runs frames (the bake runs in the background) until the path exists, then gives it.
     */
    private static Vector3[] waitForPath(Game g, String agent, Vector3 from, Vector3 to) {
        // Polls frame by frame until the query returns a path, then queries once more to return
        // it.
        g.until(() -> path(agent, from, to) != null);
        return path(agent, from, to);
    }

    @Test
    public void pathIsFoundAroundTheCornerOfABakedLShapedFloor() throws Exception {
        Game g = start("{'name':'Walker'}");
        // The start is at the far end of the x arm and the goal at the far end of the z arm;
        // lower-case walker still finds the agent Walker.
        Vector3 from = new Vector3(109, 0, 1), to = new Vector3(101, 0, 9);
        Vector3[] path = waitForPath(g, "walker", from, to);

        assertNotNull(path);
        // The straight line leaves the floor, so the path bends at the inner corner (102, 2).
        assertTrue(path.length >= 3);
        assertEquals(109, path[0].getX(), 1e-3);
        Vector3 end = path[path.length - 1];
        assertEquals(101, end.getX(), 1e-3);
        assertEquals(9, end.getZ(), 1e-3);
        // Any middle point within 0.6 m of (102, 2) in both x and z counts as the corner.
        boolean corner = false;
        for (int i = 1; i < path.length - 1; i++)
            corner |= Math.abs(path[i].getX() - 102) < 0.6f && Math.abs(path[i].getZ() - 2) < 0.6f;
        assertTrue(corner);
    }

    @Test
    public void pathInsideOnePolygonKeepsItsEndPoint() throws Exception {
        Game g = start("{'name':'Walker'}");
        // Both points lie in the first quad (x 100 to 110, z 0 to 2), so the path is just the
        // start and the end, and the end stays exactly where it was asked.
        Vector3[] path = waitForPath(g, "Walker", new Vector3(105, 0, 1), new Vector3(105.2f, 0, 1.1f));

        assertNotNull(path);
        assertEquals(2, path.length);
        assertEquals(105.2f, path[1].getX(), 1e-3);
        assertEquals(1.1f, path[1].getZ(), 1e-3);
    }

    @Test
    public void disabledColliderWithdrawsItsFloorFromTheBake() throws Exception {
        Game g = start("{'name':'Walker'}");
        Vector3 from = new Vector3(109, 0, 1), to = new Vector3(101, 0, 9);
        assertNotNull(waitForPath(g, "Walker", from, to));
        // Runner is not in agentList, so it has no mesh and the query returns null.
        assertNull(path("Runner", from, to));
        // The search box (2 m) around a point 5 m off the floor finds no polygon.
        assertNull(path("Walker", from, new Vector3(101, 0, 15)));

        // Disabling the collider must eventually leave Walker without a path; until is needed
        // because the rebake is not immediate.
        WorldController.findObject("Floor").findComponent("ColliderNavMesh").enabled = false;
        g.until(() -> path("Walker", from, to) == null);
    }

    @Test
    public void anAgentAddedLaterIsBakedAndAFailedBuildKeepsTheMesh() throws Exception {
        Game g = start("{'name':'Walker'}");
        Vector3 from = new Vector3(109, 0, 1), to = new Vector3(101, 0, 9);
        assertNotNull(waitForPath(g, "Walker", from, to));

        // Adding an agent to agentList during play is enough to get it baked.
        NavAgent runner = new NavAgent();
        runner.name = "Runner";
        WorldController.loadedWorld.getNavMeshSettings().agentList.add(runner);
        assertNotNull(waitForPath(g, "Runner", from, to));
        // A build that throws (here on no geometry) leaves the last mesh in use.
        NavData data = WorldNavMesh.getDataForAgent(runner);
        // regenerate(null) has no geometry to build from, yet hasNavmesh stays true afterwards.
        data.regenerate(null);
        assertTrue(data.hasNavmesh());
    }

    @Test
    public void bakeStoppedAtTheTileLimitKeepsTheTilesBuilt() throws Exception {
        // 2.4 m tiles: the L needs more than the one allowed.
        Game g = start("{'name':'Small','tileSize':8,'maxTiles':1}");
        // Both points lie near the corner at (100, 0), inside the one tile that was built.
        assertNotNull(waitForPath(g, "Small", new Vector3(100.5f, 0, 0.5f), new Vector3(101.5f, 0, 1.5f)));
        NavData data = WorldNavMesh.getDataForAgent(WorldController.loadedWorld.getNavMeshSettings().agentList.get(0));
        // The limit flag is set and the one tile built so far is kept, not thrown away.
        assertTrue(data.isLimitReached());
        assertEquals(1, data.getNavMesh().getTileCount());
        // (109, 0, 1) lies further along the x arm, outside that tile, so no path reaches it.
        assertNull(path("Small", new Vector3(100.5f, 0, 0.5f), new Vector3(109, 0, 1)));
    }
}
