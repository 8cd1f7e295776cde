/*
 * Keeps one process-wide task list, guarded by its own lock, and runs a copy of it on each update.
 */
package com.evvolia.needforspeed.Engines.Engine.LowPriorityTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs every registered LPTask from update(), called by the engine once per frame. Tasks stay
 * registered for the life of the process, across lost GL contexts.
 */
public class LPTaskController {
    private static final List<LPTask> tasks = new ArrayList<>();

    /**
     * Registers the task; may be called from any thread.
     */
    public static void addTask(LPTask task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /**
     * Runs each task once, in registration order.
     */
    public static void update() {
        LPTask[] snapshot;
        synchronized (tasks) {
            // The copy lets a task register new tasks while it runs, without the lock held; those
            // run from the next update on. An exception from a task ends this update's loop.
            snapshot = tasks.toArray(new LPTask[0]);
        }
        for (LPTask task : snapshot) task.lpExecute();
    }

    /**
     * Tasks hold no GL objects, so the list is kept as it is.
     */
    public static void lostContext() {
    }
}
