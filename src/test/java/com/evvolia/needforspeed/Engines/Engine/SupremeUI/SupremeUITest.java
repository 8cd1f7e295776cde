/*
 * Builds small UI worlds with the Game helpers, then drives them with frames and touches. The
 * checks cover the SUIRect layout, SUIButton and SUISlideArea state as the engine, Input and
 * scripts see it, and the draws. Touches are in pixels from the top left of a 1280 by 720 screen,
 * while rects sit from the bottom left, so y 670 is 50 pixels above the bottom edge.
 */
package com.evvolia.needforspeed.Engines.Engine.SupremeUI;

import com.evvolia.needforspeed.Activities.Main.Game;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component.Type;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components.SUIButton;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evvolia.needforspeed.Engines.Graphics.OGL.RecordingOGL;
import com.evvolia.needforspeed.Engines.Input.Input;
import com.evvolia.needforspeed.Engines.Input.VOS.Axis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import JAVARuntime.STargetRect;
import JAVARuntime.SUISlideArea;
import JAVARuntime.SUnitType;
import JAVARuntime.SpatialObject;

import java.util.Arrays;
import java.util.List;

import static android.view.MotionEvent.ACTION_MOVE;
import static com.evvolia.needforspeed.Activities.Main.Game.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The UI: the layout pass that places every rect on the screen, the touch components on them as
 * the engine and scripts use them, and its drawing.
 */
@RunWith(RobolectricTestRunner.class)
public class SupremeUITest {

    /**
     * Joins the laid-out x, y, width and height into one string, so a whole layout compares in a
     * single assert.
     */
    private static String bounds(String name) {
        SUIRect r = (SUIRect) find(name).findComponent(Type.SUIRect);
        return r.layoutX + "," + r.layoutY + "," + r.layoutW + "," + r.layoutH;
    }

    @Test
    public void layoutPassPlacesRectsByUnitsAndMarginsFromTheBottomLeft() {
        // Panel is 50% of 1280 by 720, giving 640 by 360, with a left margin of 10% of 1280 = 128.
        // layoutY counts down from the top, so Panel's top is 720 - 20 - 360 = 340. Box is 25% of
        // the panel (160 by 90), 10 pixels in from its left (138) and up from its bottom (340 +
        // 360 - 10 - 90 = 600).
        String box = comp("SUIRect", "'layoutInjection':{'width':25,'height':25,'leftMargin':10,'bottomMargin':10}");
        String panel = comp("SUIRect", "'layoutInjection':{'width':50,'height':50,'leftMargin':10,'leftMarginUnitType':'Percentage','bottomMargin':20}");
        Game g = Game.start(ui(obj("Panel", comps(panel), kids(obj("Box", comps(box))))), obj("Loose", comps(box)));
        g.frames(1);
        assertEquals("0,0,1280,720", bounds("UI"));
        assertEquals("128,340,640,360", bounds("Panel"));
        assertEquals("138,600,160,90", bounds("Box"));
        // A rect under no controller is not laid out.
        assertEquals("0,0,0,0", bounds("Loose"));
    }

    @Test
    public void scriptsSetRectValuesByNameAndReadTheirScreenSize() {
        Game g = Game.start(ui(obj("Box", comps(rect(0, 0, 100, 100)))));
        JAVARuntime.SUIRect box = (JAVARuntime.SUIRect) find("Box").toJAVARuntime().findComponent("suirect");
        // Entry names match regardless of case. The Percentage unit turns the width of 50 into 640
        // of 1280, while the height stays at 100 pixels.
        box.setInt("WIDTH", 50);
        box.setUnit("width", SUnitType.Percentage);
        g.frames(1);
        assertEquals(640, box.getScreenW());
        assertEquals(100, box.getScreenH());
        try {
            // An unknown entry name throws, with a message that names the entry.
            box.setInt("depth", 1);
            fail();
        } catch (RuntimeException e) {
            assertEquals("the entry depth cannot be found at this SUIRect", e.getMessage());
        }
    }

    @Test
    public void buttonIsPressedByTouchesOnItsRectAndHoldsItsKey() {
        Game g = Game.start(ui(obj("Fire", comps(rect(0, 0, 100, 100), comp("SUIButton", "'keyName':'fire'")))));
        SUIButton button = (SUIButton) find("Fire").findComponent(Type.SUIButton);
        // x 150 lies right of the 100-wide rect, so this press misses it.
        g.press(150, 670);
        assertFalse(button.isPressed());
        g.release(150, 670);
        // isDown holds from the touch until the next frame, which clears it and passes the pressed
        // state to the fire key. Releasing sets isUp at once.
        g.press(50, 670);
        assertTrue(button.isDown() && button.isPressed());
        g.frames(1);
        assertTrue(!button.isDown() && button.isPressed() && Input.getKey("fire").isPressed());
        g.release(50, 670);
        assertTrue(button.isUp() && !button.isPressed());
        // The key takes the button's state at the next frame.
        g.frames(1);
        assertFalse(Input.getKey("fire").isPressed());
    }

    @Test
    public void slideAreaFollowsTheFingerThatWentDownOnItWithinOneHalfSize() {
        Game g = Game.start(ui(obj("Pad", comps(rect(0, 0, 400, 200), comp("SUISlideArea", "'axisName':'stick'")))));
        Axis stick = Input.getAxis("stick");
        // The pad spans x 0 to 400 and y 520 to 720, centred on this press point. An offset is
        // divided by the half size (200, 100) and clamped. So +300 and 100 up give 1.5, clamped to
        // 1, and 1; then -50 and 50 down give -0.25 and -0.5.
        g.press(200, 620);
        g.touch(ACTION_MOVE, 500, 520);
        g.frames(1);
        assertEquals("1.0,1.0", stick.getValue().x + "," + stick.getValue().y);
        g.touch(ACTION_MOVE, 150, 670);
        g.frames(1);
        assertEquals("-0.25,-0.5", stick.getValue().x + "," + stick.getValue().y);
        // Releasing zeroes the axis at once, without waiting for a frame.
        g.release(150, 670);
        assertEquals("0.0,0.0", stick.getValue().x + "," + stick.getValue().y);
        // A finger that went down off the pad is not followed onto it.
        g.press(600, 620);
        g.touch(ACTION_MOVE, 100, 620);
        g.frames(1);
        assertEquals(0, stick.getValue().x, 0);
    }

    /**
     * Points a slide area at another object's rect and a new axis, and reads it each frame.
     */
    public static class SlideProbe extends JAVARuntime.Component {
        /**
         * Set from the script's 'pad' property, which names the Pad object.
         */
        public SpatialObject pad;
        public float x;
        public boolean pressed, down;
        private SUISlideArea area;

        @Override
        public void start() {
            area = (SUISlideArea) myObject.findComponent("suislidearea");
            area.setAxisName("steer");
            area.setTargetRectType(STargetRect.Object);
            area.setTargetRectObject(pad);
        }

        @Override
        public void repeat() {
            x = area.getAxis().getValue().getX();
            pressed = area.isPressed();
            // The OR keeps a down state that lasts a single frame from being lost by the next
            // frame's read.
            down |= area.isDown();
        }
    }

    @Test
    public void scriptPointsASlideAreaAndReadsItsDrag() {
        Game g = Game.start(obj("Stick", comps(comp("SUISlideArea", ""), script(SlideProbe.class.getName(), "'pad':'Pad'"))),
                ui(obj("Pad", comps(rect(0, 0, 400, 200)))));
        SlideProbe probe = get("Stick", SlideProbe.class);
        g.press(200, 620);
        // A drag 100 pixels left of the pad's centre gives -100 / 200 = -0.5.
        g.touch(ACTION_MOVE, 100, 620);
        g.frames(1);
        assertEquals("steer", probe.area.getAxisName());
        assertEquals(-0.5f, probe.x, 1e-4);
        assertTrue(probe.pressed && probe.down);
        g.release(100, 620);
        assertEquals(0, probe.x, 0);
        assertFalse(probe.pressed);
    }

    @Test
    public void rectsAreDrawnByLayerWithBarsFilledButtonsPressedAndNeedlesTurned() {
        // The disabled Hidden rect draws nothing, which is why six matrices are recorded.
        Game g = Game.start(ui(obj("Gauge", comps(script("SpeedOMeter", "'currentSpeed':50,'listenSpeedFromAxis':false,'lerp':false")),
                        kids(obj("Pivot", kids(obj("Needle", comps(rect(0, 0, 640, 360))))))),
                obj("Bar", comps(rect(0, 0, 640, 100), comp("SUIProgressBar", "'value':30,'maxValue':60"))),
                obj("Hidden", "'enabled':false", comps(rect(0, 0, 100, 100))), button("Fire", 1000)));
        RecordingOGL gl = RecordingOGL.install();
        g.press(1050, 670);
        // By total layer: the screen (0), the bar and its fill (2), the needle (3), the button (4);
        // then the UI image on the screen.
        List<float[]> matrices = gl.drawn("uMMatrix"), colors = gl.drawn("diffuseColor");
        assertEquals(6, matrices.size());
        // The x scale is the rect's width over the screen's: the bar is 640 / 1280 = 0.5, and its
        // fill, 30 of 60, is half of that, 0.25.
        assertEquals(0.5f, matrices.get(1)[0], 1e-6);
        assertEquals(0.25f, matrices.get(2)[0], 1e-6);
        // Turned by -45 degrees about Z: the needle's x axis (its width, 0.5 of the screen) points down-right.
        assertArrayEquals(new float[]{0.3536f, -0.3536f}, new float[]{matrices.get(3)[0], matrices.get(3)[1]}, 1e-4f);
        g.release(1050, 670);
        colors = gl.drawn("diffuseColor");
        // The button's colour drawn while pressed must differ from its colour after release, which
        // is the second-last draw, just before the UI image.
        assertFalse(Arrays.equals(colors.get(4), colors.get(colors.size() - 2)));
    }
}
