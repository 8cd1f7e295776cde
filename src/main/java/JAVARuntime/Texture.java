/*
 * Wraps an engine texture for scripts. Size and pixel queries forward to the wrapped instance, and
 * the static check also accepts a null texture.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Engines.Engine.Texture.TextureInstance;

/**
 * Script-side texture; wraps an engine texture.
 */
public class Texture {
    public final TextureInstance instance;

    public Texture(TextureInstance instance) {
        this.instance = instance;
    }

    public static boolean isRenderable(Texture texture) {
        // A missing texture counts as not renderable instead of throwing.
        return texture != null && TextureInstance.isRenderable(texture.instance);
    }

    /**
     * True when the pixels can be read with getPixel.
     */
    public boolean isWritable() {
        return instance.isWritable();
    }

    public int getWidth() {
        return instance.getWidth();
    }

    public int getHeight() {
        return instance.getHeight();
    }

    /**
     * A new colour each call; x from the left, y from the top.
     */
    public Color getPixel(int x, int y) {
        // Starts black and is then overwritten by the packed integer colour from the instance.
        Color color = new Color(0, 0, 0);
        // setInt unpacks the single int that the engine returns into this colour's channels.
        color.setInt(instance.getPixel(x, y));
        return color;
    }
}
