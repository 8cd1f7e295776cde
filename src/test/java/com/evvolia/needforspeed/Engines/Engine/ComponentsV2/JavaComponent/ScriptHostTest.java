/*
 * Checks the host that runs JAVARuntime.Component scripts named in a world file. It binds the
 * script's public fields from the file's values and object names, calls start, preRepeat, repeat
 * and stoppedRepeat according to the GameController state, and keeps other scripts running when
 * one throws or cannot be created. Game.start appears to run one frame already: every expected
 * count and call string here includes that frame.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.JavaComponent;

import com.evvolia.needforspeed.Activities.Main.Game;
import com.evvolia.needforspeed.Core.Components.GameController.GameController;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component.Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import JAVARuntime.Npc;
import JAVARuntime.SUIButton;
import JAVARuntime.SUnitType;
import JAVARuntime.SpatialObject;
import JAVARuntime.WorldFile;

import static com.evvolia.needforspeed.Activities.Main.Game.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The script host: making the script named in the world file, binding its fields, calling its
 * callbacks by the game's state, and going on when a script fails.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptHostTest {

    /**
     * Has one public field for each kind of value the host binds: primitives, a String, an enum,
     * an int array, an object by name, an array of names, a component, another script and a world
     * file path.
     */
    public static class Fields extends JAVARuntime.Component {
        public int count;
        public float speed;
        public boolean on;
        public String label;
        public SUnitType unit;
        public int[] list;
        public SpatialObject target, absent;
        public SpatialObject[] group;
        public SUIButton button;
        public Npc npc;
        public WorldFile next;
    }

    @Test
    public void worldFileValuesAndReferencesBindThePublicFields() {
        // 'absent' names an object that does not exist, and 'nope' matches no field. Neither one
        // stops the other fields from binding.
        Game.start(obj("Host", comps(script(Fields.class.getName(), "'count':3,'speed':2.5,'on':true,'label':'hi','unit':'Pixel',"
                        + "'list':[1,2],'target':'T','absent':'Nobody','group':['T','B'],'button':'B','npc':'N','next':'w.json','nope':1"))),
                obj("T"), obj("B", comps(comp("SUIButton", ""))), obj("N", comps(script("Npc", ""))));
        Fields f = get("Host", Fields.class);
        assertEquals("3 2.5 true hi Pixel", f.count + " " + f.speed + " " + f.on + " " + f.label + " " + f.unit);
        assertArrayEquals(new int[]{1, 2}, f.list);
        assertSame(find("T").toJAVARuntime(), f.target);
        // An object name with no match leaves the field null rather than failing the load.
        assertNull(f.absent);
        // Array entries resolve name by name in file order, so "B" is at index 1.
        assertSame(find("B").toJAVARuntime(), f.group[1]);
        // A field of a component type binds to that component on the named object, not to the
        // object itself.
        assertSame(find("B").findComponent(Type.SUIButton).toJAVARuntime(), f.button);
        // A field of a script type binds to the script instance running on the named object.
        assertSame(get("N", Npc.class), f.npc);
        assertEquals("w.json", f.next.getPath());
        // myObject and myTransform are filled by the host even though the file never names them.
        assertSame(find("Host").toJAVARuntime(), f.myObject);
        assertSame(find("Host").transform, f.myTransform.instance);
        // The unmatched key is reported on the console by its field name, and loading still
        // completes.
        assertTrue(console().toString(), console().toString().contains("field nope"));
    }

    /**
     * Appends one letter per callback, so the call string shows both which callbacks ran and their
     * order.
     */
    public static class Calls extends JAVARuntime.Component {
        public String calls = "";

        @Override
        public void start() {
            calls += "s";
        }

        @Override
        public void preRepeat() {
            calls += "p";
        }

        @Override
        public void repeat() {
            calls += "r";
        }

        @Override
        public void stoppedRepeat() {
            calls += "x";
        }
    }

    @Test
    public void startOnceThenRepeatWhileRunningAndStoppedRepeatWhilePausedOrStopped() {
        // The frame run by start gives "spr": start only once, then preRepeat before repeat.
        Game g = Game.start(obj("Host", comps(script(Calls.class.getName(), ""))));
        g.frames(1);
        GameController.pause();
        g.frames(2);
        GameController.stop();
        g.frames(1);
        GameController.play();
        g.frames(1);
        find("Host").setEnabled(false);
        g.frames(1);
        // Trace: start's frame gives spr, frames(1) gives pr, two paused frames give xx, one
        // stopped frame gives x, play gives pr, and the disabled object gets no callback at all.
        assertEquals("sprprxxxpr", get("Host", Calls.class).calls);
    }

    /**
     * Throws on every repeat, so each frame tests that the failure is caught again.
     */
    public static class Thrower extends JAVARuntime.Component {
        public int repeats;

        @Override
        public void repeat() {
            repeats++;
            throw new IllegalStateException("boom");
        }
    }

    @Test
    public void aFailingScriptIsReportedWithItsOwnStackAndTheGameGoesOn() {
        Game g = Game.start(obj("Bad", comps(script(Thrower.class.getName(), ""))), obj("Good", comps(script(Calls.class.getName(), ""))),
                obj("Lost", comps(script("NoSuchScript", ""))));
        g.frames(2);
        // Three repeats means start's frame plus two more frames: one throw does not stop the
        // script from being called later.
        assertEquals(3, get("Bad", Thrower.class).repeats);
        // The script on another object receives every call, exactly as if it ran alone.
        assertEquals("sprprpr", get("Good", Calls.class).calls);
        // Takes the first console line that mentions the exception's message, or an empty string
        // if there is none.
        String log = console().stream().filter(l -> l.contains("boom")).findFirst().orElse("");
        // The stack shown ends at the script's own frame.
        assertTrue(log, log.contains("Thrower.repeat"));
        // Splitting on the tab-prefixed "at" and getting two pieces means exactly one stack line
        // is printed, and it is the script's own.
        assertEquals(log, 2, log.split("\tat ").length);
        // A script class that cannot be found is reported once, not once per frame.
        assertEquals(1, console().stream().filter(l -> l.contains("Script NoSuchScript cannot be made")).count());
    }
}
