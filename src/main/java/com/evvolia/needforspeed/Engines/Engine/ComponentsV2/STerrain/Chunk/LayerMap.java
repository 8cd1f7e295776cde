/*
 * Groups a splat texture file with up to three LayerChannels, one each for red, green and blue.
 * The texture is loaded lazily and cached against the file name it came from, so changing
 * textureFile is enough to make the next getTexture call load the new file.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.STerrain.Chunk;

import com.evvolia.needforspeed.Engines.Engine.Texture.Manager.TextureManager;
import com.evvolia.needforspeed.Engines.Engine.Texture.TextureInstance;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A splat texture over a chunk whose red, green and blue channels weigh up to three layers.
 */
public class LayerMap implements Serializable {
    @Expose
    public String textureFile;
    @Expose
    public LayerChannel r;
    @Expose
    public LayerChannel g;
    @Expose
    public LayerChannel b;

    private transient TextureInstance texture;
    private transient String loadedFile;

    public LayerChannel getR() {
        return r;
    }

    public LayerChannel getG() {
        return g;
    }

    public LayerChannel getB() {
        return b;
    }

    public boolean hasAnyInfluence() {
        // A missing channel counts as no influence. For example, r null, g holding a layer and b
        // holding none gives true through g alone.
        return (r != null && r.hasInfluence()) || (g != null && g.hasInfluence()) || (b != null && b.hasInfluence());
    }

    /**
     * The splat texture, loaded on first use; null without a file.
     */
    public TextureInstance getTexture() {
        // An empty name is treated like null and yields no texture, without touching the cached
        // one.
        if (textureFile == null || textureFile.isEmpty()) return null;
        // loadedFile remembers which file the cached texture came from. After textureFile is
        // reassigned, the next call loads the new file and replaces the cached texture.
        if (!textureFile.equals(loadedFile)) {
            loadedFile = textureFile;
            texture = TextureManager.loadTexture(textureFile);
        }
        return texture;
    }
}
