/*
 * Checks script-API rules through the JAVARuntime classes: component lookup by name regardless of
 * case, per-second helpers that follow the scaled frame time, and facing and moving along an
 * object's own axes. Math, Time and Vector3 resolve to this package's classes here, not
 * java.lang's or the engine's.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Activities.Main.Game;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component.Type;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.evvolia.needforspeed.Activities.Main.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The rules of the scripting API that the game's scripts rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptApiTest {

    @Test
    public void findComponentIgnoresCaseAndGivesTheScriptSideObject() {
        Game.start(obj("O", comps(comp("SUIRect", ""), comp("SUIButton", ""), script("Npc", ""))));
        GameObject o = find("O");
        SpatialObject so = o.toJAVARuntime();
        // The engine component's toJAVARuntime and the lookup by name give the very same
        // script-side object.
        assertSame(o.findComponent(Type.SUIButton).toJAVARuntime(), so.findComponent("suibutton"));
        assertSame(o.findComponent(Type.SUIRect).toJAVARuntime(), so.findComponent("SUIRECT"));
        // A script component is found by its class name and comes back as the script instance
        // itself.
        assertSame(get("O", Npc.class), so.findComponent("npc"));
        // A component the object lacks gives null.
        assertNull(so.findComponent("SUIProgressBar"));
    }

    @Test
    public void perSecondHelpersScaleByTheScaledFrameTime() {
        Game g = Game.start(obj("O"));
        assertEquals(10 * DT, Math.bySecond(10), 1e-4);
        // 5 per second of the way: a tenth in a frame of DT.
        assertEquals(10 * 5 * DT, Math.lerpInSeconds(0, 10, 5), 1e-3);
        // A rate that passes the target in one frame stops at it.
        assertEquals(10, Math.lerpInSeconds(0, 10, 1000), 0);
        // Half time speed halves the scaled frame time from the next frame on.
        Time.setTimeSpeed(0.5f);
        g.frames(1);
        assertEquals(5 * DT, Math.bySecond(10), 1e-4);
        Time.setTimeScale(0);
        g.frames(1);
        // A time scale of 0 makes every per-second amount zero, and the engine's own Time reports
        // the same scale.
        assertEquals(0, Math.bySecond(10), 0);
        assertEquals(0, com.evvolia.needforspeed.Engines.Engine.Time.getTimeScale(), 0);
    }

    @Test
    public void objectsMoveAlongTheirOwnAxesAndLookAcrossTheGround() {
        Game g = Game.start(obj("O"), obj("Above", pos(10, 50, 0)));
        SpatialObject o = find("O").toJAVARuntime();
        // Facing the point above and to the +X side turns only about Y: forward becomes +X.
        o.lookToIgnoreY(find("Above").toJAVARuntime());
        Vector3 forward = new Vector3();
        o.getTransform().forward(forward);
        assertEquals(1, forward.getX(), 1e-5);
        assertEquals(0, forward.getY(), 1e-6);
        // Moves along the object's own forward, now +X, by 10 units per second for one frame's
        // time, with no frame run.
        o.moveInSeconds(0, 0, 10);
        assertEquals(10 * DT, o.getTransform().getPosition().getX(), 1e-4);
        assertEquals(0, o.getTransform().getPosition().getZ(), 1e-4);
        // A null target gives infinite distance rather than an exception.
        assertEquals(Float.POSITIVE_INFINITY, o.distance(null), 0);
    }
}
