/*
 * Wraps a single int id in a public, mutable field.
 */
package com.evvolia.needforspeed.Engines.Graphics.VAOS;

public class VBID {
    public int id;

    public VBID(int id){
        this.id = id;
    }
}
