/*
 * Holds the two texture file names of a ground material and hands out their textures. Each texture
 * is loaded lazily and cached on its own.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.STerrain.Chunk;

import com.evvolia.needforspeed.Engines.Engine.Texture.Manager.TextureManager;
import com.evvolia.needforspeed.Engines.Engine.Texture.TextureInstance;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A ground material painted by a layer channel: its albedo and normal map texture files, loaded on
 * first use (null or empty file: no texture).
 */
public class TerrainLayer implements Serializable {
    @Expose
    public String albedoFile;
    @Expose
    public String normalFile;

    private transient TextureInstance albedo, normal;
    private transient String loadedAlbedoFile, loadedNormalFile;

    public TextureInstance getAlbedo() {
        if (albedoFile == null || albedoFile.isEmpty()) return null;
        // Each texture keeps its own loaded-file name, so changing albedoFile reloads only the
        // albedo and leaves the normal texture cached.
        if (!albedoFile.equals(loadedAlbedoFile)) {
            loadedAlbedoFile = albedoFile;
            albedo = TextureManager.loadTexture(albedoFile);
        }
        return albedo;
    }

    public TextureInstance getNormal() {
        if (normalFile == null || normalFile.isEmpty()) return null;
        // Loads the normal map the same way as the albedo, tracked through loadedNormalFile.
        if (!normalFile.equals(loadedNormalFile)) {
            loadedNormalFile = normalFile;
            normal = TextureManager.loadTexture(normalFile);
        }
        return normal;
    }
}
