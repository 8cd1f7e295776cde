/*
 * Builds world JSON from small string helpers, writes it into the project folder and starts
 * MainActivity on it through Host, then draws frames on the calling thread with a chosen frame
 * length. open resets shared static state before the start: the last loaded world, the play state,
 * the time scale and the log. It then primes Time with twenty frames of DT, waits for the engine's
 * ring buffer to drain, and runs frames until the new world is loaded. Each frame's length is set
 * by moving Time's private startTime back by reflection just before the frame is drawn. Tests then
 * touch the first view under the content root, set keys, find objects by name and read console
 * lines from the Robolectric log.
 */
package com.evvolia.needforspeed.Activities.Main;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.evvolia.needforspeed.Core.Components.GameController.GameController;
import com.evvolia.needforspeed.Engines.Engine.Engine;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Engine.Time;
import com.evvolia.needforspeed.Engines.Engine.World.World;
import com.evvolia.needforspeed.Engines.Engine.World.WorldController;
import com.evvolia.needforspeed.Engines.Graphics.OGL.RecordingOGL;
import com.evvolia.needforspeed.Engines.Input.Input;
import com.lmax.disruptor.RingBuffer;

import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Runs the game on a world file written from JSON (with ' for ") into the project folder, with a
 * steady clock of DT seconds per frame, touches on the game view and keys.
 */
public class Game {

    /**
     * One frame is 0.02 s, so 50 frames make one second of game time.
     */
    public static final float DT = 0.02f;
    public final MainActivity activity;

    private Game(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Writes a world of these objects, starts the game on it and runs frames until it is loaded;
     * the scripts have then run their first frame.
     */
    public static Game start(String... objects) {
        return open(write(world(objects)));
    }

    /**
     * Starts the game on the world file and runs frames until it is loaded.
     */
    public static Game open(String path) {
        return open(path, false);
    }

    /**
     * Starts on a world of a camera "Camera" 5 units behind the origin and looking at it (with
     * these ligthSettings members and camera fields) and the objects. GL is recorded
     * (RecordingOGL.last) from the first frame on.
     */
    public static Game view(String ligthSettings, String camera, String... objects) {
        String cam = obj("Camera", pos(0, 0, -5), comps(comp("Camera", camera)));
        return open(write("{'ligthSettings':{" + ligthSettings + "},'objects':[" + cam
                + (objects.length > 0 ? "," + String.join(",", objects) : "") + "]}"), true);
    }

    private static Game open(String path, boolean recordGL) {
        // The last test's world is dropped so that its scripts do not run while this one loads;
        // its objects are destroyed so that their components leave the engine's lists.
        World last = WorldController.loadedWorld;
        WorldController.loadedWorld = null;
        if (last != null)
            for (GameObject object : last.getObjects()) object.turnGarbage();
        // Play state and time scale are set through static calls, so an earlier test that paused
        // or scaled time would otherwise carry over into this one.
        GameController.play();
        Time.setTimeScale(1);
        // Cleared here so that console() returns only lines written since this game started.
        ShadowLog.clear();
        Game game = new Game(Host.start(path));
        if (recordGL)
            RecordingOGL.install();
        // Twenty steady frames fill Time's window and its window of means.
        for (int i = 0; i < 20; i++) {
            // Stamped DT back before each addFrame, so that Time records DT as the length of every
            // priming frame.
            lastFrameAgo(DT);
            Time.addFrame();
        }
        // The start's load, and whatever an earlier test left queued before it, run in one frame.
        handedOver();
        // loadedWorld was set to null above, so this waits for any loaded world, which can only be
        // the one just started.
        game.untilWorldChanges(null);
        return game;
    }

    public static String world(String... objects) {
        return "{'objects':[" + String.join(",", objects) + "]}";
    }

    /**
     * Writes the world JSON to a new file in the project folder and gives its absolute path
     * (which keeps the project folder where it is).
     */
    public static String write(String json) {
        try {
            File folder = ProjectFiles.folder();
            folder.mkdirs();
            // createTempFile gives every call its own file name, so worlds written by different
            // tests never overwrite each other.
            File file = File.createTempFile("world", ".json", folder);
            file.deleteOnExit();
            // Every single quote becomes a double quote, so object names and field values cannot
            // hold an apostrophe.
            Files.write(file.toPath(), json.replace('\'', '"').getBytes("UTF-8"));
            return file.getAbsolutePath();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * An object: its name, then properties such as pos(...), comps(...), kids(...).
     */
    public static String obj(String name, String... props) {
        // For example, obj("A") gives {'name':'A'}, and obj("A", pos(1, 0, 0)) adds
        // ,'transform':{'position':{'x':1.0,'y':0.0,'z':0.0}}.
        return "{'name':'" + name + "'" + (props.length > 0 ? "," + String.join(",", props) : "") + "}";
    }

    public static String pos(float x, float y, float z) {
        // The floats are joined as Java prints them, so -5 becomes -5.0. This helper writes the
        // whole transform member, so it cannot be combined with another transform property on the
        // same object.
        return "'transform':{'position':{'x':" + x + ",'y':" + y + ",'z':" + z + "}}";
    }

    public static String comps(String... components) {
        return "'components':[" + String.join(",", components) + "]";
    }

    public static String kids(String... objects) {
        return "'children':[" + String.join(",", objects) + "]";
    }

    public static String comp(String serializedName, String fields) {
        // With empty fields only the name is written, e.g. comp("SUIButton", "") gives
        // {'serializedName':'SUIButton'}.
        return "{'serializedName':'" + serializedName + "'" + (fields.isEmpty() ? "" : "," + fields) + "}";
    }

    /**
     * The script host with the script class and its field values.
     */
    public static String script(String scriptClass, String fields) {
        return comp("JavaComponent", "'scriptClass':'" + scriptClass + "','fields':{" + fields + "}");
    }

    /**
     * A rect of w x h pixels, placed by its left and bottom margins in its parent.
     */
    public static String rect(int left, int bottom, int w, int h) {
        return comp("SUIRect", "'layoutInjection':{'width':" + w + ",'widthUnitType':'Pixel','height':" + h
                + ",'heightUnitType':'Pixel','leftMargin':" + left + ",'bottomMargin':" + bottom + "}");
    }

    /**
     * A UI root filling the screen (controller and rect) holding these objects.
     */
    public static String ui(String... objects) {
        return obj("UI", comps(comp("SUIController", ""), comp("SUIRect", "")), kids(objects));
    }

    /**
     * A 100 x 100 pixel button at the bottom of the screen, from the given left edge.
     */
    public static String button(String name, int left) {
        // For example, button("B", 200) covers screen x 200 to 300, and with Host's 720-pixel
        // height it covers MotionEvent y 620 to 720, since those coordinates count down from the
        // top.
        return obj(name, comps(rect(left, 0, 100, 100), comp("SUIButton", "")));
    }

    /**
     * Runs frames of DT seconds each.
     */
    public void frames(int count) {
        for (int i = 0; i < count; i++)
            frame(DT);
    }

    /**
     * Runs one frame that lasts the given seconds.
     */
    public void frame(float seconds) {
        // The stamp is set right before the draw, so that frame measures the given seconds and not
        // the wall time since the last one.
        lastFrameAgo(seconds);
        Host.frames(activity, 1);
    }

    /**
     * Sets Time's last frame stamp the given seconds back.
     */
    public static void lastFrameAgo(float seconds) {
        try {
            Field start = Time.class.getDeclaredField("startTime");
            start.setAccessible(true);
            // The stamp is in nanoseconds: 0.02 s puts it 20,000,000 ns before now.
            start.setLong(null, System.nanoTime() - (long) (seconds * 1e9));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Waits until the thread between Engine.postOnEngine and the frame's queue has taken everything
     * posted so far; the next frame runs it.
     */
    public static void handedOver() {
        try {
            Field field = Engine.class.getDeclaredField("runnableRingBuffer");
            field.setAccessible(true);
            RingBuffer<?> ring = (RingBuffer<?>) field.get(null);
            // The buffer is empty when its remaining capacity equals its size. The loop polls
            // every millisecond and has no time limit.
            while (ring.remainingCapacity() < ring.getBufferSize())
                Thread.sleep(1);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs frames until a world other than the given one is loaded.
     */
    public void untilWorldChanges(World old) {
        // A new world reference alone is not enough; isLoaded must also hold before the wait ends.
        until(() -> WorldController.loadedWorld != old && WorldController.isLoaded());
    }

    /**
     * Runs frames until done holds, for 20 seconds at most (work posted to the engine passes
     * through another thread first; bakes and builds run on workers).
     */
    public void until(BooleanSupplier done) {
        // The limit is wall-clock time, not game time. The condition is checked before each frame,
        // so no frame runs when it already holds.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            frames(1);
            try {
                // The pause gives the engine's handover thread and its workers time to run between
                // frames.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Fails the test once 20 s have passed without the condition holding.
        assertTrue("not reached in 20 s", done.getAsBoolean());
    }

    /**
     * Sends a touch (MotionEvent action) at screen pixels to the game view.
     */
    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are the same instant. The event is recycled after the
        // dispatch returns, so no handler may keep it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Puts a finger down at screen pixels and runs a frame.
     */
    public void press(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(1);
    }

    /**
     * Lifts the finger and runs two frames (on the first the touch is reported as ended).
     */
    public void release(float x, float y) {
        touch(MotionEvent.ACTION_UP, x, y);
        frames(2);
    }

    public static void key(String name, boolean pressed) {
        // Only the key's state is set; scripts see the change on the next frame that is run.
        Input.getKey(name).setPressed(pressed);
    }

    public static GameObject find(String name) {
        return WorldController.findObject(name);
    }

    /**
     * The script (or component wrapper) of that class on the named object.
     */
    public static <T> T get(String object, Class<T> type) {
        // The lookup is by simple class name, so two scripts with the same simple name in
        // different packages are not told apart. A missing object throws NullPointerException.
        return type.cast(find(object).toJAVARuntime().findComponent(type.getSimpleName()));
    }

    /**
     * The console lines written so far.
     */
    public static List<String> console() {
        List<String> lines = new ArrayList<>();
        // Only lines logged under the "CONSOLE Log" tag are returned, in the order they were
        // logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CONSOLE Log"))
            lines.add(item.msg);
        return lines;
    }
}
