/*
 * Holds the project folder path in a static field and hands out either the path that was set or a
 * fallback under the app's files folder.
 */
package com.evvolia.needforspeed.Core.Components.ProjectController;

import android.content.Context;

import java.io.File;

/**
 * The project folder: the root of the game's files (worlds, prefabs, meshes, materials, settings).
 * The activity may set it; by default it is the "Project" folder in the app's files folder.
 */
public class ProjectController {

    private static volatile String loadedProjectLocation;

    public static void setLoadedProjectLocation(String location) {
        loadedProjectLocation = location;
    }

    /**
     * The project folder's path, without a trailing separator.
     */
    public static String getLoadedProjectLocation(Context context) {
        // The volatile field is read once into a local, so a concurrent set cannot change the
        // value between the null check and the return.
        String location = loadedProjectLocation;
        if (location != null)
            return location;
        // The folder is not created or checked here. Callers get the path even if nothing exists
        // at it.
        return new File(context.getFilesDir(), "Project").getPath();
    }
}
