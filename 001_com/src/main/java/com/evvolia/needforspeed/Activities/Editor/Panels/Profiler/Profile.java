package com.evvolia.needforspeed.Activities.Editor.Panels.Profiler;

/**
 * One timed section of the profiler: its name and when it started.
 */
public class Profile {

    public final String name;
    public final long startNanos;

    public Profile(String name) {
        this.name = name;
        this.startNanos = System.nanoTime();
    }
}
