/*
 * Describes one instantiation request: either a wrapped InstantiateObj or a game object with its
 * parent and an optional child index, and can release everything it references.
 */
package com.evvolia.needforspeed.Engines.Engine.World.Instantiates;

import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;

public class InstantiateDic {

    public GameObject gameObject;
    public GameObject parent;
    public int index;
    /**
     * True only when the three-argument constructor ran; otherwise index keeps its default of 0.
     */
    public boolean useIndex;
    public InstantiateObj instantiateObj;

    public InstantiateDic(InstantiateObj instantiateObj) {
        this.instantiateObj = instantiateObj;
    }

    public InstantiateDic(GameObject gameObject, GameObject parent) {
        this.gameObject = gameObject;
        this.parent = parent;
        this.useIndex = false;
    }

    public InstantiateDic(GameObject gameObject, GameObject parent, int index) {
        this.gameObject = gameObject;
        this.parent = parent;
        this.index = index;
        this.useIndex = true;
    }

    /**
     * Passes the garbage call to the parent as well as the object itself, then clears all three
     * references.
     */
    public void turnGarbage() {
        if (gameObject != null) {
            gameObject.turnGarbage();
        }
        gameObject = null;

        if (parent != null) {
            parent.turnGarbage();
        }
        parent = null;
        instantiateObj = null;
    }

}
