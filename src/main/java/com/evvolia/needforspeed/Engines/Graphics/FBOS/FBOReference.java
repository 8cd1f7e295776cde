/*
 * Tracking entry for one FBO. The weak link lets a dropped FBO be collected, after which
 * validate() returns false and FBO.update() deletes the stored ids unless they are -1.
 */
package com.evvolia.needforspeed.Engines.Graphics.FBOS;

import java.lang.ref.WeakReference;

public class FBOReference {

    public WeakReference<FBO> weakFBO = null;
    public int fboId = 0;
    public int renId = 0;
    public boolean destroy = false;

    public FBOReference(FBO fbo, int fboId, int renId) {
        weakFBO = new WeakReference<>(fbo);
        this.fboId = fboId;
        this.renId = renId;
    }

    public boolean validate() {
        return weakFBO.get() != null;
    }

    public FBO get() {
        return weakFBO.get();
    }
}
