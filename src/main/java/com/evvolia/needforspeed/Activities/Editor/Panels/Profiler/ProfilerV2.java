/*
 * Every method is empty or returns a constant, so profiling calls do no work here.
 */
package com.evvolia.needforspeed.Activities.Editor.Panels.Profiler;

/**
 * The editor's frame profiler. The game has no profiler panel, so it is never active: callers skip
 * pushProfile behind isActive(), and pop and pushPopProfile accept anything, null included.
 */
public class ProfilerV2 {

    public static boolean isActive() {
        // Constant false, so pushProfile calls guarded by it never run.
        return false;
    }

    public static Profile pushProfile(String name) {
        // Still returns a fresh, empty Profile when called without the guard, so a caller that
        // keeps the result never gets null from here.
        return new Profile();
    }

    /**
     * Closes a section opened by pushProfile; null (a section never opened) is ignored.
     */
    public static void pop(Profile profile) {
    }

    /**
     * Records an empty section while active.
     */
    public static void pushPopProfile(String name) {
    }
}
