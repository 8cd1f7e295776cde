/*
 * Static registry of Listener objects, called in the order they were added. The three triggers are
 * package-private, so only code in this package can fire them; WorldController does so during a
 * load.
 */
package com.evvolia.needforspeed.Engines.Engine.World;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells caches about a world change, so what the old world loaded can be kept for the new one:
 * beforeDestroy before the old world is destroyed, afterReload once it is gone and before the new
 * one loads, clear when the new one is in place.
 */
public class WorldLoadReferenceHandler {

    public interface Listener {
        void beforeDestroy();

        void afterReload();

        void clear();
    }

    /**
     * Copy-on-write, so a listener added while a trigger runs does not break the loop; that loop
     * finishes over the listeners it started with.
     */
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    static void beforeDestroy() {
        for (Listener listener : listeners)
            listener.beforeDestroy();
    }

    static void afterReload() {
        for (Listener listener : listeners)
            listener.afterReload();
    }

    static void clear() {
        for (Listener listener : listeners)
            listener.clear();
    }
}
