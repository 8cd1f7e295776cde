package com.evvolia.needforspeed.Activities.Editor.Panels.Profiler;

/**
 * One timed section of the profiler.
 */
public class Profile {
}
