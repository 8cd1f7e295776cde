/*
 * Drives WorldController through whole loads: a hand-written world read at start, a sync load, an
 * async load held part way, failed loads and an unknown component. A static block registers one
 * WorldLoadReferenceHandler listener and one world-change listener. Both append to the shared
 * Probe.calls list, so their order can be checked against the Probe component's own entries. Each
 * test starts a Game, schedules a LoadSchedule and polls with Game.until until the named object
 * can be found.
 */
package com.evvolia.needforspeed.Engines.Engine.World;

import com.evvolia.needforspeed.Activities.Main.Game;
import com.evvolia.needforspeed.Engines.Engine.Engine;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Probe;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Engine.World.Settings.LigthSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WorldControllerTest {

    static {
        // The listeners are added once, when the class is initialised; clearing first drops
        // whatever Probe.calls already held.
        Probe.calls.clear();
        WorldLoadReferenceHandler.addListener(new WorldLoadReferenceHandler.Listener() {
            public void beforeDestroy() {
                Probe.calls.add("beforeDestroy");
            }

            public void afterReload() {
                Probe.calls.add("afterReload");
            }

            public void clear() {
                Probe.calls.add("clear");
            }
        });
        WorldController.addListener(() -> Probe.calls.add("onWorldChange"));
    }

    private static String world(String root) {
        return Game.write(Game.world(root));
    }

    /**
     * Schedules a load and waits until expectedObject can be found, so the caller's checks run
     * against the new world.
     */
    private static void load(Game game, String path, LoadMode mode, String expectedObject) {
        WorldController.load(new LoadSchedule(path, mode));
        game.until(() -> WorldController.findObject(expectedObject) != null);
    }

    @Test
    public void theStartLoadsAHandWrittenWorld() throws Exception {
        String path = Game.write("""
                {"ligthSettings": {"fogStart": 80, "fogEnd": 30, "gamma": 0},
                 "objects": [
                  {"name": "Track", "transform": {"position": {"x": 10}},
                   "children": [
                    {"name": "Start line", "transform": {"position": {"z": 5}}, "components": [{"serializedName": "Probe", "speed": 7}]},
                    {"name": "Checkpoint", "enabled": false, "children": [{"name": "Marker"}]}]},
                  {"name": "Sun"}]}""");
        Game.open(path).frames(2);

        World world = WorldController.loadedWorld;
        assertTrue(WorldController.isLoaded());
        assertEquals(2, world.getObjects().size());
        // Five objects counted over all levels (Track, Start line, Checkpoint, Marker, Sun)
        // against two roots.
        assertEquals(5, world.ObjCount);
        GameObject track = WorldController.findObject("Track"), marker = WorldController.findObject("Marker");
        GameObject checkpoint = WorldController.findObject("Checkpoint"), start = WorldController.findObject("Start line");
        assertSame(checkpoint, marker.parent);
        assertSame(track, marker.masterParent);
        assertSame(track, start.parent);
        assertFalse(checkpoint.isEnabled());
        // A disabled parent leaves its child's own enabled flag true.
        assertTrue(marker.isEnabled());
        // Start line's global position adds Track's x of 10 to its own z of 5.
        assertEquals(10, start.transform.getGlobalPosition().x, 1e-5);
        assertEquals(5, start.transform.getGlobalPosition().z, 1e-5);
        // The component was written as Probe; the lowercase name still finds it.
        assertEquals(7, ((Probe) start.findComponent("probe")).speed);
        assertNull(WorldController.findObject("Nothing"));
        LigthSettings light = world.getLigthSettings();
        // The file gives fogStart 80 and fogEnd 30, yet the end is expected back as 80, and a
        // gamma of 0 as 0.01.
        assertEquals(80, light.getFogEnd(), 0);
        assertEquals(0.01f, light.getGamma(), 0);
    }

    @Test
    public void aSyncLoadRunsTheHooksInOrder() throws Exception {
        Game game = Game.start();
        String path = world("{\"name\": \"Sync\", \"components\": [{\"serializedName\": \"Probe\", \"speed\": 3}]}");
        Probe.calls.clear();
        load(game, path, LoadMode.Sync, "Sync");
        // Only the first six entries are compared; anything appended after them is not checked.
        List<String> hooks = new ArrayList<>(Probe.calls.subList(0, 6));
        assertEquals(Arrays.asList("onDeserialized 3", "beforeDestroy", "afterReload", "loadAsync Sync", "onWorldChange", "clear"), hooks);
        // A sync load runs on the calling thread and ends with progress at 1.
        assertSame(Thread.currentThread(), Probe.loadThread);
        assertEquals(1, WorldController.getLoadProgress(), 0);
    }

    @Test
    public void anAsyncLoadReportsProgressOffTheEngineThread() throws Exception {
        Game game = Game.start();
        String path = world("{\"name\": \"Async\", \"components\": [{\"serializedName\": \"Probe\"}]}");
        // The latch holds the Probe's loading, so the load stops at progress 0.25 until the latch
        // is counted down.
        Probe.gate = new CountDownLatch(1);
        try {
            WorldController.load(new LoadSchedule(path, LoadMode.Async));
            game.until(() -> WorldController.getLoadProgress() == 0.25f);
            // Frames still run while the load is held, and the new world is neither loaded nor
            // searchable.
            game.frames(2);
            assertFalse(WorldController.isLoaded());
            assertNull(WorldController.findObject("Async"));
        } finally {
            // Released in finally so that a failed check does not leave the loader blocked for
            // later tests.
            Probe.gate.countDown();
            Probe.gate = null;
        }
        game.until(() -> WorldController.findObject("Async") != null);
        assertTrue(WorldController.isLoaded());
        assertEquals(1, WorldController.getLoadProgress(), 0);
        assertNotSame(Thread.currentThread(), Probe.loadThread);
        // The frame counter reads under 3 once the new world is in, although at least two frames
        // ran while the load was held.
        assertTrue(Engine.frameCount < 3);
    }

    @Test
    public void aMissingOrBadFileKeepsTheRunningWorld() throws Exception {
        Game game = Game.start();
        load(game, world("{\"name\": \"Kept\"}"), LoadMode.Sync, "Kept");
        World kept = WorldController.loadedWorld;
        ShadowLog.clear();
        // A path that does not exist, loaded sync, then a truncated JSON file loaded async; each
        // is expected to write one console log line.
        WorldController.load(new LoadSchedule("no/such/world.json", LoadMode.Sync));
        WorldController.load(new LoadSchedule(Game.write("{'objects': ["), LoadMode.Async));
        game.until(() -> ShadowLog.getLogsForTag("CONSOLE Log").size() >= 2);
        // Neither failure replaces or unloads the world already running.
        assertSame(kept, WorldController.loadedWorld);
        assertTrue(WorldController.isLoaded());
        assertTrue(ShadowLog.getLogsForTag("CONSOLE Log").get(0).msg.contains("no/such/world.json"));
    }

    @Test
    public void anUnknownComponentIsDroppedAndItsObjectKept() throws Exception {
        load(Game.start(), world("{\"name\": \"Odd\", \"components\": [{\"serializedName\": \"Nope\"}, {\"serializedName\": \"IgnoreSave\"}]}"),
                LoadMode.Sync, "Odd");
        GameObject odd = WorldController.findObject("Odd");
        // The unknown Nope entry is dropped and the object keeps only IgnoreSave.
        assertEquals(1, odd.componentCountUnsafe());
        assertEquals("IgnoreSave", odd.componentAtUnsafe(0).getSerializedName());
    }
}
