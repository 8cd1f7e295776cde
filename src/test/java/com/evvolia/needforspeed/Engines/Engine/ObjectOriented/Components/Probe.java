/*
 * A test component registered with ComponentDictionary in a static block, so worlds can name it
 * Probe. Every callback appends a line to the shared static list calls, and tests filter that list
 * per object with of. loadAsync also stores its thread and can be held on the static gate latch,
 * which lets a test keep a loading step open.
 */
package com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components;

import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Engine.World.AWLL;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * A component for the tests, saved as "Probe": it records its callbacks as "callback objectName".
 * loadAsync reports two steps, half of the first one, and waits on gate when one is set.
 */
public class Probe extends Component {

    /**
     * Shared by every instance and thread; synchronizedList makes each add atomic, and of takes
     * the same lock while it iterates.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /**
     * volatile so that a latch set by the test is seen by the thread running loadAsync.
     */
    public static volatile CountDownLatch gate;
    /**
     * The thread that last ran loadAsync, so a test can tell where loading happened.
     */
    public static volatile Thread loadThread;

    @Expose
    public int speed;

    static {
        // Runs once, when the class initializes, so the dictionary knows Probe before any world
        // names it.
        ComponentDictionary.add(new DefaultComponentInterface() {
            public Class getClassType() {
                return Probe.class;
            }

            public String getSerializedName() {
                return "Probe";
            }

            public String getDisplayMenu() {
                return "Test";
            }
        });
    }

    public Probe() {
        super("Probe");
    }

    /**
     * The component as a world file writes it; calling this registers the class.
     */
    public static String json() {
        return "{\"serializedName\": \"Probe\"}";
    }

    /**
     * The calls recorded for the object name, in order.
     */
    public static List<String> of(String name) {
        // Keeps entries that end in a space plus the name and strips that suffix, so "update On"
        // gives "update"; holding the list's lock keeps the copy consistent while other threads
        // add.
        List<String> out = new ArrayList<>();
        synchronized (calls) {
            for (String call : calls)
                if (call.endsWith(" " + name))
                    out.add(call.substring(0, call.length() - name.length() - 1));
        }
        return out;
    }

    private void record(String call, GameObject object) {
        // A missing object is recorded as the text null.
        calls.add(call + " " + (object == null ? null : object.getName()));
    }

    public Type getType() {
        return Type.JavaComponent;
    }

    /**
     * Returns a fresh Probe, so speed is not carried over.
     */
    public Component clone() {
        return new Probe();
    }

    public void preUpdate(GameObject object, boolean isEditor) {
        record("preUpdate", object);
    }

    public void disabledPreUpdate(GameObject object, boolean isEditor) {
        record("disabledPreUpdate", object);
    }

    public void update(GameObject object, boolean isEditor) {
        record("update", object);
    }

    public void disabledUpdate(GameObject object, boolean isEditor) {
        record("disabledUpdate", object);
    }

    public void posUpdate(GameObject object, boolean isEditor) {
        record("posUpdate", object);
    }

    public void parallelStart(GameObject object, boolean isEditor) {
        record("parallelStart", object);
    }

    public void parallelUpdate(GameObject object, boolean isEditor) {
        record("parallelUpdate", object);
    }

    public void parallelDisabledUpdate(GameObject object, boolean isEditor) {
        record("parallelDisabledUpdate", object);
    }

    public void onDetach() {
        record("onDetach", gameObject);
    }

    public void onDeserialized() {
        // Records speed in place of an object name.
        calls.add("onDeserialized " + speed);
    }

    public int countAsync() {
        return 2;
    }

    public void loadAsync(AWLL listener) {
        record("loadAsync", gameObject);
        loadThread = Thread.currentThread();
        listener.setStepProgress(0.5f);
        // Reads the volatile once, so the null check and the await use the same latch.
        CountDownLatch g = gate;
        if (g != null) {
            try {
                g.await();
            } catch (InterruptedException e) {
                // Rethrown unchecked because loadAsync declares no checked exception.
                throw new RuntimeException(e);
            }
        }
        // Finishes twice, once for each of the two steps that countAsync reports.
        listener.notifyFinish();
        listener.notifyFinish();
    }
}
