package com.evvolia.needforspeed.Activities.Main;

import com.evvolia.needforspeed.Engines.Engine.World.World;
import com.evvolia.needforspeed.Engines.Engine.World.WorldController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Test helpers beside Host: frames until posted work has landed, and files written into a fresh folder.
 */
public class Frames {

    /**
     * Host.start, then frames until the world it asked for (null: an empty one) is in place.
     */
    public static MainActivity start(String world) {
        World before = WorldController.loadedWorld;
        MainActivity activity = Host.start(world);
        until(activity, () -> WorldController.loadedWorld != before && WorldController.isLoaded());
        return activity;
    }

    /**
     * Runs frames until the condition holds; work posted to the engine passes through another thread first.
     */
    public static void until(MainActivity activity, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not reached", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            Host.frames(activity, 1);
        }
    }

    /**
     * Writes text to name (folders made) in a new temporary folder; returns the file.
     */
    public static File write(String name, String text) {
        try {
            File file = new File(Files.createTempDirectory("t").toFile(), name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            return file;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
