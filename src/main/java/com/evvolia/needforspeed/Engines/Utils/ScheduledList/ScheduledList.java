/*
 * Buffers adds and removes from any thread under the adds list's lock and applies them in update.
 * Because size and get take no lock, they must run on the thread that calls update.
 */
package com.evvolia.needforspeed.Engines.Utils.ScheduledList;

import java.util.ArrayList;
import java.util.List;

/**
 * A list read by index from the render loop. add and remove may be called from any thread; they
 * are applied by update, on the thread that reads the list.
 */
public class ScheduledList<T> {
    private final List<T> list = new ArrayList<>();
    private final List<T> adds = new ArrayList<>();
    private final List<T> removes = new ArrayList<>();

    public int size() {
        return list.size();
    }

    public T get(int index) {
        return list.get(index);
    }

    public void add(T item) {
        synchronized (adds) {
            adds.add(item);
        }
    }

    public void remove(T item) {
        synchronized (adds) {
            removes.add(item);
        }
    }

    /**
     * Applies the adds, then the removes, scheduled since the last update.
     */
    public void update() {
        synchronized (adds) {
            list.addAll(adds);
            // Adds go in before removes, so an item added and removed in the same period never
            // shows; removeAll drops every equal copy.
            list.removeAll(removes);
            adds.clear();
            removes.clear();
        }
    }
}
