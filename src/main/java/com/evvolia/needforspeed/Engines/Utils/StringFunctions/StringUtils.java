/*
 * Static helpers for random ids and slash-separated paths; the name and folder helpers accept both
 * '/' and '\', so they also work on paths fixPath has not touched.
 */
package com.evvolia.needforspeed.Engines.Utils.StringFunctions;

import java.util.UUID;

/**
 * String and path helpers. Paths use '/' as separator.
 */
public class StringUtils {

    /**
     * A new random UUID as text (36 characters).
     */
    public static String randomUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Trims the path, turns '\' into '/' and merges repeated separators: " a\\b//c " gives "a/b/c".
     * A blank path gives "".
     */
    public static String fixPath(String path) {
        // A null path throws NullPointerException at trim.
        return path.trim().replace('\\', '/').replaceAll("/{2,}", "/");
    }

    /**
     * The part after the last separator: "Files/Materials/Red.material" gives "Red.material".
     */
    public static String getFileName(String path) {
        if (path == null) return null;
        // With no separator, lastSeparator gives -1 and the whole path comes back; a trailing
        // separator gives "".
        return path.substring(lastSeparator(path) + 1);
    }

    /**
     * The part before the last separator: "Files/Models/Car.vertex" gives "Files/Models"; a bare
     * name gives "".
     */
    public static String getFileFolder(String path) {
        int i = lastSeparator(path);
        return i < 0 ? "" : path.substring(0, i);
    }

    private static int lastSeparator(String path) {
        // The later of the two separators wins; -1 when neither occurs.
        return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    }
}
