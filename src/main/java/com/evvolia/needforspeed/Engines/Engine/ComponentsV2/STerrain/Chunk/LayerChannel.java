/*
 * Settings for one colour channel of a LayerMap: the TerrainLayer it paints, its tiling size and
 * its specular strength. These are saved through the exposed fields, and a transient flag is left
 * for the renderer to set while drawing.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.STerrain.Chunk;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One colour channel of a layer map: where the map's channel is strong, its layer is painted,
 * tiled every size units, with the given specular strength.
 */
public class LayerChannel implements Serializable {
    @Expose
    public TerrainLayer layer;
    @Expose
    public float size = 10f;
    @Expose
    public float specular = 0.2f;

    /**
     * Set by the renderer once the channel is bound for the chunk being drawn.
     */
    private transient boolean rendered;

    public TerrainLayer getLayer() {
        return layer;
    }

    /**
     * A channel paints only when it has a layer.
     */
    public boolean hasInfluence() {
        return layer != null;
    }

    public float getSize() {
        return size;
    }

    public float getSpecular() {
        return specular;
    }

    /**
     * Holds whatever the last setRendered call stored; nothing in this class clears it.
     */
    public boolean isRendered() {
        return rendered;
    }

    public void setRendered(boolean rendered) {
        this.rendered = rendered;
    }
}
