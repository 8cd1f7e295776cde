package com.evvolia.needforspeed.Engines.Utils.ScheduledList;

import java.util.ArrayList;
import java.util.List;

/**
 * A list read by index from the render loop; nothing in the tree adds to it yet.
 */
public class ScheduledList<T> {
    private final List<T> list = new ArrayList<>();

    public int size() {
        return list.size();
    }

    public T get(int index) {
        return list.get(index);
    }
}
