/*
 * Wraps a Material in a WeakReference; get returns it for as long as some other reference keeps it
 * reachable.
 */
package com.evvolia.needforspeed.Engines.Engine.Material;

import java.lang.ref.WeakReference;

/**
 * Holds a material weakly, so a list of these does not keep the materials alive.
 */
public class MaterialReference {
    private final WeakReference<Material> weakMaterial;

    public MaterialReference(Material material) {
        weakMaterial = new WeakReference<>(material);
    }

    /**
     * May return null once the material has been collected.
     */
    public Material get() {
        return weakMaterial.get();
    }
}
