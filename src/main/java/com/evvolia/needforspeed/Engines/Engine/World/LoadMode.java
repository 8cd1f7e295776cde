package com.evvolia.needforspeed.Engines.Engine.World;

/**
 * Carried by LoadSchedule.mode to choose immediate or scheduled loading.
 */
public enum LoadMode {
  /**
   * The load will ignore the interpolation and run right away.
   * If no progress was found, the window will be freeze.
   *
   * Don't use sync-load without a timer, it's recommend to use a task to load.
   */
  Sync,

  /**
   * The right way to load. The load will be scheduled in the list of load,
   * returning the reference to the load progress in the return of the load method.
   */
  Async
}
