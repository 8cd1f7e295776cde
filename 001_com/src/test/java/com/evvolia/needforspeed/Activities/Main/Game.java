package com.evvolia.needforspeed.Activities.Main;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.evvolia.needforspeed.Core.Components.GameController.GameController;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Engine.Time;
import com.evvolia.needforspeed.Engines.Engine.World.World;
import com.evvolia.needforspeed.Engines.Engine.World.WorldController;
import com.evvolia.needforspeed.Engines.Input.Input;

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
 * Runs the game on a world file written from JSON (with ' for "), with a steady clock of DT seconds
 * per frame, touches on the game view and keys.
 */
public class Game {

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
        // The last test's world is dropped so that its scripts do not run while this one loads;
        // its objects are destroyed so that their components leave the engine's lists.
        World last = WorldController.loadedWorld;
        WorldController.loadedWorld = null;
        if (last != null)
            for (GameObject object : last.getObjects()) object.turnGarbage();
        GameController.play();
        Time.setTimeScale(1);
        ShadowLog.clear();
        Game game = new Game(Host.start(write(world(objects))));
        // Ten steady frames fill Time's averaging window.
        for (int i = 0; i < 12; i++) {
            step();
            Time.addFrame();
        }
        game.untilWorldChanges(null);
        return game;
    }

    public static String world(String... objects) {
        return "{'objects':[" + String.join(",", objects) + "]}";
    }

    /**
     * Writes the world JSON to a new temporary file and gives its path.
     */
    public static String write(String json) {
        try {
            File file = File.createTempFile("world", ".json");
            file.deleteOnExit();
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
        return "{'name':'" + name + "'" + (props.length > 0 ? "," + String.join(",", props) : "") + "}";
    }

    public static String pos(float x, float y, float z) {
        return "'transform':{'position':{'x':" + x + ",'y':" + y + ",'z':" + z + "}}";
    }

    public static String comps(String... components) {
        return "'components':[" + String.join(",", components) + "]";
    }

    public static String kids(String... objects) {
        return "'children':[" + String.join(",", objects) + "]";
    }

    public static String comp(String serializedName, String fields) {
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
        return obj(name, comps(rect(left, 0, 100, 100), comp("SUIButton", "")));
    }

    /**
     * Runs frames, the clock going DT ahead before each.
     */
    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            step();
            Host.frames(activity, 1);
        }
    }

    /**
     * Sets Time's last frame stamp DT seconds back, so the coming frame lasts DT.
     */
    private static void step() {
        try {
            Field start = Time.class.getDeclaredField("startTime");
            start.setAccessible(true);
            start.setLong(null, System.nanoTime() - (long) (DT * 1e9));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs frames until a world other than the given one is loaded.
     */
    public void untilWorldChanges(World old) {
        until(() -> WorldController.loadedWorld != old && WorldController.isLoaded());
    }

    /**
     * Runs frames until done holds (work posted to the engine passes through another thread first).
     */
    public void until(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            frames(1);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("not reached in 400 frames", done.getAsBoolean());
    }

    /**
     * Sends a touch (MotionEvent action) at screen pixels to the game view.
     */
    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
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
        Input.getKey(name).setPressed(pressed);
    }

    public static GameObject find(String name) {
        return WorldController.findObject(name);
    }

    /**
     * The script (or component wrapper) of that class on the named object.
     */
    public static <T> T get(String object, Class<T> type) {
        return type.cast(find(object).toJAVARuntime().findComponent(type.getSimpleName()));
    }

    /**
     * The console lines written so far.
     */
    public static List<String> console() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CONSOLE Log"))
            lines.add(item.msg);
        return lines;
    }
}
