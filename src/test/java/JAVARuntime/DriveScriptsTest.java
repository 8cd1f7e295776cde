/*
 * Starts small worlds through Game's helpers, drives them with touches and frame steps, then
 * checks component state by object name. The checks cover wheel torque and steer from the car
 * buttons, the chase camera, the speedometer needle and gauge layout, a spinning script, and the
 * wheel script's matrix work.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Activities.Main.Game;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component.Type;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts.Types.Coordinator.SUICoordinatorInjection;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Utils.SUIUnit;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector3;
import com.evvolia.needforspeed.Engines.Engine.World.WorldController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static android.view.MotionEvent.ACTION_MOVE;
import static com.evvolia.needforspeed.Activities.Main.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The driving scripts in a loaded world: car controls, chase camera, speedometer, spinning and
 * wheel model objects.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveScriptsTest {

    /**
     * Casts the named object's VehicleWheel component; a missing object or component fails the
     * test with an exception.
     */
    private static com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Vehicle.VehicleWheel wheel(String name) {
        return (com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Vehicle.VehicleWheel) find(name).findComponent(Type.VehicleWheel);
    }

    /**
     * All four wheels must share the torque while only the front pair steers; BL is checked at
     * zero steer, and BR's steer is not read.
     */
    private static void assertWheels(float torque, float steer) {
        for (String name : new String[]{"FL", "FR", "BL", "BR"})
            assertEquals(name, torque, wheel(name).getTorque(), 0);
        assertEquals(steer, wheel("FL").getSteer(), 0);
        assertEquals(steer, wheel("FR").getSteer(), 0);
        assertEquals(0, wheel("BL").getSteer(), 0);
    }

    @Test
    public void buttonsDriveAndSteerTheWheels() {
        String wheel = comps(comp("VehicleWheel", ""));
        Game g = Game.start(obj("Car", comps(script("Controller", "'fl':'FL','fr':'FR','bl':'BL','br':'BR',"
                        + "'acc':'Acc','rev':'Rev','left':'Left','right':'Right'")),
                        kids(obj("FL", wheel), obj("FR", wheel), obj("BL", wheel), obj("BR", wheel))),
                ui(button("Acc", 0), button("Rev", 100), button("Left", 200), button("Right", 300)));
        // The buttons sit at x 0, 100, 200 and 300, so presses at 50, 150, 250 and 350 hit Acc,
        // Rev, Left and Right; Acc gives torque 500.
        g.press(50, 670);
        assertWheels(500, 0);
        // Release brings the torque back to zero, so the controller follows held buttons rather
        // than latching.
        g.release(50, 670);
        assertWheels(0, 0);
        g.press(150, 670);
        assertWheels(-200, 0);
        g.release(150, 670);
        g.press(250, 670);
        // Left turns the front wheels to +30 and Right to -30, with no torque; Rev before them
        // gave -200.
        assertWheels(0, 30);
        g.release(250, 670);
        g.press(350, 670);
        assertWheels(0, -30);
    }

    @Test
    public void cameraFollowsBehindTheCarAndTurnsWithIt() {
        // The camera starts 20 behind the car at height 4.
        Game g = Game.start(obj("Car"), obj("Cam", pos(0, 4, -20), comps(script("CameraSmoothFollow", "'target':'Car'"))));
        GameObject cam = find("Cam");
        // Checked straight after start: the camera already sits at z -8 behind the car and keeps
        // its height.
        assertEquals(-8, cam.transform.getPosition().z, 1e-3);
        assertEquals(4, cam.transform.getPosition().y, 1e-3);
        // The car turns to face +X: the camera goes to its back (-X) and turns towards +X.
        find("Car").transform.getRotation().setFromEuler(0, 90, 0);
        // Sixty frames let the smoothing settle within the 1e-2 tolerance.
        g.frames(60);
        assertEquals(-8, cam.transform.getPosition().x, 1e-2);
        assertEquals(0, cam.transform.getPosition().z, 1e-2);
        Vector3 forward = new Vector3();
        cam.transform.forward(forward);
        // java.lang.Math is spelled out because Math in this package names the script-side class;
        // a forward x above 0.85 with z under 0.1 means the camera faces roughly +X.
        assertTrue(forward.toString(), forward.x > 0.85f && java.lang.Math.abs(forward.z) < 0.1f);
    }

    /**
     * A drag pad writing axis "speedometer", and the gauge: Meter [SpeedOMeter] > Gauge [rect
     * 200 x 100, SpeedOMeterSizeMatch] > Pivot [rect] > Needle [rect].
     */
    private static Game meter() {
        return Game.start(ui(obj("Pad", comps(rect(800, 0, 200, 200), comp("SUISlideArea", "'axisName':'speedometer'"))),
                obj("Meter", comps(script("SpeedOMeter", "'carMaxSpeed':1,'lerp':false")), kids(
                        obj("Gauge", comps(rect(0, 0, 200, 100), script("SpeedOMeterSizeMatch", "")), kids(
                                obj("Pivot", comps(comp("SUIRect", "")), kids(obj("Needle", comps(comp("SUIRect", "")))))))))));
    }

    private static SUIRect rectOf(String name) {
        return (SUIRect) find(name).findComponent(Type.SUIRect);
    }

    @Test
    public void needleFollowsTheSpeedometerAxis() {
        Game g = meter();
        g.press(900, 620);
        // Half of the pad's half width to the right: axis 0.5 of max speed 1 gives 45 degrees.
        g.touch(ACTION_MOVE, 950, 620);
        g.frames(1);
        assertEquals(0.5f, com.evvolia.needforspeed.Engines.Input.Input.getAxis("speedometer").getValue().x, 1e-4);
        com.evvolia.needforspeed.Engines.Engine.Quaternion.Quaternion q = rectOf("Pivot").getRotation();
        // 2 * atan2(z, w) recovers the rotation about Z from the quaternion; -45 degrees is the
        // half-scale needle.
        assertEquals(-45, java.lang.Math.toDegrees(2 * java.lang.Math.atan2(q.z, q.w)), 1e-2);
        g.release(950, 620);
        assertEquals(0, rectOf("Pivot").getRotation().z, 1e-6);
    }

    @Test
    public void gaugeSizesPivotAndNeedleFromItsScreenSize() {
        Game g = meter();
        // Two frames let layout and the size-match script run before sizes are read.
        g.frames(2);
        SUICoordinatorInjection in = (SUICoordinatorInjection) rectOf("Pivot").getLayoutInjection();
        assertEquals(SUIUnit.UnitType.Pixel, in.widthUnitType);
        SUIRect pivot = rectOf("Pivot"), needle = rectOf("Needle");
        // The pivot comes out at half the gauge's 200 x 100 size and the needle at its full size,
        // with the needle's layoutY 50 less than the pivot's.
        assertEquals("100,620,100,50", pivot.layoutX + "," + pivot.layoutY + "," + pivot.layoutW + "," + pivot.layoutH);
        assertEquals("100,570,200,100", needle.layoutX + "," + needle.layoutY + "," + needle.layoutW + "," + needle.layoutH);
    }

    @Test
    public void objectSpinsFortyFiveDegreesPerSecondOnXAndY() {
        Game g = Game.start(obj("Cube", comps(script("MyScript", ""))));
        g.frames(49);
        // 50 frames of DT: 45 degrees on X and on Y, about 63.6 degrees about the (1, 1, 0) axis.
        com.evvolia.needforspeed.Engines.Engine.Quaternion.Quaternion q = find("Cube").transform.getRotation();
        // 2 * acos(w) is the total rotation angle; equal X and Y turns of 45 per second combine to
        // 45 * sqrt(2) per second about (1, 1, 0), checked within half a degree.
        assertEquals(45 * java.lang.Math.sqrt(2) * 50 * DT, java.lang.Math.toDegrees(2 * java.lang.Math.acos(q.w)), 0.5);
        assertEquals(q.x, q.y, 1e-3);
        // With the time scale at 0, further frames must leave the rotation unchanged.
        com.evvolia.needforspeed.Engines.Engine.Time.setTimeScale(0);
        g.frames(5);
        assertEquals(q.toString(), find("Cube").transform.getRotation().toString());
    }

    @Test
    public void wheelModelMatricesAreRebuiltEachFrame() {
        // The wheel sits at local (1, 0, 2) under the spinning car.
        Game g = Game.start(obj("Car", comps(script("MyScript", "")), kids(obj("Wheel", pos(1, 0, 2), comps(script("CarSpringModel", ""))))));
        g.frames(3);
        // Nothing else reads them: only the wheel script rebuilds the spinning car's and the wheel's matrices.
        assertEquals(2, WorldController.loadedWorld.matrixCount);
        Vector3 expected = new Vector3(1, 0, 2);
        // The car stays at the origin, so the wheel's global position is its local offset turned
        // by the car's rotation.
        find("Car").transform.getRotation().rotateVector(expected, expected);
        assertEquals(0, expected.distance(find("Wheel").transform.getGlobalPosition()), 1e-5);
    }
}
