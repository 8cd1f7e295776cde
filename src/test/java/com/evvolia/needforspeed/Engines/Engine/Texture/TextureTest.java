/*
 * Writes small PNG and JPEG files into the project and loads them through TextureManager. It
 * drives frames so the textures are uploaded to GL. The checks cover size and pixel reads, one
 * instance per path, the asset prefix, a missing file, and a new upload after the surface is
 * created again.
 */
package com.evvolia.needforspeed.Engines.Engine.Texture;

import android.graphics.Bitmap;

import com.evvolia.needforspeed.Activities.Main.Host;
import com.evvolia.needforspeed.Activities.Main.MainActivity;
import com.evvolia.needforspeed.Activities.Main.ProjectFiles;
import com.evvolia.needforspeed.Engines.Engine.Texture.Manager.TextureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Image files as textures: read with their size and pixels, kept by path, uploaded through GL.
 */
@RunWith(RobolectricTestRunner.class)
public class TextureTest {

    @Test
    public void pngAndJpgFilesLoadWithTheirSizeAndPixels() throws Exception {
        Host.start(null);
        // The PNG colour has alpha 0x80, so reading it back exactly shows that alpha survives. The
        // JPEG is checked only for size, since the format is lossy.
        ProjectFiles.write("Textures/tex1.png", ProjectFiles.image(Bitmap.CompressFormat.PNG, 7, 5, 0x80ff8000));
        ProjectFiles.write("Textures/tex1.jpg", ProjectFiles.image(Bitmap.CompressFormat.JPEG, 6, 9, 0xff0000ff));

        TextureInstance png = TextureManager.loadTexture("Textures/tex1.png");
        assertSame(png, TextureManager.loadTexture("Textures/tex1.png"));
        assertEquals(7, png.getWidth());
        assertEquals(5, png.getHeight());
        assertEquals(0x80ff8000, png.getPixel(6, 4));
        assertTrue(png.isRenderable());
        TextureInstance jpg = TextureManager.loadTexture("Textures/tex1.jpg");
        assertEquals(6, jpg.getWidth());
        assertEquals(9, jpg.getHeight());
        assertTrue(jpg.isRenderable());

        // An asset, named with or without a slash after the prefix.
        assertEquals(8, TextureManager.loadTexture("@@ASSET@@/Engine/Textures/Defaults/DefaultSkybox 002.jpg").getWidth());
        assertEquals(8, TextureManager.loadTexture("@@ASSET@@Engine/Textures/Defaults/DefaultSkybox 002.jpg").getHeight());

        // A missing file still yields an instance, but one that cannot be drawn or written and has
        // GL id 0.
        TextureInstance missing = TextureManager.loadTexture("Textures/absent.png");
        assertFalse(missing.isRenderable());
        assertFalse(missing.isWritable());
        assertEquals(0, missing.getID());
    }

    @Test
    public void texturesUploadOnceAndAgainAfterTheContextIsLost() throws Exception {
        MainActivity activity = Host.start(null);
        ProjectFiles.write("Textures/tex2.png", ProjectFiles.image(Bitmap.CompressFormat.PNG, 3, 3, 0xff112233));
        TextureInstance texture = TextureManager.loadTexture("Textures/tex2.png");
        // The upload happens during a frame. The id is positive afterwards and a second frame
        // keeps it.
        Host.frames(activity, 1);
        int id = texture.getID();
        assertTrue(id > 0);
        Host.frames(activity, 1);
        assertEquals(id, texture.getID());
        // The pixels left memory with the upload and are read from the file again.
        assertEquals(0xff112233, texture.getPixel(2, 2));

        // Calling onSurfaceCreated again acts as a new GL context, so the next frame uploads the
        // texture again under a new id.
        activity.getRenderer().onSurfaceCreated(null, null);
        Host.frames(activity, 1);
        assertNotEquals(id, texture.getID());
        assertTrue(texture.isRenderable());
    }
}
