/*
 * Describes one terrain chunk by its corner, side length, height-map file and list of LayerMaps,
 * all saved through the exposed fields. At draw time it supplies a matrix that stretches the
 * shared unit plane over the chunk. It also supplies its height-map texture, loaded once per file
 * name, and indexed access to its maps.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.STerrain.Chunk;

import android.opengl.Matrix;

import com.evvolia.needforspeed.Engines.Engine.Texture.Manager.TextureManager;
import com.evvolia.needforspeed.Engines.Engine.Texture.TextureInstance;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A square piece of terrain of side chunkWidth whose corner sits at (positionX, 0, positionY) in
 * terrain space. Its heights come from a height-map texture and its ground from layer maps.
 */
public class TerrainChunk implements Serializable {
    @Expose
    public float positionX;
    @Expose
    public float positionY;
    @Expose
    public float chunkWidth = 64f;
    @Expose
    public String heightMapFile;
    @Expose
    public List<LayerMap> maps = new ArrayList<>();

    private transient TextureInstance heightMap;
    private transient String loadedHeightMap;
    private transient float[] renderMatrix;

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public float getChunkWidth() {
        return chunkWidth;
    }

    /**
     * Maps the unit plane (x and z from 0 to 1) onto this chunk in terrain space.
     */
    public float[] getRenderMatrix() {
        // One array is allocated on the first call and reused after that, so every caller gets the
        // same array, which the next call overwrites.
        if (renderMatrix == null) renderMatrix = new float[16];
        Matrix.setIdentityM(renderMatrix, 0);
        // Rebuilt from scratch on every call, so changes to position or width take effect at once.
        // The translate followed by the scale scales first, then moves. For example, position
        // (128, 64) with width 64 maps the unit corner (1, 0, 1) to (192, 0, 128). A y scale of 1
        // leaves heights untouched.
        Matrix.translateM(renderMatrix, 0, positionX, 0, positionY);
        Matrix.scaleM(renderMatrix, 0, chunkWidth, 1, chunkWidth);
        return renderMatrix;
    }

    /**
     * The height map, loaded on first use; null without a file.
     */
    public TextureInstance getHeightMapTexture() {
        if (heightMapFile == null || heightMapFile.isEmpty()) return null;
        // Uses the same lazy-load scheme as LayerMap: a changed heightMapFile is loaded on the
        // next call.
        if (!heightMapFile.equals(loadedHeightMap)) {
            loadedHeightMap = heightMapFile;
            heightMap = TextureManager.loadTexture(heightMapFile);
        }
        return heightMap;
    }

    public int mapCount() {
        // A null list counts as no maps.
        return maps == null ? 0 : maps.size();
    }

    public LayerMap mapAt(int index) {
        // Does not check for null; the caller must keep index below mapCount().
        return maps.get(index);
    }
}
