/*
 * Keeps one off-screen colour target that is made lazily and rebuilt only when needed. Each bind
 * works out the scaled size and compares it, and the recorded engine instance, with the stored
 * values. On any difference it calls allocate, and in every case it then binds the FBO with the
 * colour texture at that size. allocate always calls delete first and records the size and
 * Engine.engineInstanceID that later binds compare against. unbind only returns to the screen
 * target and leaves the objects alive.
 */
package com.evvolia.needforspeed.Engines.Graphics.FBOS;

import android.opengl.GLES20;

import com.evvolia.needforspeed.Engines.Engine.Engine;
import com.evvolia.needforspeed.Engines.Engine.Texture.ScratchTexture;
import com.evvolia.needforspeed.Engines.Engine.Texture.TextureInstance;
import com.evvolia.needforspeed.Engines.Graphics.OGL.GL;

/**
 * An off-screen render target: one FBO (with its depth renderbuffer) and a colour texture of the
 * active size. The GL objects are made on the first bind, on the GL thread, and made again when a
 * bind asks for another size or the GL context was recreated.
 */
public class FrameBuffer {

    /**
     * Null until the first bind and again after delete; a null value is what forces the next bind
     * to allocate.
     */
    private FBO fbo;
    private TextureInstance colorTexture;
    /**
     * Hold the constructor's size (at least 1) until the first allocation, then the last allocated
     * size; the no-argument bind reuses them.
     */
    private int activeWidth, activeHeight;
    /**
     * Engine.engineInstanceID as it was at the last allocate; both bind and delete compare it with
     * the current value.
     */
    private int engineInstance;

    /**
     * Only the size is recorded and no GL object is made here; fbo stays null, so the first bind
     * allocates even at this same size.
     */
    public FrameBuffer(int width, int height) {
        activeWidth = Math.max(1, width);
        activeHeight = Math.max(1, height);
    }

    /**
     * Binds again at the active size.
     */
    public void bind() {
        bind(activeWidth, activeHeight, 100);
    }

    public void bind(int width, int height) {
        bind(width, height, 100);
    }

    /**
     * Makes this the render target with the viewport over it. The target is percent % of the given
     * size (100 = full size, at least 1 pixel).
     */
    public void bind(int width, int height, int percent) {
        // Example: 1920x1080 at 50 gives 960x540; a 0 percent or a zero size comes out as 1 pixel
        // through the max.
        int w = Math.max(1, width * percent / 100);
        int h = Math.max(1, height * percent / 100);
        // A first bind, any size change or a different engine instance reallocates; otherwise the
        // existing FBO and texture are reused as they are.
        if (fbo == null || w != activeWidth || h != activeHeight || engineInstance != Engine.engineInstanceID) allocate(w, h);
        fbo.bindFBO(colorTexture, null, w, h);
    }

    private void allocate(int width, int height) {
        // Releases the previous FBO and drops the texture reference before the new ones are made.
        delete();
        ScratchTexture texture = new ScratchTexture(width, height);
        texture.apply();
        // Screen-sized textures are seldom a power of two, which ES 2 samples only with clamped
        // edges.
        GL.glBindTexture(GL.GL_TEXTURE_2D, texture.getID());
        GL.glTexParameteri(GL.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GL.glTexParameteri(GL.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Leaves no 2D texture bound, so later binds start from a known state.
        GL.glBindTexture(GL.GL_TEXTURE_2D, 0);
        colorTexture = texture;
        fbo = new FBO(width, height, 1, false);
        activeWidth = width;
        activeHeight = height;
        // Recorded last, so a later bind at this size in the same context skips allocate.
        engineInstance = Engine.engineInstanceID;
    }

    /**
     * Back to the screen, with the viewport over the given screen size.
     */
    public void unbind(int screenWidth, int screenHeight) {
        FBO.unbindFBO(screenWidth, screenHeight);
    }

    /**
     * Deletes the FBO now; the colour texture is released once unreferenced. A later bind makes
     * new ones.
     */
    public void delete() {
        // Names of an older context died with it and are not deleted.
        if (fbo != null && engineInstance == Engine.engineInstanceID) fbo.destroyImmediate();
        // Cleared even when the FBO came from an older context, so the next bind always allocates
        // afresh.
        fbo = null;
        colorTexture = null;
    }

    /**
     * Null before the first bind.
     */
    public TextureInstance getColorTexture() {
        return colorTexture;
    }

    public int getActiveWidth() {
        return activeWidth;
    }

    public int getActiveHeight() {
        return activeHeight;
    }
}
