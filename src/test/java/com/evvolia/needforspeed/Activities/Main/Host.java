/*
 * Starts MainActivity under Robolectric, with an optional world path in its intent, and then acts
 * as its GL thread on the calling thread. start calls the renderer's surface callbacks once, and
 * frames draws as many frames as asked. start must come first, since frames uses the renderer of
 * the activity it returns.
 */
package com.evvolia.needforspeed.Activities.Main;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the GL thread that Robolectric lacks: starts MainActivity and calls its renderer's callbacks.
 */
public class Host {

    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;

    /**
     * Starts the activity on the given world file (null for an empty world) and creates its surface.
     */
    public static MainActivity start(String world) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (world != null)
            intent.putExtra(MainActivity.EXTRA_WORLD, world);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The surface is created before it is sized, the order GLSurfaceView uses; GL and config
        // arguments are null.
        activity.getRenderer().onSurfaceCreated(null, null);
        activity.getRenderer().onSurfaceChanged(null, WIDTH, HEIGHT);
        return activity;
    }

    public static void frames(MainActivity activity, int count) {
        for (int i = 0; i < count; i++)
            activity.getRenderer().onDrawFrame(null);
    }
}
