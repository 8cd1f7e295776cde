/*
 * Mutable carrier pairing any object reference with a cancel flag that starts false; both are
 * private and change only through the setters.
 */
package com.evvolia.needforspeed.Engines.Engine.Runnables;

public class RunEvent {

    private Object pointer;
    private boolean isCancel = false;

    public Object getPointer() {
        return pointer;
    }

    public void setPointer(Object pointer) {
        this.pointer = pointer;
    }

    public boolean isCancel() {
        return isCancel;
    }

    public void setCancel(boolean cancel) {
        isCancel = cancel;
    }
}
