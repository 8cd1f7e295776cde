/*
 * Checks the per-frame component callbacks through Probe, which records each callback with its
 * object's name. Enabled objects get preUpdate, the parallel calls, update and posUpdate; disabled
 * objects and their children get the disabled variants; a component with no object is logged and
 * dropped. Probe.calls is static and shared, so each check reads it by object name.
 */
package com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components;

import com.evvolia.needforspeed.Activities.Main.Game;
import com.evvolia.needforspeed.Engines.Engine.Engine;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evvolia.needforspeed.Engines.Engine.World.WorldController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

import static com.evvolia.needforspeed.Activities.Main.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ObjectComponentsTest {

    @Test
    public void componentsRunEveryFrameAndADisabledObjectSwitchesOffItsSubtree() {
        // The same Probe text goes to all three objects, so each gets its own recorded calls.
        String probe = comps(Probe.json());
        Game g = Game.start(obj("On", probe, kids(obj("Off", "'enabled':false", probe, kids(obj("Under off", probe))))));
        g.frames(2);

        // Index 0 is left out; the first frame runs parallelStart and the second parallelUpdate,
        // each between preUpdate and update.
        assertEquals(Arrays.asList("preUpdate", "parallelStart", "update", "posUpdate", "preUpdate", "parallelUpdate", "update", "posUpdate"),
                Probe.of("On").subList(1, 9));
        // A disabled parent also disables its child Under off, which gets the same disabled
        // sequence; the second frame opens with disabledPreUpdate again.
        List<String> off = Arrays.asList("disabledPreUpdate", "parallelDisabledUpdate", "disabledUpdate", "disabledPreUpdate");
        assertEquals(off, Probe.of("Off").subList(1, 5));
        assertEquals(off, Probe.of("Under off").subList(1, 5));

        GameObject on = WorldController.findObject("On");
        // Disabling On's only component switches just that component to the disabled calls, while
        // enabling Off lets its child start, as parallelStart shows.
        on.componentAtUnsafe(0).enabled = false;
        WorldController.findObject("Off").setEnabled(true);
        int before = Probe.of("On").size();
        g.frames(1);
        assertEquals(Arrays.asList("disabledPreUpdate", "parallelDisabledUpdate", "disabledUpdate"), Probe.of("On").subList(before, before + 3));
        assertTrue(Probe.of("Under off").contains("parallelStart"));
    }

    @Test
    public void aComponentWhoseObjectIsGoneIsDropped() {
        Game g = Game.start();
        Probe orphan = new Probe() {
            public String getTittle() {
                return "Orphan";
            }
        };
        // Added straight to the engine's parallel list, with no GameObject behind it.
        Engine.addParallelComponent(orphan);
        GameObject holder = new GameObject("Holder", new Transform(), null);
        Probe removed = new Probe();
        holder.addComponent(removed);
        g.frames(3);

        // Over three frames the Engine log mentions Orphan only once, so the component is reported
        // once rather than on every frame.
        int orphanLogs = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine"))
            orphanLogs += item.msg.contains("Orphan") ? 1 : 0;
        assertEquals(1, orphanLogs);
        // removeComponent records onDetach at once as Holder's last call, and the two frames after
        // it add nothing more for Holder.
        holder.removeComponent(removed);
        int calls = Probe.of("Holder").size();
        g.frames(2);
        assertEquals("onDetach", Probe.of("Holder").get(calls - 1));
        assertEquals(calls, Probe.of("Holder").size());
    }
}
