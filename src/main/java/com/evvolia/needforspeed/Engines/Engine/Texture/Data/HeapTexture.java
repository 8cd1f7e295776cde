/*
 * Three static no-op hooks, for the frame update, a lost GL context and a destroyed surface; they
 * may be called in any order.
 */
package com.evvolia.needforspeed.Engines.Engine.Texture.Data;

/**
 * Engine hooks for textures whose data is kept on the Java heap.
 * Nothing in this project makes a texture of this kind, and TextureInstance does the GL upkeep
 * of every texture, so the hooks have nothing to do.
 */
public class HeapTexture {

    public static void update() {
    }

    public static void lostContext() {
    }

    public static void surfaceDestroyed() {
    }
}
