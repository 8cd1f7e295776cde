/*
 * One static Activity reference shared by the whole app. Every getter and the UI-thread call read
 * it, so setActivity must run before any of them.
 */
package com.evvolia.needforspeed.Activities.Main;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;

/**
 * Static facade over the running activity. It cannot be the activity itself: its static
 * getAssets() and runOnUiThread() would clash with Activity's instance methods. MainActivity fills
 * it in onCreate.
 */
public class Main {

    /**
     * getActivity and getContext return null until it is set.
     */
    private static Activity activity;

    public static void setActivity(Activity activity) {
        Main.activity = activity;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Context getContext() {
        return activity;
    }

    public static AssetManager getAssets() {
        // Asks the stored activity for its assets on each call.
        return activity.getAssets();
    }

    public static void runOnUiThread(Runnable runnable) {
        // Runs at once if already on the UI thread and is posted otherwise, as
        // Activity.runOnUiThread does.
        activity.runOnUiThread(runnable);
    }
}
