/*
 * Builds the three 1x1 fallback textures when the class loads, and caches file textures by path
 * with weakly held values. loadTexture and lostContext both lock the map, so they may be called
 * from different threads. A path's texture lives only as long as something outside this map holds
 * it.
 */
package com.evvolia.needforspeed.Engines.Engine.Texture.Manager;

import com.evvolia.needforspeed.Engines.Engine.Texture.FileTexture;
import com.evvolia.needforspeed.Engines.Engine.Texture.ScratchTexture;
import com.evvolia.needforspeed.Engines.Engine.Texture.TextureInstance;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The built-in 1x1 fallback textures, and the file textures by path, each file loaded once while
 * something still uses it.
 */
public class TextureManager {
    /**
     * Each one is a one-pixel ScratchTexture with an upload queued. The GL work happens later, at
     * bind or in TextureInstance.update, so creating them makes no GL call.
     */
    public static final TextureInstance whiteTexture = solid(255, 255, 255, 1f);
    public static final TextureInstance blackTexture = solid(0, 0, 0, 1f);
    public static final TextureInstance emptyTexture = solid(0, 0, 0, 0f);

    /**
     * Once a texture is collected, its key stays here with an empty reference until lostContext
     * removes it or loadTexture replaces it.
     */
    private static final Map<String, WeakReference<FileTexture>> loaded = new HashMap<>();

    private static TextureInstance solid(int r, int g, int b, float alpha) {
        JAVARuntime.Color color = new JAVARuntime.Color(r, g, b);
        color.setFloatAlpha(alpha);
        ScratchTexture texture = new ScratchTexture(1, 1);
        // The color's instance gives the a, r, g and b ints that ScratchTexture.set packs into one
        // ARGB pixel.
        texture.set(0, 0, color.instance);
        texture.apply();
        return texture;
    }

    /**
     * The texture of the file (see FileTexture for the path rules), reused while it is alive. Never
     * null; an unreadable file gives a texture that is not renderable.
     */
    public static TextureInstance loadTexture(String file) {
        synchronized (loaded) {
            WeakReference<FileTexture> reference = loaded.get(file);
            // A collected texture leaves a reference whose get is null, which counts as not
            // loaded.
            FileTexture texture = reference != null ? reference.get() : null;
            if (texture == null) {
                // The load runs while the lock is held, so two threads asking for the same path
                // get one texture; a slow decode holds up other lookups meanwhile.
                texture = FileTexture.loadFile(file);
                // Replaces any stale entry for the same path.
                loaded.put(file, new WeakReference<>(texture));
            }
            return texture;
        }
    }

    /**
     * Live textures upload themselves again (TextureInstance.lostContext); only the entries of
     * collected ones are dropped here.
     */
    public static void lostContext() {
        synchronized (loaded) {
            Iterator<WeakReference<FileTexture>> iterator = loaded.values().iterator();
            while (iterator.hasNext()) {
                if (iterator.next().get() == null) iterator.remove();
            }
        }
    }
}
