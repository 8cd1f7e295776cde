package com.evvolia.needforspeed.Engines.Engine.World;

import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;

/**
 * Just a simply move schedule logic to work with surrounds changes
 */
public class Moves {
    public GameObject newParent;
    public GameObject o;

    /**
     * Records a pending reparenting of o under newParent. Neither value is checked for null.
     */
    public Moves(GameObject o, GameObject newParent){
        this.o = o;
        this.newParent = newParent;
    }
}
