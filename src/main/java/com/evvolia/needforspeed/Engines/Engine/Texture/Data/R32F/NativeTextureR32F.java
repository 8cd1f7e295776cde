/*
 * Three static hooks with empty bodies, for the frame update, a lost GL context and a destroyed
 * surface; calling them in any order does nothing.
 */
package com.evvolia.needforspeed.Engines.Engine.Texture.Data.R32F;

/**
 * Engine hooks for textures whose data is kept as 32-bit float red values in native memory.
 * Nothing in this project makes a texture of this kind, and TextureInstance does the GL upkeep
 * of every texture, so the hooks have nothing to do.
 */
public class NativeTextureR32F {

    public static void update() {
    }

    public static void lostContext() {
    }

    public static void surfaceDestroyed() {
    }
}
