/*
 * Weak handle on a skinned renderer: get returns it while something else still references it and
 * null after collection, which validate and weakTest then report as false.
 */
package com.evvolia.needforspeed.Engines.Engine.Vertex.References;

import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;

import java.lang.ref.WeakReference;

/**
 * Holds a skinned renderer weakly, so this link does not keep it alive.
 */
public class SkinnedLinkReference {
    /**
     * Final, so one link always stands for the same renderer.
     */
    private final WeakReference<SkinnedModelRenderer> weakSMR;

    public SkinnedLinkReference(SkinnedModelRenderer renderer) {
        weakSMR = new WeakReference<>(renderer);
    }

    /**
     * validate and weakTest give the same result.
     */
    public boolean validate() {
        return weakSMR.get() != null;
    }

    public boolean weakTest() {
        return weakSMR.get() != null;
    }

    /**
     * May return null once the renderer has been collected.
     */
    public SkinnedModelRenderer get() {
        return weakSMR.get();
    }
}
