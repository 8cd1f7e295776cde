/*
 * Static script entry points that forward to the engine WorldController. Lookups wrap the engine
 * object for scripts. Both load calls only queue a LoadSchedule holding the file's path and a
 * mode, so nothing changes until the queued load runs.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Engine.World.LoadMode;
import com.evvolia.needforspeed.Engines.Engine.World.LoadSchedule;

/**
 * The loaded world for scripts: find objects by name and load other worlds. Loads are queued and
 * run between frames.
 */
public class WorldController {

    /**
     * The first object of that name in the loaded world, or null.
     */
    public static SpatialObject findObject(String name) {
        GameObject object = com.evvolia.needforspeed.Engines.Engine.World.WorldController.findObject(name);
        // A missing name maps to null instead of a wrapper around nothing.
        return object != null ? object.toJAVARuntime() : null;
    }

    /**
     * Loads the world at once when its turn comes.
     */
    public static void loadWorld(WorldFile file) {
        // file must be non-null; only its path is passed on.
        com.evvolia.needforspeed.Engines.Engine.World.WorldController.load(new LoadSchedule(file.getPath(), LoadMode.Sync));
    }

    /**
     * Loads the world step by step, with progress.
     */
    public static void loadWorldAsync(WorldFile file) {
        // Uses the same queue as loadWorld; only the mode differs.
        com.evvolia.needforspeed.Engines.Engine.World.WorldController.load(new LoadSchedule(file.getPath(), LoadMode.Async));
    }
}
