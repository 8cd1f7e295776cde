/*
 * Every texture registers a weak Reference in a static list guarded by its own lock, and that
 * Reference holds the GL name. Subclasses fill pixels and set pendingUpload. upload then turns the
 * ARGB ints into RGBA bytes and sends them, called either lazily from getID or bind, or from the
 * static update. lostContext zeroes every name and queues live textures again, so their next
 * upload generates new names. All GL calls must run on the GL thread.
 */
package com.evvolia.needforspeed.Engines.Engine.Texture;

import android.opengl.GLES20;

import com.evvolia.needforspeed.Engines.Engine.Texture.Manager.TextureManager;
import com.evvolia.needforspeed.Engines.Graphics.OGL.GL;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * A 2D RGBA texture. Its pixels (ARGB ints, row 0 at the top) are uploaded to a GL texture on
 * the GL thread: at the first bind or getID, or by the per-frame update. Textures that are
 * garbage-collected have their GL names deleted by update.
 */
public class TextureInstance {
    /**
     * Registry entry holding the GL name apart from the weak texture, so the name can be deleted
     * after collection.
     */
    private static class Reference extends WeakReference<TextureInstance> {
        /**
         * 0 means there is no GL name yet. upload makes one when first needed, and update deletes
         * a nonzero name once the texture is collected.
         */
        int id = 0;

        Reference(TextureInstance texture) {
            super(texture);
        }
    }

    /**
     * Every constructed texture adds its entry; entries leave only in update or lostContext, once
     * their texture is gone.
     */
    private static final List<Reference> references = new ArrayList<>();

    /**
     * GL thread, once per frame: deletes the names of collected textures and uploads pending
     * ones.
     */
    public static void update() {
        synchronized (references) {
            // Walks from the end, so removing index i does not shift the entries still to be
            // visited.
            for (int i = references.size() - 1; i >= 0; i--) {
                Reference reference = references.get(i);
                TextureInstance texture = reference.get();
                if (texture == null) {
                    // The texture object is already gone, so the name kept in the reference is the
                    // only way left to free it.
                    if (reference.id != 0) GL.glDeleteTextures(1, new int[]{reference.id}, 0);
                    references.remove(i);
                } else if (texture.pendingUpload) {
                    // Pending textures are uploaded here even if nothing binds them this frame.
                    texture.upload();
                }
            }
        }
    }

    /**
     * The GL names died with the context: forget them and upload every live texture again.
     */
    public static void lostContext() {
        synchronized (references) {
            for (int i = references.size() - 1; i >= 0; i--) {
                Reference reference = references.get(i);
                // The old names died with the context, so they are dropped without
                // glDeleteTextures; upload will generate fresh ones.
                reference.id = 0;
                TextureInstance texture = reference.get();
                if (texture == null) references.remove(i);
                else texture.pendingUpload = true;
            }
        }
    }

    public static boolean isRenderable(TextureInstance texture) {
        // A null texture counts as not renderable.
        return texture != null && texture.isRenderable();
    }

    /**
     * This texture's own registry entry; its id is the texture's GL name.
     */
    private final Reference reference;
    protected int width, height;
    /**
     * CPU copy of the pixels, ARGB, width * height; may be null while the content lives only on
     * the GPU (see readPixels).
     */
    protected int[] pixels;
    /**
     * volatile, so a flag set on another thread is seen by the GL thread's update.
     */
    protected volatile boolean pendingUpload;
    /**
     * Set by the first successful upload and never cleared, not even by lostContext.
     */
    private boolean uploaded;
    private JAVARuntime.Texture run;

    protected TextureInstance(int width, int height) {
        this.width = width;
        this.height = height;
        // Registered at construction, so a texture that is never uploaded still stays in the
        // registry until it is collected.
        reference = new Reference(this);
        synchronized (references) {
            references.add(reference);
        }
    }

    /**
     * The CPU pixels, loading them again if a subclass can (a file texture rereads its file);
     * null when there are none.
     */
    protected int[] readPixels() {
        return pixels;
    }

    /**
     * Called after an upload; a subclass that can reload its pixels may drop the CPU copy.
     */
    protected void afterUpload() {
    }

    private void upload() {
        int[] data = readPixels();
        // With no pixels or an empty size, the flag is cleared so the texture is not retried every
        // frame, and no GL name is generated.
        if (data == null || width <= 0 || height <= 0) {
            pendingUpload = false;
            return;
        }
        // The name is reused across re-uploads; only the first upload after construction or after
        // lostContext generates one.
        if (reference.id == 0) {
            int[] ids = new int[1];
            GL.glGenTextures(1, ids, 0);
            reference.id = ids[0];
        }
        // A direct buffer in native order with 4 bytes per pixel: a 2-by-2 texture needs 16 bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        for (int i = 0; i < width * height; i++) {
            int p = data[i];
            // Turns ARGB into the R, G, B, A bytes that GL_RGBA with GL_UNSIGNED_BYTE expects:
            // 0x80FF2010 gives FF, 20, 10, 80.
            buffer.put((byte) (p >> 16)).put((byte) (p >> 8)).put((byte) p).put((byte) (p >>> 24));
        }
        // Rewinds the buffer, so glTexImage2D reads from the first byte and not from where the
        // puts stopped.
        buffer.position(0);
        // Leaves this texture bound on the active unit, replacing whatever was bound there.
        GL.glBindTexture(GLES20.GL_TEXTURE_2D, reference.id);
        // Only level 0 is uploaded, so the min filter must not be a mipmap mode; LINEAR samples
        // the single level.
        GL.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GL.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GL.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GL.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
        // Index 0, the top row of the pixels, becomes GL's first row.
        GL.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        pendingUpload = false;
        uploaded = true;
        // Runs last, after both flags are set, so a subclass that drops its pixels here does not
        // undo the upload.
        afterUpload();
    }

    /**
     * GL thread: the GL name, uploading first if the content changed.
     */
    public int getID() {
        // Uploading on demand lets a texture be drawn in the frame it was made, before update
        // runs. If upload finds no pixels, the id stays 0.
        if (pendingUpload) upload();
        return reference.id;
    }

    /**
     * GL thread: binds to GL_TEXTURE_2D of the active unit, uploading first if needed.
     */
    public void bind() {
        // A texture with no GL name binds 0, GL's default texture.
        GL.glBindTexture(GLES20.GL_TEXTURE_2D, getID());
    }

    /**
     * True when the texture has content that is or can be uploaded.
     */
    public boolean isRenderable() {
        // A file that failed to decode has width 0, so it fails this test.
        return width > 0 && height > 0 && (uploaded || pendingUpload);
    }

    /**
     * True when the pixels can be read on the CPU (getPixel).
     */
    public boolean isWritable() {
        // For a FileTexture, answering this may decode the file again.
        return width > 0 && height > 0 && readPixels() != null;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * ARGB of the pixel, x from the left and y from the top.
     */
    public int getPixel(int x, int y) {
        // Call only when isWritable is true: a null from readPixels throws NullPointerException
        // here.
        return readPixels()[y * width + x];
    }

    /**
     * True for the built-in white, black and empty textures.
     */
    public boolean isEngineDefault() {
        // Compared by identity with the three TextureManager instances, not by pixel content.
        return this == TextureManager.whiteTexture || this == TextureManager.blackTexture || this == TextureManager.emptyTexture;
    }

    public JAVARuntime.Texture toJAVARuntime() {
        // Made on first use and cached, so every call returns the same wrapper.
        if (run == null) run = new JAVARuntime.Texture(this);
        return run;
    }
}
