/*
 * Keeps a single process-wide play state in a static field. play, pause, stop and quit set it, and
 * isRunningExcludePaused reports true only while running, so a paused game and a stopped game both
 * read as false.
 */
package com.evvolia.needforspeed.Core.Components.GameController;

import android.app.Activity;

import com.evvolia.needforspeed.Activities.Main.Main;

/**
 * Play state of the game: running, paused or stopped. The game starts running; scripts pause,
 * resume, stop and quit it.
 */
public class GameController {

    private enum State {
        Running,
        Paused,
        Stopped
    }

    /**
     * volatile, so a state written on one thread is seen by another thread without a lock.
     */
    private static volatile State state = State.Running;

    public static void play() {
        state = State.Running;
    }

    public static void pause() {
        state = State.Paused;
    }

    public static void stop() {
        state = State.Stopped;
    }

    public static boolean isRunningExcludePaused() {
        return state == State.Running;
    }

    /**
     * Stops the game and finishes the activity on the UI thread.
     */
    public static void quit() {
        stop();
        // With no activity, quit only stops the game; finish is posted to the UI thread because an
        // activity must be finished there.
        final Activity activity = Main.getActivity();
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
    }
}
