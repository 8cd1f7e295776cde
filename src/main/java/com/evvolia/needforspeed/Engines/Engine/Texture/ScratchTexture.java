/*
 * Pixels live in an array of width times height ints, row by row from the top. set writes into
 * that array, and apply flags the whole array for upload, so many sets cost one upload.
 */
package com.evvolia.needforspeed.Engines.Engine.Texture;

import com.evvolia.needforspeed.Engines.Engine.Color.ColorINT;

/**
 * A texture made in code: set pixels, then apply to have them uploaded. Starts transparent
 * black.
 */
public class ScratchTexture extends TextureInstance {

    public ScratchTexture(int width, int height) {
        super(width, height);
        pixels = new int[width * height];
    }

    public void set(int x, int y, ColorINT color) {
        // Row y, column x: in a 4-wide texture, (1, 2) is index 9. a 255, r 255, g 0, b 0 packs to
        // 0xFFFF0000.
        pixels[y * width + x] = color.a << 24 | color.r << 16 | color.g << 8 | color.b;
    }

    /**
     * Queues the current pixels for upload (done at the next bind or frame update).
     */
    public void apply() {
        pendingUpload = true;
    }
}
