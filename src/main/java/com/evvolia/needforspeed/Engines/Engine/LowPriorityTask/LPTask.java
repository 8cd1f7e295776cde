/*
 * Declares the single callback, lpExecute, that LPTaskController.update calls on each registered
 * task.
 */
package com.evvolia.needforspeed.Engines.Engine.LowPriorityTask;

/**
 * Work registered with LPTaskController.addTask, run once per frame on the engine thread.
 */
public interface LPTask {
    void lpExecute();
}
