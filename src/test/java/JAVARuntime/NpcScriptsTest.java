/*
 * Builds worlds of Npc script objects with named waypoint objects, steps frames, and checks where
 * each NPC ends up and which end-of-path rule it followed. It also checks how hits lower an NPC's
 * life and the bar that shows it.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Activities.Main.Game;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component.Type;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components.SUIProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.evvolia.needforspeed.Activities.Main.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * NPCs walking waypoint chains, and the demo that hits an NPC and shows its life.
 */
@RunWith(RobolectricTestRunner.class)
public class NpcScriptsTest {

    /**
     * An NPC at x, 0, z walking the chain name1 (x, 0, 4), name2 (x, 0, 8), name3 (x + 4, 0, 8).
     */
    private static String[] walker(String name, float x, float z, String fields) {
        // FindName is the NPC's own name, which prefixes its three waypoint objects, and EndPoint
        // is 3, their count.
        return new String[]{obj(name, pos(x, 0, z), comps(script("Npc", "'EndPoint':3,'Move':true,'MovmentSpeed':20,'FindName':'"
                + name + "'," + fields))),
                obj(name + "1", pos(x, 0, 4)), obj(name + "2", pos(x, 0, 8)), obj(name + "3", pos(x + 4, 0, 8))};
    }

    private static float distance(String a, String b) {
        return find(a).transform.getGlobalPosition().distance(find(b).transform.getGlobalPosition());
    }

    @Test
    public void npcsWalkTheirWaypointsAndStopTurnOrVanishAtTheEnd() {
        String[] all = new String[12];
        // The three walkers sit 20 apart on X so their chains do not overlap; c starts at z 12 and
        // walks its chain backwards.
        System.arraycopy(walker("a", 0, 0, "'EndPointSystem':'Stop'"), 0, all, 0, 4);
        System.arraycopy(walker("b", 20, 0, "'EndPointSystem':'BackAndForth'"), 0, all, 4, 4);
        System.arraycopy(walker("c", 40, 12, "'EndPointSystem':'Destroyer','MovmentType':'Back'"), 0, all, 8, 4);
        Game g = Game.start(all);
        // The script-side handle is taken before c is destroyed, so exists() can still be checked
        // afterwards.
        SpatialObject c = find("c").toJAVARuntime();
        boolean bAtEnd = false, bBack = false;
        for (int i = 0; i < 90; i++) {
            g.frames(1);
            // b must first come within 0.5 of b3 and only after that within 0.5 of b1, which shows
            // it turned back.
            bAtEnd |= distance("b", "b3") <= 0.5f;
            bBack |= bAtEnd && distance("b", "b1") <= 0.5f;
        }
        Npc a = get("a", Npc.class);
        assertFalse(a.Move);
        assertTrue(distance("a", "a3") <= 0.5f);
        // b is still moving after turning, unlike a, which stopped at a3.
        assertTrue(bAtEnd && bBack && get("b", Npc.class).Move);
        // c walked back from c3 to c1, then destroyed itself.
        assertNull(find("c"));
        assertFalse(c.exists());
        // Any exception the scripts logged during the walks fails the test here.
        assertFalse(console().toString(), console().toString().contains("Exception"));
    }

    @Test
    public void eachHitTakesFourLifeAndTheBarShowsIt() {
        Game g = Game.start(obj("Npc", comps(script("Npc", ""))),
                obj("Demo", comps(script("exemplo", "'npc':'Npc','button':'Hit','lifeview':'Bar'"))),
                ui(button("Hit", 0), obj("Bar", comps(rect(0, 600, 300, 20), comp("SUIProgressBar", "'maxValue':50")))));
        for (int i = 0; i < 3; i++) {
            g.press(50, 670);
            // Two frames held per press; three hits take life from 100 to 88, four each.
            g.frames(2);
            g.release(50, 670);
        }
        assertEquals(88, get("Npc", Npc.class).life, 0);
        SUIProgressBar bar = (SUIProgressBar) find("Bar").findComponent(Type.SUIProgressBar);
        assertEquals(88, bar.getValue(), 0);
        // The script replaced the bar's starting max of 50 with 100.
        assertEquals(100, bar.getMaxValue(), 0);
    }
}
