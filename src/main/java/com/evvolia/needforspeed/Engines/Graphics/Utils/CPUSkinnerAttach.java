/*
 * Pairs two int attribute handles, for positions and normals, in one public-field holder.
 */
package com.evvolia.needforspeed.Engines.Graphics.Utils;

public class CPUSkinnerAttach {
    public int positionAttribute, normalsAttribute;

    public CPUSkinnerAttach(int posAttribute, int normalsAttribute){
        this.positionAttribute = posAttribute;
        this.normalsAttribute = normalsAttribute;
    }
}
