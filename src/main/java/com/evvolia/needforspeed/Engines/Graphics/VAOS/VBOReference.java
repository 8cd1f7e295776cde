/*
 * Pairs a raw WeakReference to a VBO with its GL buffer id, so the id can still be deleted after
 * the VBO is collected.
 */
package com.evvolia.needforspeed.Engines.Graphics.VAOS;

import java.lang.ref.WeakReference;

public class VBOReference {
    public WeakReference weakVBO = null;
    public int pointer = 0;

    public VBOReference(VBO vbo , int pointer){
        weakVBO = new WeakReference(vbo);
        this.pointer = pointer;
    }

    /**
     * validate and weakTest perform the same liveness check.
     */
    public boolean validate() {
        return weakVBO.get() != null;
    }

    public boolean weakTest() {
        return weakVBO.get() != null;
    }
}
