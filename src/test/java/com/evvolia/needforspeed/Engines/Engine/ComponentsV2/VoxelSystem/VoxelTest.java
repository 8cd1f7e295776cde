/*
 * Checks the voxel system. A VoxelChunkSpawner creates chunks around its object, and each chunk
 * holds blocks from DefaultTerrainGenerator. ChunkController reads any global block; it gives -1
 * where no chunk holds the position and 0 for air. Chunk meshes show only faces that border air or
 * no chunk, and they are rebuilt, along with their neighbours' meshes, when ChunkUtils changes a
 * block. VoxelLaser hits those faces. Chunks are built and meshed over later frames, so the tests
 * wait with g.until before each check. They count faces from the triangle buffer at six indices
 * per face.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem;

import com.evvolia.needforspeed.Activities.Main.Game;
import com.evvolia.needforspeed.Activities.Main.ProjectFiles;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.Controller.ChunkController;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.DataSystem.ChunkUtils;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.TerrainSystem.DefaultTerrainGenerator;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.TerrainSystem.VoxelLaser;
import com.evvolia.needforspeed.Engines.Engine.Laser.LaserHit;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector3;
import com.evvolia.needforspeed.Engines.Engine.World.WorldController;
import com.evvolia.needforspeed.Engines.Graphics.OGL.RecordingOGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

import static com.evvolia.needforspeed.Activities.Main.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VoxelTest {

    /** A camera at (4, 60, 4) spawning chunks 8 wide within the range. */
    private static String spawner(int range) {
        // Chunks are 8 wide, so the camera at x 4, z 4 stands in the chunk whose corner is at 0,
        // 0. Range 1 gives the 3 x 3 chunks around it.
        return obj("Camera", pos(4, 60, 4), comps(comp("VoxelChunkSpawner", "'range':" + range + ",'chunkWidth':8")));
    }

    /** The ready chunks of the loaded world's objects. */
    private static List<VoxelChunk> chunks() {
        List<VoxelChunk> chunks = new ArrayList<>();
        // There is no world during loading, so the list is empty rather than failing.
        if (WorldController.loadedWorld == null) return chunks;
        for (GameObject o : WorldController.loadedWorld.getObjects()) {
            Component c = o.findComponent(Component.Type.VoxelChunk);
            // Only ready chunks are counted, so a chunk still being generated never reaches an
            // assertion.
            if (c != null && ((VoxelChunk) c).isReady()) chunks.add((VoxelChunk) c);
        }
        return chunks;
    }

    private static VoxelChunk chunkAt(int x, int z) {
        for (VoxelChunk c : chunks())
            if (c.getPositionX() == x && c.getPositionZ() == z) return c;
        return null;
    }

    /** Faces a chunk must show: one per side of a solid block that touches air or no chunk. */
    private static int expectedFaces(VoxelChunk chunk) {
        int faces = 0;
        int[][] sides = {{-1, 0, 0}, {1, 0, 0}, {0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}};
        // Loops in global coordinates, since getBlock and ChunkController both take global
        // positions.
        for (int x = chunk.getPositionX(); x < chunk.getPositionX() + chunk.width; x++)
            for (int z = chunk.getPositionZ(); z < chunk.getPositionZ() + chunk.width; z++)
                for (int y = 0; y < chunk.height; y++)
                    if (chunk.getBlock(x, y, z) > 0)
                        for (int[] s : sides)
                            if (ChunkController.getBlock(x + s[0], y + s[1], z + s[2]) <= 0) faces++;
        return faces;
    }

    private static int faces(VoxelChunk chunk) {
        // Each square face is two triangles, or six indices.
        return chunk.activeVertex.getTriangles().capacity() / 6;
    }

    private static int ground(int x, int z) {
        return DefaultTerrainGenerator.getGroundHeight(x, z);
    }

    @Test
    public void spawnedChunksHoldTheTerrainAndPickAChangedBlock() throws Exception {
        Game g = Game.start(spawner(1));
        // Waiting for activeVertex as well means every chunk has a mesh, not just its blocks.
        g.until(() -> chunks().size() == 9 && chunks().stream().allMatch(c -> c.activeVertex != null));

        // Nine chunks, 8 blocks wide, around the camera's chunk (0, 0).
        assertNotNull(chunkAt(-8, -8));
        assertNotNull(chunkAt(8, 8));
        for (int[] p : new int[][]{{-3, 5}, {0, 0}, {12, -7}})
            for (int y = 25; y < 50; y++)
                assertEquals(DefaultTerrainGenerator.getBlockType(p[0], y, p[1], ground(p[0], p[1])), ChunkController.getBlock(p[0], y, p[1]));
        // x 20 is past the range-1 chunks, which end at x 15, so the result is -1.
        assertEquals(-1, ChunkController.getBlock(20, 30, 0));
        // A point between x -1 and 0 lies in the block at x -1, where it differs from x 0.
        int[] yz = null;
        for (int z = 0; z < 8 && yz == null; z++)
            for (int y = 20; y < 50 && yz == null; y++)
                if (ChunkController.getBlock(-1, y, z) != ChunkController.getBlock(0, y, z)) yz = new int[]{y, z};
        // The vector lookup floors each axis, so -0.5 picks the block at x -1. Choosing y and z
        // where x -1 and x 0 differ makes a truncation toward 0 fail.
        assertEquals(ChunkController.getBlock(-1, yz[0], yz[1]), ChunkController.getBlock(new JAVARuntime.Vector3(-0.5f, yz[0] + 0.5f, yz[1] + 0.5f)));
        VoxelChunk chunk = chunkAt(0, 0), side = chunkAt(8, 0);
        assertEquals(expectedFaces(chunk), faces(chunk));

        // Take off the top block of an edge column whose neighbour across the edge is as high.
        int z = 0;
        while (ground(8, z) < ground(7, z)) z++;
        int top = ground(7, z), sideFaces = faces(side);
        // Block value 0 is air.
        ChunkUtils.replaceGlobalBlock(chunk, 7, top, z, 0);
        assertEquals(0, ChunkController.getBlock(7, top, z));
        // Remeshing happens later, so the test waits until the neighbour's face count changes.
        g.until(() -> faces(side) != sideFaces);
        // Removing the block exposes exactly one new face, on the neighbour's -x side.
        assertEquals(sideFaces + 1, faces(side));
        assertEquals(expectedFaces(chunk), faces(chunk));

        AtomicReference<LaserHit> hit = new AtomicReference<>();
        VoxelLaser.traceLaser(new Vector3(7.5f, 60, z + 0.5f), new Vector3(0, -1, 0), 100, hit::set);
        g.until(() -> hit.get() != null);
        // The downward ray from y 60 passes through the removed block. It stops on the top face of
        // the block below at y = top, which gives a distance of 60 - top.
        assertEquals(60 - top, hit.get().getDistance(), 1e-3);
        assertSame(chunk.gameObject, hit.get().getGameObject());
        // From inside the hole toward +x: the neighbour's new face on its -x side, at x 8.
        hit.set(null);
        VoxelLaser.traceLaser(new Vector3(7.5f, top + 0.5f, z + 0.5f), new Vector3(1, 0, 0), 100, hit::set);
        g.until(() -> hit.get() != null);
        // Starting from the hole's centre at x 7.5, the face at x 8 is 0.5 away.
        assertEquals(0.5f, hit.get().getDistance(), 1e-3);
        assertSame(side.gameObject, hit.get().getGameObject());
    }

    @Test
    public void duplicateChunkIsDroppedAndBlocksChangeInTheChunkHoldingThem() throws Exception {
        // Each chunk is 4 wide and 48 high. A and B both sit at the origin, and C is at x 4.
        String chunk = comps(comp("VoxelChunk", "'width':4,'height':48"));
        Game g = Game.start(obj("A", chunk), obj("B", chunk), obj("C", pos(4, 0, 0), chunk));
        // Two objects remain, so the duplicate chunk's object is removed from the world, not only
        // ignored.
        g.until(() -> WorldController.loadedWorld != null && WorldController.loadedWorld.getObjects().size() == 2
                && chunks().size() == 2);
        g.frames(3);
        VoxelChunk first = chunkAt(0, 0), second = chunkAt(4, 0);
        assertNotNull(first);
        assertEquals(DefaultTerrainGenerator.getBlockType(1, 30, 1, ground(1, 1)), ChunkController.getBlock(1, 30, 1));

        // A block outside the chunk handed in is changed in the chunk that holds it.
        int top = ground(5, 1), faces = faces(second);
        // Column 5, 1 lies in the chunk spanning x 4 to 7, even though the first chunk is passed
        // in.
        ChunkUtils.replaceGlobalBlock(first, 5, top, 1, 0);
        assertEquals(0, second.getBlock(5, top, 1));
        g.until(() -> faces(second) != faces);
        assertEquals(expectedFaces(second), faces(second));
        // Above the chunks' height no chunk holds the block: nothing changes.
        ChunkUtils.replaceGlobalBlock(first, 1, 48, 1, 2);
        // y 48 equals the chunks' height, so no chunk holds it, and writing type 2 leaves -1.
        assertEquals(-1, ChunkController.getBlock(1, 48, 1));
    }

    @Test
    public void spawnerFollowsItsObjectOnceAndChunksLeaveWithTheirWorld() throws Exception {
        // Range 0 spawns only the camera's own chunk.
        Game g = Game.start(spawner(0));
        g.until(() -> chunks().size() == 1);
        GameObject camera = WorldController.findObject("Camera");
        camera.transform.setPosition(new Vector3(12, 60, 4));
        // Moving to x 12 enters the chunk at x 8, and the chunk at the origin is still counted.
        g.until(() -> chunks().size() == 2);
        assertNotNull(chunkAt(8, 0));
        camera.transform.setPosition(new Vector3(4, 60, 4));
        g.frames(5);
        // Returning to the first chunk for five frames still leaves the camera plus two chunks, so
        // no duplicate of the origin chunk is made.
        assertEquals(3, WorldController.loadedWorld.getObjects().size());

        WorldController.loadEmpty();
        // After loadEmpty, blocks in both former chunks read -1, which means no chunk holds them.
        g.until(() -> ChunkController.getBlock(1, 30, 1) == -1 && ChunkController.getBlock(9, 30, 1) == -1);
    }

    @Test
    public void spawnedChunksAreDrawnWithTheSpawnersMaterialGrassAndRockInTheirOwnCells() throws Exception {
        ProjectFiles.write("Materials/voxels.material", "{'shaderName':'PBR/Standard'}");
        // Placed at z 20 so the chunk is in front of the view camera.
        Game g = Game.view("", "", obj("Voxels", pos(4, 0, 20), comps(comp("VoxelChunkSpawner",
                "'range':0,'chunkWidth':8,'materialFile':'Materials/voxels.material'"))));
        g.until(() -> chunks().size() == 1);
        VoxelChunk chunk = chunks().get(0);
        RecordingOGL gl = RecordingOGL.last;
        gl.drawnIndices.clear();
        g.frames(1);
        // The chunk's full index count appears in the frame's draws.
        assertTrue(gl.drawnIndices.contains(chunk.activeVertex.getTriangles().capacity()));

        // Top faces are grass (type 1), bottom faces at y 0 rock (type 2): the first and the
        // second of the texture's 4 cells across.
        FloatBuffer normals = chunk.activeVertex.getNormals().toFloatBuffer(), uvs = chunk.activeVertex.getUVs().toFloatBuffer();
        Set<Float> top = new TreeSet<>(), bottom = new TreeSet<>();
        for (int v = 0; v < uvs.capacity() / 2; v++) {
            float ny = normals.get(3 * v + 1);
            // Only faces with a y normal are kept, split into up for top faces and down for bottom
            // faces, collecting the u coordinate of each vertex.
            if (ny != 0) (ny > 0 ? top : bottom).add(uvs.get(2 * v));
        }
        assertEquals(new TreeSet<>(Arrays.asList(0f, 0.25f)), top);
        // Each cell is 1 / 4 = 0.25 wide, so u from 0 to 0.25 is the first cell and 0.25 to 0.5 is
        // the second.
        assertEquals(new TreeSet<>(Arrays.asList(0.25f, 0.5f)), bottom);
    }
}
