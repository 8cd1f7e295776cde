/*
 * A JUnit entry that is run for its output and asserts nothing. It reads the frame count and an
 * optional world path from system properties, starts the activity through Host, draws that many
 * frames and prints the counts. ShadowLog.stream is pointed at stdout first, so lines logged while
 * the activity starts are printed as well.
 */
package com.evvolia.needforspeed.Activities.Main;

import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Engine.World.World;
import com.evvolia.needforspeed.Engines.Engine.World.WorldController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

/**
 * The start command's driver (not a test): mvn test -Dtest=Start -Dframes=60 [-Dworld=path/to/world].
 * It runs MainActivity under Robolectric for the given frames and prints the log, then the frames run
 * and the loaded world's object count and counters. The world file's folder is the project folder.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        // A value that is not a number throws NumberFormatException and ends the run before the
        // activity starts.
        int frames = Integer.parseInt(System.getProperty("frames", "60").trim());
        String world = System.getProperty("world", "").trim();
        // Given by its absolute path, the world file's folder becomes the project folder.
        MainActivity activity = Host.start(world.isEmpty() ? null : new File(world).getAbsolutePath());
        Host.frames(activity, frames);

        World loaded = WorldController.loadedWorld;
        // The object count is found here by walking the object tree; ObjCount, componentCount and
        // drawCalls are printed as the world keeps them.
        System.out.println("frames run: " + frames
                + ", world objects: " + (loaded == null ? 0 : count(loaded.getObjects()))
                + (loaded == null ? "" : ", ObjCount: " + loaded.ObjCount + ", componentCount: " + loaded.componentCount
                + ", drawCalls: " + loaded.drawCalls));
    }

    private static int count(List<GameObject> objects) {
        // Each object counts itself plus all of its descendants, e.g. one root with two children,
        // one of which has a child, gives 4.
        int n = 0;
        for (GameObject o : objects)
            n += 1 + count(o.getChildren());
        return n;
    }
}
