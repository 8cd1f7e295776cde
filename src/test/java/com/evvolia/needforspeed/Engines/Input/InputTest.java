/*
 * Starts a Game with a probe script that returns one string per frame, and checks key and touch
 * states frame by frame in Probe.seen.
 */
package com.evvolia.needforspeed.Engines.Input;

import com.evvolia.needforspeed.Activities.Main.Game;
import com.evvolia.needforspeed.Activities.Main.Probe;
import com.evvolia.needforspeed.Engines.Input.VOS.Key;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static com.evvolia.needforspeed.Activities.Main.Game.key;
import static com.evvolia.needforspeed.Activities.Main.Probe.probe;
import static org.junit.Assert.assertEquals;

/**
 * Keys and touches as scripts see them during the frames.
 */
@RunWith(RobolectricTestRunner.class)
public class InputTest {

    @Test
    public void keyIsDownOnOneFrameHeldWhilePressedAndUpOnRelease() {
        // Game.start itself adds one entry, before any input, so four frames give five strings.
        Game g = Game.start(probe(() -> {
            Key k = Input.getKey("fire");
            return (k.isDown() ? "down " : "") + (k.isPressed() ? "held" : "") + (k.isUp() ? "up" : "");
        }));
        key("fire", true);
        g.frames(2);
        key("fire", false);
        g.frames(2);
        // Trace: the first entry comes from start. The press gives "down held" and then "held".
        // The release gives "up" and then "".
        assertEquals(Arrays.asList("", "down held", "held", "up", ""), Probe.seen);
    }

    @Test
    public void touchesOfTheGameViewLastFromDownToTheFrameAfterUp() {
        Game g = Game.start(probe(() -> {
            String s = "";
            // Coordinates are truncated to int.
            for (Input.Touch t : Input.getTouches())
                s += (int) t.x + "," + (int) t.y + (t.began ? " began" : "") + (t.ended ? " ended" : "") + ";";
            return s;
        }));
        g.touch(ACTION_DOWN, 100, 200);
        g.frames(2);
        g.touch(ACTION_MOVE, 150, 250);
        // The move and the up arrive between the same two frames, so only the final position
        // 160,260 is seen, already ended; 150,250 never appears.
        g.touch(ACTION_UP, 160, 260);
        g.frames(2);
        // A tap between two frames is still seen once; a cancel ends the touch.
        g.touch(ACTION_DOWN, 10, 20);
        g.touch(ACTION_UP, 10, 20);
        g.frames(1);
        g.touch(ACTION_DOWN, 30, 40);
        g.touch(ACTION_CANCEL, 30, 40);
        g.frames(1);
        // Trace: the ended touch is gone by the next frame (""). The tap and the cancel each show
        // for one frame as both began and ended.
        assertEquals(Arrays.asList("", "100,200 began;", "100,200;", "160,260 ended;", "", "10,20 began ended;",
                "30,40 began ended;"), Probe.seen);
    }
}
