/*
 * Static, process-wide controller. Callers queue work through load or loadEmpty, and all work on
 * objects runs later as an engine task posted with Engine.postOnEngine. runLoad parses the file
 * into a fresh World, prepareLoad tears down the old one, and loadComponents walks every component
 * twice with eachComponent: once to count steps, once to load. finish then publishes the result.
 * loadedWorld, loaded and loadProgress are volatile state read from other threads, and
 * LoadSchedule.isRunning lets a caller follow one request.
 */
package com.evvolia.needforspeed.Engines.Engine.World;

import com.evvolia.needforspeed.Core.Components.ClassExporter;
import com.evvolia.needforspeed.Core.Components.Console.Console;
import com.evvolia.needforspeed.Engines.Engine.Engine;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/**
 * Holds the loaded world and changes it. A load runs on the engine thread between frames:
 * read and parse the file (a failure keeps the old world), WorldLoadReferenceHandler.beforeDestroy,
 * destroy the old objects, afterReload, load each component (loadAsync; inline for Sync, on a
 * loader thread with progress for Async), then put the new world in place, call every
 * WorldListener.onWorldChange and WorldLoadReferenceHandler.clear. isLoaded() is false meanwhile.
 */
public class WorldController {

    /**
     * In this class only finish writes it, on the engine thread. Volatile so other threads see the
     * new world at once; it is null until the first load or loadEmpty finishes.
     */
    public static volatile World loadedWorld;

    /**
     * False from prepareLoad until finish; while it is true getLoadProgress reports 1.
     */
    private static volatile boolean loaded = false;
    /**
     * Written by the loader thread in Async mode and read from others, hence volatile.
     */
    private static volatile float loadProgress = 0;
    /**
     * Copy-on-write, so a listener can be added from any thread while finish iterates the list.
     */
    private static final List<WorldListener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(WorldListener listener) {
        listeners.add(listener);
    }

    /**
     * True when a world is in place and no load is running.
     */
    public static boolean isLoaded() {
        return loaded;
    }

    /**
     * Progress of the running load, 0 to 1 (1 when none runs).
     */
    public static float getLoadProgress() {
        // Example: with 3 of 4 steps done the load reports 0.75; once finish has run, 1.
        return loaded ? 1 : loadProgress;
    }

    /**
     * Queues the load of schedule.file (a world file, see World; path as ClassExporter.loadJson).
     */
    public static void load(final LoadSchedule schedule) {
        // Set before posting, so the caller sees the schedule as running from this call on. Either
        // runLoad's failure paths or finish clear it.
        schedule.isRunning = true;
        Engine.postOnEngine(new JAVARuntime.Runnable() {
            @Override
            public void run() {
                runLoad(schedule);
            }
        });
    }

    /**
     * Queues a change to a new, empty world.
     */
    public static void loadEmpty() {
        Engine.postOnEngine(new JAVARuntime.Runnable() {
            @Override
            public void run() {
                // Nothing here can fail, so the old world is torn down and the empty one is put in
                // place within one engine task; listeners still get onWorldChange.
                prepareLoad(loadedWorld);
                finish(new World(), null);
            }
        });
    }

    /**
     * The first object of the loaded world with the name, depth first; null when there is none.
     */
    public static GameObject findObject(String name) {
        // Read once into a local, so a load that swaps loadedWorld mid-search cannot mix two
        // worlds.
        World world = loadedWorld;
        if (world == null || name == null)
            return null;
        return findObject(world.getObjects(), name);
    }

    /**
     * Pre-order search: an object is tested before its children, and each subtree before the next
     * sibling. Roots A and C with A's child B: if B and C share the name, B is returned.
     */
    private static GameObject findObject(List<GameObject> objects, String name) {
        for (int i = 0; i < objects.size(); i++) {
            GameObject o = objects.get(i);
            if (name.equals(o.getName()))
                return o;
            GameObject found = findObject(o.getChildren(), name);
            if (found != null)
                return found;
        }
        return null;
    }

    private static void runLoad(final LoadSchedule schedule) {
        final World world;
        try {
            // Any exception from reading or parsing ends up in the catch below. prepareLoad has
            // not run yet, so the old world and the flags are untouched.
            world = ClassExporter.getBuilder().fromJson(ClassExporter.loadJson(schedule.file), World.class);
        } catch (Exception e) {
            Console.logError("Failed to read the world " + schedule.file + ": " + e);
            schedule.isRunning = false;
            return;
        }
        // A null result is treated like a read failure, again before anything is destroyed.
        if (world == null) {
            Console.logError("World file not found or empty: " + schedule.file);
            schedule.isRunning = false;
            return;
        }
        // From here on the old world's objects are destroyed, and a later failure cannot bring
        // them back.
        prepareLoad(loadedWorld);
        // Each component's object is set before loadAsync reads it.
        eachComponent(world.getObjects(), (o, component) -> component.gameObject = o);
        // The loader thread runs only loadComponents, and finish is posted back so upgrade and the
        // listeners run on the engine thread. Meanwhile isLoaded stays false and loadedWorld still
        // points at the old World, now emptied.
        if (schedule.mode == LoadMode.Async) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadComponents(world);
                    Engine.postOnEngine(new JAVARuntime.Runnable() {
                        @Override
                        public void run() {
                            finish(world, schedule);
                        }
                    });
                }
            }, "World loader").start();
        } else {
            // Sync mode: the whole load runs inside the one engine task.
            loadComponents(world);
            finish(world, schedule);
        }
    }

    /**
     * Destroys the old world's objects between the reference hooks.
     */
    private static void prepareLoad(World old) {
        // Cleared first, so isLoaded and getLoadProgress report a load from the moment teardown
        // starts.
        loaded = false;
        loadProgress = 0;
        WorldLoadReferenceHandler.beforeDestroy();
        // Called between the two reference hooks, like the old objects, so listeners see one
        // destroy phase.
        WorldInstantiate.turnGarbage();
        if (old != null) {
            List<GameObject> objects = old.getObjects();
            for (int i = 0; i < objects.size(); i++)
                objects.get(i).turnGarbage();
            // Emptied so the old World holds no destroyed objects while loadedWorld still refers
            // to it.
            objects.clear();
        }
        WorldLoadReferenceHandler.afterReload();
    }

    /**
     * Puts the world in place (its objects linked and their components attached).
     */
    private static void finish(World world, LoadSchedule schedule) {
        // Each root is reset to no parent and made its own masterParent, whatever the parse left
        // in those fields, and then upgrade is called on it.
        List<GameObject> objects = world.getObjects();
        for (int i = 0; i < objects.size(); i++) {
            GameObject o = objects.get(i);
            o.parent = null;
            o.masterParent = o;
            o.upgrade();
        }
        // The world is written before loaded turns true, so a thread that reads isLoaded() as true
        // also sees the new loadedWorld, by volatile ordering.
        loadedWorld = world;
        loadProgress = 1;
        loaded = true;
        if (schedule != null)
            schedule.isRunning = false;
        // Listeners run after the flags are set, so they can use isLoaded and findObject on the
        // new world.
        for (WorldListener listener : listeners)
            listener.onWorldChange();
        // Called last, so caches kept across the change are released only after every listener has
        // seen the new world.
        WorldLoadReferenceHandler.clear();
    }

    /**
     * Hands each component of the trees, with its object, to visit.
     */
    private static void eachComponent(List<GameObject> objects, BiConsumer<GameObject, Component> visit) {
        for (int i = 0; i < objects.size(); i++) {
            GameObject o = objects.get(i);
            // The count is read once before the loop. An object's own components are all visited
            // before its children.
            int c = o.componentCountUnsafe();
            for (int j = 0; j < c; j++)
                visit.accept(o, o.componentAtUnsafe(j));
            eachComponent(o.getChildren(), visit);
        }
    }

    /**
     * Runs every component's loadAsync, with the progress over all counted steps.
     */
    private static void loadComponents(World world) {
        // An array cell lets the lambda add to it. This first pass sums countAsync over all
        // components: components reporting 2, 0 and 1 give a total of 3.
        final int[] counted = {0};
        eachComponent(world.getObjects(), (o, component) -> counted[0] += component.countAsync());
        final int total = counted[0];
        // One listener serves every component, so finished counts notifyFinish calls across all of
        // them and the progress covers the whole world.
        AWLL listener = new AWLL() {
            private int finished = 0;

            @Override
            public void setStepProgress(float percentOfLoad) {
                // Finished steps plus the current step's clamped fraction: finished 1,
                // percentOfLoad 0.5 and total 4 give 0.375. With total 0 nothing is written, and
                // progress stays 0 until finish sets 1.
                if (total > 0)
                    loadProgress = Math.min(1, (finished + Math.max(0, Math.min(1, percentOfLoad))) / total);
            }

            @Override
            public void setMessage(String message) {
                // The game shows no load messages.
            }

            @Override
            public void notifyFinish() {
                // Extra notifyFinish calls can push finished past total; the min keeps progress at
                // 1.
                finished++;
                if (total > 0)
                    loadProgress = Math.min(1, finished / (float) total);
            }
        };
        // Second pass, in the same depth-first order as the count, with components loading one
        // after another on the current thread.
        eachComponent(world.getObjects(), (o, component) -> {
            try {
                component.loadAsync(listener);
            } catch (Exception e) {
                // A failing component is logged and skipped; the rest still load and the world
                // still finishes.
                Console.log(e);
            }
        });
    }
}
