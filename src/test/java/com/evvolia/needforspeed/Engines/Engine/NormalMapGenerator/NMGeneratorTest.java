/*
 * Checks NMGenerator's request queue for generated normal maps: handle takes a texture, its
 * existing normal map or null, and a GenQueueListener, and a finished request reports the new
 * texture and the .nm file written beside the source. Each test writes blank PNGs into a temporary
 * folder, loads them as FileTextures, queues requests and steps frames until a listener fires.
 * listener records every call in finished, so the tests can check which request ran, what it
 * produced and on which frame.
 */
package com.evvolia.needforspeed.Engines.Engine.NormalMapGenerator;

import com.evvolia.needforspeed.Activities.Main.Game;
import com.evvolia.needforspeed.Engines.Engine.Engine;
import com.evvolia.needforspeed.Engines.Engine.Texture.FileTexture;
import com.evvolia.needforspeed.Engines.Engine.Texture.TextureInstance;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NMGeneratorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** What the listeners received: userData, texture, file, and the loaded frame count then. */
    private final List<Object[]> finished = new ArrayList<>();

    /**
     * Writes a blank ARGB PNG of the given size and loads it, so sizes can be checked on the
     * result.
     */
    private FileTexture image(String name, int width, int height) throws Exception {
        File file = folder.newFile(name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", file);
        return FileTexture.loadFile(file.getAbsolutePath());
    }

    private GenQueueListener listener(final String tag) {
        // The first slot holds tag, not userData, and the last holds Engine.loadedFrameCount at
        // the moment of the call.
        return (userData, texture, file) -> finished.add(new Object[]{tag, texture, file, Engine.loadedFrameCount});
    }

    /** Runs frames until a listener was called, then two more. */
    private void framesUntilFinished(Game g) {
        // The two extra frames give any second request a chance to finish, so a count of 1 means
        // the other request really was dropped.
        g.until(() -> !finished.isEmpty());
        g.frames(2);
    }

    @Test
    public void requestForATextureWithoutNormalMapFinishesThroughItsListener() throws Exception {
        Game g = Game.start();
        FileTexture wall = image("wall.png", 4, 2), floor = image("floor.png", 2, 2);
        NMGenerator.handle(wall.toJAVARuntime(), null, listener("wall"));
        // Dropped: the first request is still pending.
        NMGenerator.handle(floor.toJAVARuntime(), null, listener("floor"));
        framesUntilFinished(g);

        // The normal map matches the source's 4x2 size, is renderable, and is written to the
        // source's path with .nm appended.
        assertEquals(1, finished.size());
        assertEquals("wall", finished.get(0)[0]);
        TextureInstance normal = (TextureInstance) finished.get(0)[1];
        assertEquals(4, normal.getWidth());
        assertEquals(2, normal.getHeight());
        assertTrue(normal.isRenderable());
        assertEquals(wall.getFile() + ".nm", finished.get(0)[2]);
        assertTrue(new File(wall.getFile() + ".nm").isFile());
        // It is not produced before Engine.START_NM_AFTER_FRAMES frames have loaded.
        assertTrue((int) finished.get(0)[3] >= Engine.START_NM_AFTER_FRAMES);

        // Taken again once the first finished.
        NMGenerator.handle(floor.toJAVARuntime(), null, listener("floor"));
        // A single frame is enough for this second request, unlike the first.
        g.frames(1);
        assertEquals(2, finished.size());
        assertEquals("floor", finished.get(1)[0]);
    }

    @Test
    public void requestsForAssetsForUnreadableImagesOrWithANormalMapAreRefused() throws Exception {
        Game g = Game.start();
        // A texture loaded from the app's assets renders, yet a generation request for it is
        // refused.
        FileTexture asset = FileTexture.loadFile("@@ASSET@@Engine/Graphics/Shaders/Material/Material/Skybox/Atmos/noise.png");
        assertTrue(asset.isRenderable());
        FileTexture wall = image("wall.png", 2, 2), bumps = image("bumps.png", 2, 2);
        NMGenerator.handle(asset.toJAVARuntime(), null, listener("asset"));
        // Also refused: a texture that already has a normal map, and a file that does not exist.
        NMGenerator.handle(wall.toJAVARuntime(), bumps.toJAVARuntime(), listener("has one"));
        NMGenerator.handle(FileTexture.loadFile(folder.getRoot() + "/missing.png").toJAVARuntime(), null, listener("missing"));
        // None of them blocks a later request.
        NMGenerator.handle(wall.toJAVARuntime(), null, listener("wall"));
        framesUntilFinished(g);

        assertEquals(1, finished.size());
        assertEquals("wall", finished.get(0)[0]);
    }
}
