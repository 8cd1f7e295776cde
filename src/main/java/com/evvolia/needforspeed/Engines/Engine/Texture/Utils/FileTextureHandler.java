/*
 * A single static helper that maps a path and the texture held now to the texture that should be
 * held.
 */
package com.evvolia.needforspeed.Engines.Engine.Texture.Utils;

import com.evvolia.needforspeed.Engines.Engine.Texture.FileTexture;
import com.evvolia.needforspeed.Engines.Engine.Texture.Manager.TextureManager;
import com.evvolia.needforspeed.Engines.Engine.Texture.TextureInstance;

/**
 * Keeps a texture field in step with a file path setting.
 */
public class FileTextureHandler {

    /**
     * Returns the current texture when it already comes from the file, the file's texture
     * otherwise, and null for a null or empty path.
     */
    public static TextureInstance abstractUpdate(String file, TextureInstance current) {
        // An empty path clears the texture rather than loading anything.
        if (file == null || file.isEmpty()) return null;
        // A texture of another kind, or from a different path, is replaced through the manager's
        // cache.
        if (current instanceof FileTexture && file.equals(((FileTexture) current).getFile())) return current;
        return TextureManager.loadTexture(file);
    }
}
