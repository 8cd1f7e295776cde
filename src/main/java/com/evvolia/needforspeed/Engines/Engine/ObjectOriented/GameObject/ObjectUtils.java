/*
 * Static helpers that check and queue the destruction of objects and that insert a child into a
 * parent's list.
 */
package com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject;

import com.evvolia.needforspeed.Engines.Engine.World.WorldInstantiate;

import java.util.List;

/**
 * Helpers over GameObjects.
 */
public class ObjectUtils {

    /**
     * True for an object that exists and was not destroyed.
     */
    public static boolean notGarbage(GameObject gameObject) {
        return gameObject != null && !gameObject.isGarbage();
    }

    /**
     * Queues the object's deletion from the world (see WorldInstantiate.delete).
     */
    public static void destroy(GameObject gameObject) {
        if (gameObject != null)
            WorldInstantiate.delete(gameObject);
    }

    /**
     * Appends child to parent's children. The last argument is the insertion mode; 0, the only one
     * used, adds the child as it is.
     */
    public static void addToChild(GameObject parent, GameObject child, int mode) {
        // Passing the current count as the index makes the insertion an append.
        addToChild(parent, child, parent.childrenCount(), mode);
    }

    /**
     * Inserts child among parent's children at index (clamped to the list).
     */
    public static void addToChild(GameObject parent, GameObject child, int index, int mode) {
        List<GameObject> children = parent.getChildren();
        // Out-of-range indices are clamped instead of throwing. With 4 children, index 10 becomes
        // 4 and index -3 becomes 0.
        children.add(Math.max(0, Math.min(index, children.size())), child);
        // Only parent is set; masterParent keeps its old value, and the child is not removed from
        // any previous parent's list. The mode argument is never read.
        child.parent = parent;
    }
}
