/*
 * Generates normal maps from albedo textures on the GL thread. handle filters an albedo and normal
 * pair and lets only one of its requests wait in the shared static queue at a time, and enqueue
 * also drops requests for a texture that is already queued. Each update call takes the oldest
 * request, renders the albedo through the nmgen shader into an offscreen framebuffer, and reads
 * the pixels back into a ScratchTexture and a PNG file. It then calls the listener, whose wrapper
 * from handle clears the one-request flag. lostContext empties both the queue and that flag.
 */
package com.evvolia.needforspeed.Engines.Engine.NormalMapGenerator;

import JAVARuntime.Texture;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.evvolia.needforspeed.Activities.Editor.Tasks.EditorTask;
import com.evvolia.needforspeed.Activities.Main.Main;
import com.evvolia.needforspeed.Core.Components.Console.Console;
import com.evvolia.needforspeed.Core.Components.ProjectController.ProjectController;
import com.evvolia.needforspeed.Engines.Engine.Engine;
import com.evvolia.needforspeed.Engines.Engine.Screen;
import com.evvolia.needforspeed.Engines.Engine.Color.ColorINT;
import com.evvolia.needforspeed.Engines.Engine.Texture.FileTexture;
import com.evvolia.needforspeed.Engines.Engine.Texture.ScratchTexture;
import com.evvolia.needforspeed.Engines.Engine.Texture.TextureInstance;
import com.evvolia.needforspeed.Engines.Graphics.FBOS.FrameBuffer;
import com.evvolia.needforspeed.Engines.Graphics.OGL.GL;
import com.evvolia.needforspeed.Engines.Graphics.Utils.FSQ;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NMGenerator {

    /**
     * Static and shared by all instances; QueueCallbacks reads its size for the progress label.
     */
    static final List<GenQueue> queue = Collections.synchronizedList(new ArrayList<GenQueue>());
    /**
     * Set when handle enqueues a request and cleared when that request's listener fires or
     * lostContext runs; while it is true, handle ignores new calls.
     */
    private static boolean nmGenEnqueued = false;
    /**
     * Reset to -1 by the task callbacks' onDestroy.
     */
    int maxCountRegistered = -1;
    EditorTask editorTask;
    /**
     * Created lazily in draw at the size of the first texture drawn, then reused.
     */
    private FrameBuffer frameBuffer;
    private FSQ fsq = null;

    /**
     * GL thread, each frame: once START_NM_AFTER_FRAMES loaded frames have passed, draws the
     * first queued texture and hands its listener a texture of the result (read back, so later
     * draws leave it alone) and the path of the PNG it was saved to: the albedo's path plus ".nm"
     * (null when the file could not be written).
     */
    public void update(int loadedFrameCount) {
        // Returns with the queue untouched until enough loaded frames have passed.
        if (loadedFrameCount < Engine.START_NM_AFTER_FRAMES || queue.isEmpty()) return;
        GenQueue request = queue.remove(0);
        FileTexture albedo = request.texture;
        int w = albedo.getWidth(), h = albedo.getHeight();
        draw(albedo);
        // Holds four bytes per RGBA pixel, so a 256x256 albedo needs 262144 bytes.
        ByteBuffer rgba = ByteBuffer.allocateDirect(w * h * 4);
        // draw unbinds when it is done, so the framebuffer is bound again to read its pixels, and
        // the screen-sized target is restored afterwards.
        frameBuffer.bind(w, h, 100);
        GL.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
        frameBuffer.unbind(Screen.getWidth(), Screen.getHeight());

        ScratchTexture normal = new ScratchTexture(w, h);
        int[] argb = new int[w * h];
        ColorINT color = new ColorINT();
        for (int i = 0; i < argb.length; i++) {
            // Masking with 255 turns the signed bytes into 0..255; for example, bytes 0x80, 0x80,
            // 0xFF, 0xFF pack to 0xFF8080FF.
            int r = rgba.get() & 255, g = rgba.get() & 255, b = rgba.get() & 255, a = rgba.get() & 255;
            argb[i] = a << 24 | r << 16 | g << 8 | b;
            color.set(argb[i]);
            // The index is row-major: with w = 4, i = 9 maps to x = 1, y = 2.
            normal.set(i % w, i / w, color);
        }
        normal.apply();

        String file = albedo.getFile() + ".nm";
        File out = new File(file);
        // Relative texture paths are resolved against the loaded project's folder.
        if (!out.isAbsolute()) out = new File(ProjectController.getLoadedProjectLocation(Main.getContext()), file);
        try (OutputStream stream = new FileOutputStream(out)) {
            Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            Console.log(e);
            // The listener still runs on failure, with a null path.
            file = null;
        }
        request.genQueueListener.onFinish(request.userData, normal, file);
    }

    private void draw(FileTexture fileTexture) {
        if (frameBuffer == null)
            frameBuffer = new FrameBuffer(fileTexture.getWidth(), fileTexture.getHeight());
        frameBuffer.bind(fileTexture.getWidth(), fileTexture.getHeight(), 100);
        // Only depth is cleared before the shader pass.
        GL.glClear(GLES20.GL_DEPTH_BUFFER_BIT);

        // - prepare shader
        if (fsq == null) {
            fsq = new FSQ();
            fsq.load("Engine/Primitives/Models/fsq.obj", "FSQPos/nmgen");
        }
        int mp = fsq.getProgram();

        GL.glUseProgram(mp);
        int idimensions = GL.glGetUniformLocation(mp, "dimensions");
        // The texture size goes to the shader; bias and the two invert values are fixed constants.
        GL.glUniform2f(idimensions, fileTexture.getWidth(), fileTexture.getHeight());
        GL.glUniform1f(GL.glGetUniformLocation(mp, "bias"), 80f);
        GL.glUniform1f(GL.glGetUniformLocation(mp, "invertR"), -1);
        GL.glUniform1f(GL.glGetUniformLocation(mp, "invertG"), -1);

        // Blending is off so the pass replaces the framebuffer contents instead of mixing with
        // them, and it is turned back on for later drawing.
        GL.disableBlend();
        fsq.draw(fileTexture);
        frameBuffer.unbind(Screen.getWidth(), Screen.getHeight());
        GL.enableBlend();
    }

    public static void enqueue(GenQueue genQueue) {
        // Rejects the same request object and any request whose texture is already queued,
        // compared by reference.
        if (!queue.contains(genQueue)) {
            for (int i = 0; i < queue.size(); i++) {
                GenQueue q = queue.get(i);
                if (q.texture == genQueue.texture) return;
            }
            queue.add(genQueue);
        }
    }

    ///////////////////////////////////////////
    //                 STATIC                //
    ///////////////////////////////////////////

    public static void handle(final Texture albedo, Texture normal, final GenQueueListener listener) {
        // Only one request from handle is outstanding at a time.
        if (nmGenEnqueued)  return ;
        // region map requirements
        boolean nmApply = normal == null;
        if (normal != null &&
                normal.instance instanceof FileTexture) {
            FileTexture tex = (FileTexture) normal.instance;
            // - regenerate over the engine's own default normal map
            if (tex.getFile().endsWith(".nm") && normal.instance.isEngineDefault()) nmApply = true;
        }
        // - check if we have an applyable file
        if (!nmApply || !(albedo.instance instanceof FileTexture)) return ;
        // - skip engine defaults, non-renderable and asset textures
        final FileTexture fAlbedo = (FileTexture) albedo.instance;
        // The albedo must be a non-default, renderable FileTexture whose path lacks the asset
        // marker.
        if (albedo.instance.isEngineDefault() || !fAlbedo.isRenderable() || fAlbedo.getFile().contains("@@ASSET@@")) return;
        // - send to queue
        nmGenEnqueued = true;
        NMGenerator.enqueue(new GenQueue(fAlbedo, new GenQueueListener() {
            @Override
            public void onFinish(Object userData, TextureInstance textureInstance, String fileTextureData) {
                listener.onFinish(userData, textureInstance, fileTextureData);
                // Cleared after forwarding, so the next handle call can enqueue.
                nmGenEnqueued = false;
            }
        }));
    }

    public static void lostContext() {
        // Drops pending requests and the one-request flag so that handle accepts new work.
        nmGenEnqueued = false;
        queue.clear();
    }
}
