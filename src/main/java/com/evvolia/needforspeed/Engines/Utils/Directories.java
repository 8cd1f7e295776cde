/*
 * Resolves the app's private files folder through the Android Context that Main.getContext
 * returns, anew on each call.
 */
package com.evvolia.needforspeed.Engines.Utils;

import com.evvolia.needforspeed.Activities.Main.Main;

import java.io.File;

/**
 * Well-known folders of the app.
 */
public class Directories {

    /**
     * The app's private files folder (the player's save data lives here).
     */
    public static File internal() {
        return Main.getContext().getFilesDir();
    }
}
