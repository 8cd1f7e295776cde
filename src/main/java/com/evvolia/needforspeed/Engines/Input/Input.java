/*
 * Gathers touches from the UI thread, plus named keys and axes, and gives the engine thread a
 * per-frame view of them. onTouchEvent edits the pending list under its own lock. At the start of
 * each frame, preFrame copies every pending touch into touches, clears their began flag and drops
 * those already ended, then moves each key to its new state. posFrame stores each key's state for
 * the next frame's down and up edges. init wipes both lists and every key when a surface starts,
 * while keys and axes stay one per name for the life of the process.
 */
package com.evvolia.needforspeed.Engines.Input;

import android.content.Context;
import android.view.MotionEvent;

import com.evvolia.needforspeed.Engines.Input.VOS.Axis;
import com.evvolia.needforspeed.Engines.Input.VOS.Key;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The engine's input: named keys and axes, and the touches on the game surface. Touch events
 * arrive on the UI thread through onTouchEvent; preFrame turns them into the frame's touches,
 * which stay the same for the whole frame.
 */
public class Input {

    /**
     * One finger on the screen, in surface pixels (origin top-left).
     */
    public static class Touch {
        public final int id;
        public float x, y;
        /**
         * Where the finger went down; the copy constructor keeps it while x and y follow the
         * finger.
         */
        public final float startX, startY;
        /**
         * True on the frame the finger went down.
         */
        public boolean began;
        /**
         * True on the frame the finger was lifted; the touch is gone the frame after.
         */
        public boolean ended;

        public Touch(int id, float x, float y) {
            this.id = id;
            this.x = this.startX = x;
            this.y = this.startY = y;
        }

        /**
         * Frame snapshot: a separate object, so UI-thread edits to the pending touch after
         * preFrame do not change what the engine reads this frame.
         */
        private Touch(Touch t) {
            this(t.id, t.startX, t.startY);
            x = t.x;
            y = t.y;
            began = t.began;
            ended = t.ended;
        }
    }

    private static final Map<String, Key> keys = new ConcurrentHashMap<>();
    private static final Map<String, Axis> axes = new ConcurrentHashMap<>();
    /**
     * Touches as the UI thread sees them; guarded by itself.
     */
    private static final List<Touch> pending = new ArrayList<>();
    /**
     * Used only by init, preFrame and getTouches, all on the engine thread, so it takes no lock.
     */
    private static final List<Touch> touches = new ArrayList<>();

    /**
     * Clears the touches and key states (a new surface starts without input).
     */
    public static void init() {
        synchronized (pending) {
            pending.clear();
        }
        touches.clear();
        for (Key key : keys.values())
            key.reset();
    }

    /**
     * Takes the touches and key states for the coming frame.
     */
    public static void preFrame(Context context) {
        touches.clear();
        synchronized (pending) {
            for (int i = 0; i < pending.size(); i++) {
                Touch t = pending.get(i);
                // e.g. a finger that went down and up between two frames is copied once with began
                // and ended both true, then removed.
                touches.add(new Touch(t));
                // A finger lifted before this frame is reported once as ended, then dropped.
                t.began = false;
                if (t.ended)
                    pending.remove(i--);
            }
        }
        for (Key key : keys.values())
            key.preFrame();
    }

    public static void posFrame() {
        for (Key key : keys.values())
            key.posFrame();
    }

    /**
     * Feeds a touch event of the game surface (UI thread).
     *
     * @return true, the event is always used
     */
    public static boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int index = event.getActionIndex();
        synchronized (pending) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A pointer id can return while its old, ended touch still waits in pending;
                    // both stay in the list, and find returns only the live one.
                    Touch t = new Touch(event.getPointerId(index), event.getX(index), event.getY(index));
                    t.began = true;
                    pending.add(t);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move event carries every finger that is down, so each pointer is looked up
                    // by id; pointers with no live touch are ignored.
                    for (int p = 0; p < event.getPointerCount(); p++) {
                        Touch m = find(event.getPointerId(p));
                        if (m != null) {
                            m.x = event.getX(p);
                            m.y = event.getY(p);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // An up for an unknown or already ended pointer changes nothing.
                    Touch u = find(event.getPointerId(index));
                    if (u != null) {
                        u.x = event.getX(index);
                        u.y = event.getY(index);
                        u.ended = true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture ends every touch, so each shows as ended on the next
                    // frame and is then dropped.
                    for (Touch c : pending)
                        c.ended = true;
                    break;
            }
        }
        return true;
    }

    private static Touch find(int id) {
        // Skips ended touches, so moves and ups after a lift never reach the old touch.
        for (Touch t : pending)
            if (t.id == id && !t.ended)
                return t;
        return null;
    }

    /**
     * This frame's touches (engine thread).
     */
    public static List<Touch> getTouches() {
        // The same list object every frame, refilled by preFrame, so anything a reader changes in
        // it is lost at the next frame.
        return touches;
    }

    /**
     * The key of that name, made on first use.
     */
    public static Key getKey(String name) {
        // ConcurrentHashMap.computeIfAbsent yields one Key per name even when two threads ask at
        // once; a name not seen before starts released.
        return keys.computeIfAbsent(name, Key::new);
    }

    /**
     * The axis of that name, made on first use.
     */
    public static Axis getAxis(String name) {
        return axes.computeIfAbsent(name, Axis::new);
    }
}
