/*
 * Creates OpenGL framebuffers that always carry a depth renderbuffer, attaches textures to them as
 * render targets, and tracks each one so its GL names get freed. The constructor registers an
 * FBOReference holding a weak link and the two ids. update() deletes the ids of entries whose FBO
 * was collected or flagged, then drops those entries, while destroyImmediate() deletes its own ids
 * at once and flags its entry. lostContext() forgets every entry without deleting anything.
 */
package com.evvolia.needforspeed.Engines.Graphics.FBOS;

import com.evvolia.needforspeed.Core.Core;
import com.evvolia.needforspeed.Engines.Engine.Texture.TextureInstance;
import com.evvolia.needforspeed.Engines.Graphics.OGL.GL;
import com.evvolia.needforspeed.Engines.Graphics.Utils.GPUPlatform;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FBO {

    /**
     * Guarded by locking the list itself; update() takes this lock before the toDeleteBuffers
     * lock, and lostContext() never holds both, so the two paths can't deadlock.
     */
    public static final List<FBOReference> references = new ArrayList<>();
    public static final List<FBOReference> toDeleteBuffers = new ArrayList<>();

    public static void update() {
        synchronized (references) {
            synchronized (toDeleteBuffers) {
                for (int i = 0; i < references.size(); i++) {
                    FBOReference fboReference = references.get(i);
                    // Picks entries whose FBO was garbage collected (weak link cleared) or flagged
                    // by destroyImmediate().
                    if (!fboReference.validate() || fboReference.destroy) toDeleteBuffers.add(fboReference);
                }
                if (!toDeleteBuffers.isEmpty()) {
                    for (int i = 0; i < toDeleteBuffers.size(); i++) {
                        FBOReference fboReference = toDeleteBuffers.get(i);
                        // Ids of -1 come from destroyImmediate(), which already deleted them, so
                        // these checks prevent a second delete.
                        if (fboReference.renId >= 0) GL.glDeleteRenderbuffers(1, new int[]{fboReference.renId}, 0);
                        if (fboReference.fboId >= 0) GL.glDeleteFramebuffers(1, new int[]{fboReference.fboId}, 0);
                        fboReference.renId = 0;
                        fboReference.fboId = 0;
                        fboReference.destroy = true;
                    }
                    references.removeAll(toDeleteBuffers);
                    toDeleteBuffers.clear();
                }
            }
        }
    }

    /**
     * Clears both lists without deleting anything, so ids from before the loss never reach a
     * delete call in update().
     */
    public static void lostContext() {
        synchronized (references){
            references.clear();
        }
        synchronized (toDeleteBuffers){
            toDeleteBuffers.clear();
        }
    }

    /**
     * One-element arrays because the glGen and glDelete calls read and write names in an array at
     * offset 0.
     */
    private final int[] fboId = new int[1];
    private final int[] renId = new int[1];
    private boolean hasDepth = false;
    private int width, height;
    /**
     * Set by destroyImmediate(); afterwards binding or destroying again throws.
     */
    private boolean garbage;

    /**
     * colorAttachmentsCount only shapes the draw-buffer list; color textures are attached later by
     * the bind methods.
     */
    public FBO(int Width, int Height, int colorAttachmentsCount, boolean createDepth) {
        hasDepth = createDepth;
        width = Width;
        height = Height;
        GL.glGenRenderbuffers(1, renId, 0);
        GL.glBindRenderbuffer(GL.GL_RENDERBUFFER, renId[0]);
        // The renderbuffer is attached as depth below in every case, and an attachment without
        // storage leaves the framebuffer incomplete, so it always gets storage.
        GL.glRenderbufferStorage(GL.GL_RENDERBUFFER, GL.GL_DEPTH_COMPONENT16, width, height);

        GL.glGenFramebuffers(1, fboId, 0);
        GL.glBindFramebuffer(GL.GL_FRAMEBUFFER, fboId[0]);

        synchronized (references) {
            references.add(new FBOReference(this, fboId[0], renId[0]));
        }

        // For a count of 3 the list is ATTACHMENT0, +1 and +2. glDrawBuffers runs only on OpenGL
        // 3.0 or newer, and a count below 1 sets nothing.
        if (colorAttachmentsCount > 1) {
            int[] drawAttachment = new int[colorAttachmentsCount];
            for (int i = 0; i < colorAttachmentsCount; i++) drawAttachment[i] = i + GL.GL_COLOR_ATTACHMENT0;
            if (Core.settingsController.engine.getOGLVersionFloat() >= 3.0f) {
                GL.glDrawBuffers(colorAttachmentsCount, drawAttachment, 0);
            }
        } else if (colorAttachmentsCount == 1 && Core.settingsController.engine.getOGLVersionFloat() >= 3.0f) {
            GL.glDrawBuffers(colorAttachmentsCount, new int[]{
                    GL.GL_COLOR_ATTACHMENT0
            }, 0);
        }
        GL.glFramebufferRenderbuffer(GL.GL_FRAMEBUFFER, GL.GL_DEPTH_ATTACHMENT, GL.GL_RENDERBUFFER, renId[0]);
        GL.glBindRenderbuffer(GL.GL_RENDERBUFFER, 0);
        // These settings are context-wide OpenGL state, not framebuffer state, so they stay in
        // effect for later drawing after the unbind below.
        GL.glClearDepthf(1.0f);
        GL.glEnable(GL.GL_DEPTH_TEST);
        GL.glDepthFunc(GL.GL_LEQUAL);
        GL.glEnable(GL.GL_POLYGON_OFFSET_FILL);
        GL.enableBlend();
        GL.setNormalBlend();
        GL.glBindFramebuffer(GL.GL_FRAMEBUFFER, 0);
    }

    /**
     * All checks run before any GL call, so a rejected call changes no bindings. A depth texture,
     * when given, replaces the renderbuffer on the depth attachment. The viewport follows texWidth
     * and texHeight, not the size given at construction.
     */
    public void bindFBO(TextureInstance colorAttach, TextureInstance dephtAttach, int texWidth, int texHeight) {
        if (garbage) throw new RuntimeException("Can't bind a garbage FBO");
        if (hasDepth && dephtAttach == null) throw new NullPointerException("Depth attach can't be null, when depth is enabled");
        if (colorAttach == null) throw new NullPointerException("color attach can't be null");
        GL.glBindRenderbuffer(GL.GL_RENDERBUFFER, renId[0]);
        GL.glBindFramebuffer(GL.GL_FRAMEBUFFER, fboId[0]);
        GL.glFramebufferTexture2D(GL.GL_FRAMEBUFFER, GL.GL_COLOR_ATTACHMENT0, GL.GL_TEXTURE_2D, colorAttach.getID(), 0);
        if (dephtAttach != null) GL.glFramebufferTexture2D(GL.GL_FRAMEBUFFER, GL.GL_DEPTH_ATTACHMENT, GL.GL_TEXTURE_2D, dephtAttach.getID(), 0);
        GL.glViewport(0, 0, texWidth, texHeight);
    }

    /**
     * Texture i goes to COLOR_ATTACHMENT0 + i, so two textures fill attachments 0 and 1; the limit
     * on their count comes from the device through GPUPlatform.
     */
    public void bindMRTFBO(int texWidth, int texHeight, TextureInstance dephtAttach, TextureInstance... colorAttach) {
        if (garbage) throw new RuntimeException("Can't bind a garbage FBO");
        if (Core.settingsController.engine.getOGLVersionFloat() < 3f) {
            throw new UnsupportedOperationException("Multi target render frame buffer on requires OpenGL 3 or upper.");
        }
        if (colorAttach.length > GPUPlatform.getMaxDrawBuffers())
            throw new IllegalArgumentException("Framebuffer can't have more than " + GPUPlatform.getMaxDrawBuffers() + " color attachments which is defined by device opengl implementation");
        if (hasDepth && dephtAttach == null) throw new NullPointerException("Depth attach can't be null, when depth is enabled");
        GL.glBindRenderbuffer(GL.GL_RENDERBUFFER, renId[0]);
        GL.glBindFramebuffer(GL.GL_FRAMEBUFFER, fboId[0]);
        for (int i = 0; i < colorAttach.length; i++) {
            GL.glFramebufferTexture2D(GL.GL_FRAMEBUFFER, GL.GL_COLOR_ATTACHMENT0 + i, GL.GL_TEXTURE_2D, colorAttach[i].getID(), 0);
        }
        if (dephtAttach != null) GL.glFramebufferTexture2D(GL.GL_FRAMEBUFFER, GL.GL_DEPTH_ATTACHMENT, GL.GL_TEXTURE_2D, dephtAttach.getID(), 0);
        GL.glViewport(0, 0, texWidth, texHeight);
    }

    /**
     * Deletes the ids now rather than waiting for update(). The matching entry gets a cleared weak
     * link, destroy set and ids of -1, so update() only removes it. Holding the references lock
     * keeps an update() pass from handling the entry in the meantime.
     */
    public void destroyImmediate() {
        if (garbage) throw new RuntimeException("Can't destroy a garbage FBO");
        garbage = true;
        synchronized (references) {
            for (int i = 0; i < references.size(); i++) {
                FBOReference fboReference = references.get(i);
                if (fboReference != null && fboReference.validate() && fboReference.get() == this) {
                    fboReference.weakFBO = new WeakReference<>(null);
                    fboReference.destroy = true;
                    fboReference.renId = -1;
                    fboReference.fboId = -1;
                    break;
                }
            }
            GL.glBindFramebuffer(GL.GL_FRAMEBUFFER, 0);
            GL.glBindRenderbuffer(GL.GL_RENDERBUFFER, 0);
            GL.glDeleteRenderbuffers(1, renId, 0);
            GL.glDeleteFramebuffers(1, fboId, 0);
        }
    }

    public static void unbindFBO(int width, int height) {
        GL.glBindFramebuffer(GL.GL_FRAMEBUFFER, 0);
        GL.glBindRenderbuffer(GL.GL_RENDERBUFFER, 0);
        GL.glViewport(0, 0, width, height);
    }
}
