/*
 * Renders the collected UI rects into an off-screen image and then composites that image over the
 * screen with a single quad draw. render binds the FrameBuffer at the settings' size and
 * percentage and clears it to transparent. With blend factors (ONE, ONE_MINUS_SRC_ALPHA) it then
 * draws each rect in list order, so later rects cover earlier ones. The FSQ is created on the
 * first non-empty render and dropped by lostContext, so the next render loads the shader again in
 * the new context.
 */
package com.evvolia.needforspeed.Engines.Graphics;

import android.opengl.GLES20;

import com.evvolia.needforspeed.Engines.Engine.Color.ColorINT;
import com.evvolia.needforspeed.Engines.Engine.Engine;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Engine.Screen;
import com.evvolia.needforspeed.Engines.Engine.Settings.GraphicsSettings;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components.SUIButton;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components.SUIProgressBar;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components.SUISlideArea;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components.SUITouchComponent;
import com.evvolia.needforspeed.Engines.Engine.Texture.Manager.TextureManager;
import com.evvolia.needforspeed.Engines.Graphics.FBOS.FrameBuffer;
import com.evvolia.needforspeed.Engines.Graphics.OGL.GL;
import com.evvolia.needforspeed.Engines.Graphics.Utils.FSQ;
import com.evvolia.needforspeed.Engines.Utils.Mathematicals.Mathf;

import java.util.List;

/**
 * Draws the SupremeUI: the rects GraphicsEngine.Scene found, lowest total layer first, each as a
 * quad of the guiquad shader at its laid-out bounds, turned by its rotation, into an image of the
 * size GraphicsSettings gives the UI, which is then drawn over the screen. No UI art ships, so each
 * kind shows a plain colour (premultiplied by its alpha, as it is blended): a plain rect, a button
 * up or pressed, a progress bar's background with its fill over value / maxValue of its width, a
 * slide area. Every rect's draw adds to Engine.tempDrawCalls.
 */
public class GUIRenderer {

    /**
     * Shader path given to FSQ.load together with the screen quad.
     */
    private static final String GUI_SHADER = "Engine/GUI/guiquad";
    /**
     * Built once through color() and shared by every frame's draws.
     */
    private static final ColorINT RECT = color(0x40404040), BUTTON_UP = color(0xFF2850A0), BUTTON_PRESSED = color(0xFFF0B020),
            BAR_BACKGROUND = color(0xFF303030), BAR_FILL = color(0xFF30B040), SLIDE_AREA = color(0x80402060);

    /**
     * Starts at 1x1; the first bind in render resizes it to the UI image size.
     */
    private final FrameBuffer image = new FrameBuffer(1, 1);
    /**
     * Null until the first non-empty render, and again after lostContext.
     */
    private FSQ quad;

    private static ColorINT color(int argb) {
        ColorINT color = new ColorINT();
        color.set(argb);
        return color;
    }

    /**
     * The quad's program went with the context.
     */
    public void lostContext() {
        quad = null;
    }

    public void render(List<SUIRect> rects) {
        // With no rects nothing is bound, cleared or drawn, and the quad is not loaded.
        if (rects.isEmpty()) return;
        if (quad == null) {
            quad = new FSQ();
            quad.load(DefaultPostRenderer.SCREEN_QUAD, GUI_SHADER);
        }

        GraphicsSettings settings = Engine.getGameSettings().getGraphicsSettings();
        // Screen size, used both to scale the rect layout to 0..1 and to restore the viewport on
        // unbind.
        int width = Screen.getWidth(), height = Screen.getHeight();
        image.bind(settings.getImageWidth(), settings.getImageHeight(), settings.determineImageResolutionPercentage());
        // A transparent clear, so only the drawn rects cover the scene once the image is
        // composited.
        GL.glClearColor(0, 0, 0, 0);
        GL.clearDepthColorBuffer();
        GL.enableBlend();
        GL.setBlend(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        for (SUIRect rect : rects) draw(rect, width, height);
        image.unbind(width, height);
        // The composite runs after unbind, with the premultiplied blend still on, so the image's
        // transparent areas leave the scene visible.
        quad.draw(image.getColorTexture());
        // Restores the engine's normal blend for whatever draws next.
        GL.setNormalBlend();
    }

    /**
     * The rect's bounds (game view pixels, the UI being laid out at screen size) as 0..1 of the
     * image, in the colour of the control on its object.
     */
    private void draw(SUIRect rect, float width, float height) {
        // Example: layoutX 540 on a 1080-wide screen gives x = 0.5, and layoutW 216 gives w = 0.2.
        float x = rect.layoutX / width, y = rect.layoutY / height, w = rect.layoutW / width, h = rect.layoutH / height;
        Component control = control(rect.gameObject);
        ColorINT color = RECT;
        if (control instanceof SUIProgressBar) {
            SUIProgressBar bar = (SUIProgressBar) control;
            // The background is drawn at full width before the fill, so the fill lands on top of
            // it.
            draw(BAR_BACKGROUND, rect, x, y, w, h);
            color = BAR_FILL;
            // Example: value 30 of maxValue 120 scales the fill to a quarter of the rect's width;
            // clamp01 keeps the factor within 0..1.
            w *= Mathf.clamp01(bar.getValue() / bar.getMaxValue());
        } else if (control instanceof SUIButton) {
            color = ((SUIButton) control).isPressed() ? BUTTON_PRESSED : BUTTON_UP;
        } else if (control instanceof SUISlideArea) {
            color = SLIDE_AREA;
        }
        draw(color, rect, x, y, w, h);
    }

    private void draw(ColorINT color, SUIRect rect, float x, float y, float w, float h) {
        // Only a draw that FSQ reports as done is counted.
        if (quad.draw(TextureManager.whiteTexture, color, w, h, x, y, rect.getRotation())) Engine.tempDrawCalls++;
    }

    /**
     * The object's first enabled progress bar, button or slide area, or null.
     */
    private static Component control(GameObject object) {
        // A null object yields null. The scan stops at the first match, so the component order
        // decides between several controls.
        for (int i = 0; object != null && i < object.componentCountUnsafe(); i++) {
            Component component = object.componentAtUnsafe(i);
            // Any enabled SUITouchComponent is returned; in draw, one that is neither an SUIButton
            // nor an SUISlideArea keeps the plain RECT colour.
            if (component.enabled && (component instanceof SUIProgressBar || component instanceof SUITouchComponent)) return component;
        }
        return null;
    }
}
