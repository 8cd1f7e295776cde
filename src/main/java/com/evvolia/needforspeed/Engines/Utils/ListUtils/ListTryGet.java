/*
 * Bounds-checks the index against the list before get, so negative or too-large indices give null,
 * the same as a stored null element.
 */
package com.evvolia.needforspeed.Engines.Utils.ListUtils;

import java.util.List;

/**
 * Index lookups that give null instead of throwing.
 */
public class ListTryGet {

    /**
     * The element at index, or null when the index is outside the list.
     */
    public static <T> T tryGet(int index, List<T> list) {
        if (index < 0 || index >= list.size()) return null;
        return list.get(index);
    }
}
