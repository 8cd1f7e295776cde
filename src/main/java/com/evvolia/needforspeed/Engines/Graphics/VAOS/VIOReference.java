/*
 * Pairs a raw WeakReference to a VIO with its GL buffer id, so the id outlives the collected VIO.
 */
package com.evvolia.needforspeed.Engines.Graphics.VAOS;

import java.lang.ref.WeakReference;

public class VIOReference {
    public WeakReference weakVIO = null;
    public int pointer = 0;

    public VIOReference(VIO vio, int pointer){
        weakVIO = new WeakReference(vio);
        this.pointer = pointer;
    }

    /**
     * validate and weakTest perform the same liveness check.
     */
    public boolean validate() {
        return weakVIO.get() != null;
    }

    public boolean weakTest() {
        return weakVIO.get() != null;
    }
}
