/*
 * Counts ids upward: the first call returns 2, because the counter starts at 1 and is incremented
 * first.
 */
package com.evvolia.needforspeed.Engines.Graphics.VAOS;

public class VBIDController {
    private int generatedIDs = 1;

    public int generateNewID(){
        generatedIDs += 1;
        return generatedIDs;
    }

    public void removeID(VBID id) {
    }

    public void destroy(){
        // After a reset the next generated id is 2 again.
        generatedIDs = 1;
    }
}
