/*
 * Drives each frame of the game on the OpenGL thread and lets any other thread hand work to that
 * thread. Callers publish runnables or cancels into a Disruptor ring buffer, and its handler sorts
 * them into a run queue and a cancel queue. onFrameUpdate drains both queues, applies the cancels,
 * runs what is left and keeps repeating runnables for the next frame. onDrawFrame then applies
 * queued ghost spawns and removals, resets the statistic counters and walks the world through
 * pre-update, the parallel component pass, update, and rendering with physics running alongside,
 * then a latch join and post-update, before copying the counters into the world. The thread
 * recorded by the surface and frame callbacks decides every engine-thread check and whether a
 * runnable runs inline or is queued.
 */
package com.evvolia.needforspeed.Engines.Engine;

import android.content.Context;
import android.util.Log;

import com.evvolia.needforspeed.Activities.Editor.Panels.Profiler.Profile;
import com.evvolia.needforspeed.Activities.Editor.Panels.Profiler.ProfilerV2;
import com.evvolia.needforspeed.Activities.Main.Main;
import com.evvolia.needforspeed.Core.Components.ClassExporter;
import com.evvolia.needforspeed.Core.Components.GameController.GameController;
import com.evvolia.needforspeed.Engines.Engine.Batching.Native.NativeBatcher;
import com.evvolia.needforspeed.Engines.Engine.Brush.BrushLoader;
import com.evvolia.needforspeed.Engines.Engine.HyperThreading.HyperParallelList;
import com.evvolia.needforspeed.Engines.Engine.HyperThreading.HyperThread;
import com.evvolia.needforspeed.Engines.Engine.LowPriorityTask.LPTaskController;
import com.evvolia.needforspeed.Engines.Engine.Material.MaterialManager;
import com.evvolia.needforspeed.Engines.Engine.NavMesh.WorldNavMesh;
import com.evvolia.needforspeed.Engines.Engine.NormalMapGenerator.NMGenerator;
import com.evvolia.needforspeed.Engines.Engine.ObjController.ObjController;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.ObjectComponents;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.evvolia.needforspeed.Engines.Engine.Runnables.EngineRunnable;
import com.evvolia.needforspeed.Engines.Engine.Runnables.RunEvent;
import com.evvolia.needforspeed.Engines.Engine.Runnables.WeakRunnable;
import com.evvolia.needforspeed.Engines.Engine.Settings.GameSettings;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.SupremeUI;
import com.evvolia.needforspeed.Engines.Engine.TextRender.FontController;
import com.evvolia.needforspeed.Engines.Engine.TextRender.FontRenderer2D;
import com.evvolia.needforspeed.Engines.Engine.Texture.Data.HeapTexture;
import com.evvolia.needforspeed.Engines.Engine.Texture.Data.R32F.NativeTextureR32F;
import com.evvolia.needforspeed.Engines.Engine.Texture.Data.RGBA4.NativeTextureRGBA4;
import com.evvolia.needforspeed.Engines.Engine.Texture.Manager.TextureManager;
import com.evvolia.needforspeed.Engines.Engine.Texture.TextureInstance;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Manager.VertexManager;
import com.evvolia.needforspeed.Engines.Engine.World.World;
import com.evvolia.needforspeed.Engines.Engine.World.WorldController;
import com.evvolia.needforspeed.Engines.Engine.World.WorldInstantiate;
import com.evvolia.needforspeed.Engines.Engine.World.WorldListener;
import com.evvolia.needforspeed.Engines.Graphics.FBOS.FBO;
import com.evvolia.needforspeed.Engines.Graphics.GraphicsEngine;
import com.evvolia.needforspeed.Engines.Graphics.RuntimeShading.Shader;
import com.evvolia.needforspeed.Engines.Graphics.Utils.GPUPlatform;
import com.evvolia.needforspeed.Engines.Graphics.VAOS.VBO;
import com.evvolia.needforspeed.Engines.Graphics.VAOS.VIO;
import com.evvolia.needforspeed.Engines.Input.Input;
import com.evvolia.needforspeed.Engines.Native.Base.NativeByteBuffer;
import com.evvolia.needforspeed.Engines.Native.Base.NativeCharBuffer;
import com.evvolia.needforspeed.Engines.Native.Base.NativeFloatBuffer;
import com.evvolia.needforspeed.Engines.Native.Base.NativeIntBuffer;
import com.evvolia.needforspeed.Engines.Physics.PhysicsEngine;
import com.evvolia.needforspeed.Engines.Sound.Native.NativeSoundEmitter;
import com.evvolia.needforspeed.Engines.Utils.Invoke;
import com.evvolia.needforspeed.Engines.Utils.Mathematicals.RandomF;
import com.evvolia.needforspeed.Engines.Utils.ResettableCountDownLatch;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.dsl.Disruptor;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressWarnings("unused")
public abstract class Engine {

    /**
     * Compared against frameCount in updateComponents: physics schedules run only once frameCount
     * reaches 10, so after a world change, which zeroes frameCount, the frames with frameCount 0
     * to 9 skip them.
     */
    public static final int START_JAVA_AFTER_FRAMES = 10;
    public static final int START_NAVMESH_AFTER_FRAMES = 30;
    public static final int START_NM_AFTER_FRAMES = 10;
    /**
     * Shares the value 10 with START_JAVA_AFTER_FRAMES, but updatePhysicsWorld checks it against
     * loadedFrameCount, so only frames drawn while the world is loaded count toward it.
     */
    public static final int START_PHYSICS_AFTER_FRAMES = START_JAVA_AFTER_FRAMES;

    /**
     * Restarted at 0 by onDrawFrame whenever frameCount is 0, and raised only on frames where
     * WorldController reports a loaded world; it feeds the normal-map generator and gates physics.
     * Example: if the world is loaded from the first frame after a change, it reads 1, 2, 3 and so
     * on, and physics first runs on the frame where it reaches 10.
     */
    public static int loadedFrameCount = 0;
    /**
     * onCoreStart replaces this with a fresh random value, and lostContext sets it to -1.
     */
    public static int engineInstanceID;
    /**
     * Counts frames since the last world change. The world listener below zeroes it, and
     * afterFrameUpdate advances it after the frame's update passes have read it.
     */
    public static int frameCount = 0;

    /**
     * The world of the current draw. onDrawFrame stores it so the physics runnable, which takes no
     * arguments, can reach it from its own thread.
     */
    private static World frameWorld;

    @SuppressWarnings("FieldCanBeLocal")
    private static GameSettings gameSettings;

    static {
        // Registered once when the class loads. A world switch restarts frameCount, which makes
        // the next onDrawFrame restart loadedFrameCount, so the startup thresholds apply again.
        WorldController.addListener(new WorldListener() {
            @Override
            public void onWorldChange() {
                frameCount = 0;
            }
        });
    }

    /**
     * Supplies the thread on which the Disruptor runs the event handler below, apart from the
     * callers' threads and the engine thread.
     */
    private static final ExecutorService runnableExec = Executors.newCachedThreadPool();
    /**
     * A ring of 1024 preallocated RunEvent slots. When every slot holds an unconsumed event,
     * publishEvent waits for the handler to free one, so a flood of posts can block the poster
     * briefly.
     */
    private static final Disruptor<RunEvent> runnableDisruptor = new Disruptor<>(RunEvent::new, 1024, runnableExec);
    /**
     * Working list for one onFrameUpdate pass. It is used only there, on the engine thread, so it
     * takes no lock, and it is cleared after the run loop.
     */
    private static final List<Object> runRunnables = new ArrayList<>();
    /**
     * Holds the EngineRunnables and WeakReferences whose run returned true; they are appended to
     * the next frame's runRunnables.
     */
    private static final Queue<Object> aliveRunnables = new ArrayDeque<>();
    /**
     * These are blocking queues because the Disruptor handler thread adds to them while the engine
     * thread polls them in onFrameUpdate.
     */
    private static final Queue<Object> runQueue = new LinkedBlockingQueue<>();
    private static final Queue<Object> cancelQueue = new LinkedBlockingQueue<>();

    static {
        // Static initializers run in text order, so this handler is attached before
        // runnableDisruptor.start() below, as the Disruptor requires.
        runnableDisruptor.handleEventsWith((event, sequence, endOfBatch) -> {
            Object p = event.getPointer();
            if (p != null) {
                if (!event.isCancel()) {
                    runQueue.add(p);
                } else {
                    cancelQueue.add(p);
                }
                // Slots are reused once the ring wraps. Clearing them here stops a later
                // runOnEngine, which sets only the pointer, from inheriting a stale cancel flag,
                // and stops the slot from keeping the runnable reachable. The null check skips
                // empty slots.
                event.setCancel(false);
                event.setPointer(null);
            }
        });
    }
    /**
     * start() launches the handler on runnableExec and returns the ring that every publish method
     * below writes into.
     */
    private static final RingBuffer<RunEvent> runnableRingBuffer = runnableDisruptor.start();

    /**
     * Execute some thing on the main thread
     * You can't return anything on this runnable
     *
     * @param r runnable
     */
    public static void runOnEngine(JAVARuntime.Runnable r) {
        if (r == null)
            throw new NullPointerException("runnable can't be null");
        // On the engine thread the runnable runs inline and is not queued. From any other thread
        // it goes through the ring and runs in a later onFrameUpdate, not always the next one,
        // because the handler moves it to runQueue asynchronously.
        if (isOpenglEngineThread()) {
            r.run();
            return;
        }
        runnableRingBuffer.publishEvent((event, sequence, buffer) -> {
            event.setPointer(r);
        }, r);
    }

    /**
     * Send a runnable to main thread, and return immediately
     *
     * @param r the runnable
     */
    public static void postOnEngine(JAVARuntime.Runnable r) {
        if (r == null)
            throw new NullPointerException("runnable can't be null");
        // Unlike runOnEngine, this queues even when called on the engine thread, so the runnable
        // never runs inside the caller's stack. At the earliest it runs in a following
        // onFrameUpdate.
        runnableRingBuffer.publishEvent((event, sequence, buffer) -> {
            event.setPointer(r);
        }, r);
    }

    /**
     * Remove the runnable from the opengl thread
     *
     * @param r the runnable to cancel
     */
    public static void interrupt(JAVARuntime.Runnable r) {
        if (r == null)
            throw new NullPointerException("runnable can't be null");
        // The cancel reaches cancelQueue and is matched only against entries already in
        // runRunnables when that frame processes cancels. A cancel that arrives in an earlier
        // frame than its runnable is consumed with nothing to remove.
        runnableRingBuffer.publishEvent((event, sequence, buffer) -> {
            event.setPointer(r);
            event.setCancel(true);
        }, r);
    }

    /**
     * Also throws before onSurfaceCreated, onSurfaceChanged or onFrameUpdate has recorded
     * runningThread, because the check is false while it is null.
     */
    public static void requireEngineThread() {
        if (!isOpenglEngineThread())
            throw new RuntimeException("Call from engine thread!");
    }

    /**
     * Delay one runnable to the future
     *
     * @param frames x frames to run the runnable
     * @param r      the runnable
     */
    public static void delayFrames(int frames, JAVARuntime.Runnable r) {
        if (r == null)
            throw new NullPointerException("runnable can't be null");
        // The inner callback always returns false. The frame count goes to EngineRunnable, and
        // runOnEngine either runs the wrapper at once on the engine thread or queues it.
        runOnEngine(new EngineRunnable(new EngineRunnable.Runnable() {
            @Override
            public boolean run() {
                r.run();
                return false;
            }
        }, frames));
    }

    /**
     * Delay one runnable to the future
     *
     * @param seconds the x seconds to run the runnable
     * @param r       the runnable
     */
    public static void delay(float seconds, JAVARuntime.Runnable r) {
        if (r == null)
            throw new NullPointerException("runnable can't be null");
        // Wrapped the same way as in delayFrames, except that the EngineRunnable is built with a
        // duration in seconds instead of a frame count.
        runOnEngine(new EngineRunnable(new EngineRunnable.Runnable() {
            @Override
            public boolean run() {
                r.run();
                return false;
            }
        }, seconds));
    }

    /**
     * Execute some thing on the main thread
     * You must return true on this method to run this runnable again
     *
     * @param r the runnable
     */
    public static void runOnEngine(EngineRunnable r) {
        if (r == null)
            throw new NullPointerException("runnable can't be null");
        // On the engine thread it runs inline first. A true result publishes it to the ring, so
        // the repeat happens in a later frame rather than in a loop here.
        if (isOpenglEngineThread()) {
            if (!r.run()) // queue it only if 'run' returned true
                return;
        }
        runnableRingBuffer.publishEvent((event, sequence, buffer) -> {
            event.setPointer(r);
        }, r);
    }

    public static void interrupt(EngineRunnable r) {
        if (r == null)
            throw new NullPointerException("runnable can't be null");
        // The cancel carries the same object that was queued, and onFrameUpdate removes it with
        // List.remove(Object).
        runnableRingBuffer.publishEvent((event, sequence, buffer) -> {
            event.setPointer(r);
            event.setCancel(true);
        }, r);
    }

    /**
     * Execute some thing on the main thread
     * You must return true on this method to run this runnable again
     *
     * @param r the runnable
     */
    public static void runOnEngine(WeakRunnable r) {
        if (r == null)
            throw new NullPointerException("runnable can't be null");
        if (isOpenglEngineThread()) {
            if (!r.run()) // queue it only if 'run' returned true
                return;
        }

        // The run queues hold only a WeakReference, so they do not keep the WeakRunnable
        // reachable. Once it is collected, onFrameUpdate finds get() null and drops the entry.
        WeakReference<WeakRunnable> ref = new WeakReference<>(r);
        runnableRingBuffer.publishEvent((event, sequence, buffer) -> {
            event.setPointer(ref);
        }, ref);
    }

    public static void interrupt(WeakRunnable r) {
        if (r == null)
            throw new NullPointerException("runnable can't be null");
        // This cancel carries the WeakRunnable itself, not a reference. onFrameUpdate compares it
        // with the referents of the queued WeakReferences.
        runnableRingBuffer.publishEvent((event, sequence, buffer) -> {
            event.setPointer(r);
            event.setCancel(true);
        }, r);
    }

    /**
     * Components whose parallel callbacks run each frame. The list changes only in
     * parallelUpdateComponents, from the two staging lists, before streaming starts.
     */
    private static final HyperParallelList<Component> parallelAllComponents = new HyperParallelList<>(100);
    private static final HyperParallelList.StreamListener<Component> parallelComponentsStreamListener = new HyperParallelList.StreamListener<Component>() {
        @Override
        public void on(Component component) {
            callParallelUpdateToComponent(component);
        }
    };
    /**
     * Staging lists, each guarded by its own monitor, so any thread can request additions and
     * removals without touching the list that may be mid-stream.
     */
    private static final List<Component> appendParallelAllComponents = new ArrayList<>(10);
    private static final List<Component> removeParallelAllComponents = new ArrayList<>(10);

    /**
     * Run the parallel update on multi core
     *
     * @param component the component
     */
    public static void addParallelComponent(Component component) {
        if (component == null)
            throw new NullPointerException("component can't be null");

        // Takes effect at the next parallelUpdateComponents merge, which is in the next drawn
        // frame's parallel pass.
        synchronized (appendParallelAllComponents) {
            appendParallelAllComponents.add(component);
        }
    }

    public static void removeParallelComponent(Component component) {
        if (component == null)
            throw new NullPointerException("component can't be null");

        synchronized (removeParallelAllComponents) {
            removeParallelAllComponents.add(component);
        }
    }

    public static List<Invoke> destroyInvokes = new ArrayList<>();

    //attach and detach of gameObject
    private static final List<GameObject> ghostObjects = new ArrayList<>(10);
    /**
     * Synchronized lists use the list itself as their lock, so the synchronized blocks here and in
     * onDrawFrame share one monitor with the single-call list operations.
     */
    private static final List<GameObject> spawnGhosts = Collections.synchronizedList(new ArrayList<>());
    private static final List<GameObject> removeGhosts = Collections.synchronizedList(new ArrayList<>());

    //Number of objects in world cycle
    public static final AtomicInteger tempObjCount = new AtomicInteger();
    public static final AtomicInteger tempTransformCount = new AtomicInteger();
    /**
     * Per-frame statistics: zeroed near the start of onDrawFrame, added to during the frame and
     * copied into the world at its end. The component count is atomic because the parallel pass
     * increments it from several threads, and it counts only non-editor components.
     */
    private static final AtomicInteger tempComponentCount = new AtomicInteger();
    public static int tempPooledObjectCount = 0;
    public static int tempRenderedPooledObjectCount = 0;
    public static int tempPhysicsObjs = 0;
    public static int tempPhysicsColliders = 0;
    public static int tempDrawCalls = 0;

    public final static PhysicsEngine physicsEngine = new PhysicsEngine();

    @Deprecated
    public static final Input input = new Input();

    /**
     * Guards both the lazy load in getGameSettings and the per-frame gameSettings.update in
     * onDrawFrame, so a frame never updates settings while they are being loaded.
     */
    private static final Object settingsBlock = new Object();
    private static final NMGenerator nmGenerator = new NMGenerator();

    public static final BrushLoader brushLoader = new BrushLoader();
    public static final FontController fontController = new FontController();
    public static final SupremeUI supremeUI = new SupremeUI();

    /**
     * Increment every frame
     */
    private static final AtomicInteger frameID = new AtomicInteger();

    /**
     * Java engine thread
     */
    private static volatile Thread runningThread = null;

    /**
     * Physics engine thread
     */
    private static volatile Thread physicsThread = null;

    /**
     * Sound engine thread
     */
    private static volatile Thread soundThread = null;
    private static volatile Thread transformThread = null;

    /**
     * A count of one: physicsRunnable counts it down, and onDrawFrame awaits and then resets it
     * each frame, so every draw waits for its own physics step.
     */
    private static final ResettableCountDownLatch latch = new ResettableCountDownLatch(1);
    private static final Runnable physicsRunnable = new Runnable() {
        @Override
        public void run() {
            // Records whichever thread HyperThread used, so isJavaRuntimeEngineThread accepts it.
            // The value changes if a later frame runs physics on another thread.
            physicsThread = Thread.currentThread();
            // A null world skips the physics work but still reaches countDown, which the engine
            // thread's wait depends on.
            if (frameWorld != null) {
                Profile profile = null;
                if (ProfilerV2.isActive())
                    profile = ProfilerV2.pushProfile("Physics");
                //there is some thing to update
                updatePhysicsWorld(frameWorld);
                ProfilerV2.pop(profile);
            }
            latch.countDown();
        }
    };

    public static int getFrameID() {
        return frameID.get();
    }

    /**
     * Check if it is in java engine thread or in physics thread
     *
     * @return true if on java engine, physics, sound or transform thread
     */
    public static boolean isJavaRuntimeEngineThread() {
        // Returns false while runningThread is null, even when called on the physics thread.
        Thread thread = Thread.currentThread();
        return runningThread != null && (thread == runningThread || thread == physicsThread || thread == transformThread || thread == soundThread);
    }

    /**
     * Check if it is in opengl engine thread
     *
     * @return true if on opengl engine thread
     */
    public static boolean isOpenglEngineThread() {
        Thread thread = Thread.currentThread();
        return runningThread != null && thread == runningThread;
    }

    public static void onCoreStart() {
        // Draws random values until one differs from the current engineInstanceID, so every call
        // changes the ID. Example: if the ID is 7 and the first draw is also 7, the loop draws
        // again.
        int nid;
        while (((nid = RandomF.anyInt()) == engineInstanceID)) ;
        engineInstanceID = nid;
    }

    /**
     * Free and dispose all gpu data
     */
    public static void lostContext() {
        //Free native memory
        NativeByteBuffer.lostContext();
        // Every subsystem is told that the GL context is gone, and afterwards engineInstanceID is
        // set to -1 until the next onCoreStart.
        NativeFloatBuffer.lostContext();
        NativeIntBuffer.lostContext();
        NativeCharBuffer.lostContext();
        NativeSoundEmitter.lostContext();
        NativeBatcher.lostContext();

        //Free gpu memory
        TextureInstance.lostContext();
        HeapTexture.lostContext();
        NativeTextureRGBA4.lostContext();
        NativeTextureR32F.lostContext();
        TextureManager.lostContext();
        FBO.lostContext();
        VBO.lostContext();
        VIO.lostContext();
        Shader.lostContext();
        ObjController.lostContext();
        VertexManager.lostContext();
        LPTaskController.lostContext();
        GraphicsEngine.lostContext();
        NMGenerator.lostContext();
        FontController.lostContext();
        MaterialManager.lostContext();

        //Engine instance
        engineInstanceID = -1;
    }

    /**
     * Notifies a subset of the subsystems that lostContext covers: two native buffer types and
     * three texture types.
     */
    public static void surfaceDestroyed() {
        //Free native memory
        NativeFloatBuffer.surfaceDestroyed();
        NativeIntBuffer.surfaceDestroyed();

        //Free gpu memory
        HeapTexture.surfaceDestroyed();
        NativeTextureRGBA4.surfaceDestroyed();
        NativeTextureR32F.surfaceDestroyed();
    }

    /**
     * Called when the gl surface is created
     *
     * @param gl     opengl
     * @param config gpu config
     */
    public static void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Recorded first, so isOpenglEngineThread is already true during the loading calls below,
        // and any runOnEngine call made from them runs inline.
        runningThread = Thread.currentThread();

        // Until this load completes, onFrameUpdate and onDrawFrame return early because
        // GPUPlatform.isLoaded() is false.
        GPUPlatform.load(gl, config);
        Input.init();

        // Settings are loaded just after this, so the first onDrawFrame on this surface finds
        // gameSettings set and updates it.
        GraphicsEngine.onSurfaceCreated(gl, config);

        //Load game settings
        getGameSettings();
    }

    /**
     * Called when the surface size changes
     *
     * @param width  surface width
     * @param height surface height
     */
    public static void onSurfaceChanged(int width, int height) {
        // Also records the thread, so the engine-thread checks hold from this callback onward.
        runningThread = Thread.currentThread();

        Screen.setWidth(width);
        Screen.setHeight(height);
    }

    /**
     * Executed before a 3d frame
     *
     * @param context application context
     */
    public static void onFrameUpdate(Context context) {
        // Its docs place this before onDrawFrame. Until the GPU platform loads, the method returns
        // here, so runnables posted earlier stay in runQueue.
        if (!GPUPlatform.isLoaded())
            return;
        runningThread = Thread.currentThread();

        //update gpu loaders
        NativeByteBuffer.update();
        NativeFloatBuffer.update();
        NativeIntBuffer.update();
        NativeCharBuffer.update();
        NativeSoundEmitter.update();
        NativeBatcher.update();
        HeapTexture.update();
        NativeTextureRGBA4.update();
        NativeTextureR32F.update();
        TextureInstance.update();
        FBO.update();
        VBO.update();
        VIO.update();
        Shader.update();
        ObjController.update();
        LPTaskController.update();

        // run runnables
        Object e;
        //Add to runRunnables
        while ((e = runQueue.poll()) != null) {
            // New arrivals go first in runRunnables, so a runnable that arrived this frame runs
            // before those repeating from earlier frames.
            runRunnables.add(e);
        }
        Object a;
        // Runnables that asked to repeat last frame are appended after the new arrivals, before
        // the cancel pass, so an interrupt also stops a runnable that already ran.
        while ((a = aliveRunnables.poll()) != null) {
            runRunnables.add(a);
        }
        //cancel all runnables match
        while ((e = cancelQueue.poll()) != null) {
            // A WeakRunnable cancel is matched against referents, because only WeakReferences were
            // queued for it. Only the first match is removed, and a collected referent never
            // matches.
            if (e instanceof WeakRunnable) {
                WeakRunnable weakRunnable = (WeakRunnable) e;
                for (int i = 0; i < runRunnables.size(); i++) {
                    Object o = runRunnables.get(i);
                    if (o instanceof WeakReference) {
                        //noinspection unchecked
                        WeakReference<WeakRunnable> ref = (WeakReference<WeakRunnable>) o;
                        WeakRunnable wr = ref.get();
                        if (wr != null && wr == weakRunnable) {
                            runRunnables.remove(i);
                            break;
                        }
                    }
                }
                continue;
            }
            // For other types this removes the first entry equal to the cancelled object, and does
            // nothing if it is absent.
            runRunnables.remove(e);
        }

        // Entries run in list order. A JAVARuntime.Runnable runs once. An EngineRunnable, or a
        // live WeakRunnable, that returns true moves to aliveRunnables, and a collected reference
        // is dropped. runOnEngine called from inside a runnable either runs inline or publishes to
        // the ring, so runRunnables does not grow during this loop.
        if (!runRunnables.isEmpty()) {
            for (int i = 0; i < runRunnables.size(); i++) {
                Object p = runRunnables.get(i);
                if (p instanceof JAVARuntime.Runnable) {
                    JAVARuntime.Runnable runnable = (JAVARuntime.Runnable) p;
                    runnable.run();
                } else if (p instanceof EngineRunnable) {
                    EngineRunnable engineRunnable = (EngineRunnable) p;
                    if (engineRunnable.run())
                        aliveRunnables.add(engineRunnable);
                } else if (p instanceof WeakReference) {
                    //noinspection unchecked
                    WeakReference<WeakRunnable> ref = (WeakReference<WeakRunnable>) p;
                    WeakRunnable weakRunnable = ref.get();
                    if (weakRunnable != null && weakRunnable.run())
                        aliveRunnables.add(ref);
                }
            }

            runRunnables.clear();
        }

        Input.preFrame(context);
    }

    /**
     * Render method from display.
     *
     * @param world the world
     */
    public static void onDrawFrame(World world) {
        if (!GPUPlatform.isLoaded())
            return;
        // Stored before any work, so physicsRunnable sees this frame's world.
        frameWorld = world;

        // frameCount is 0 on the first frame after a world change, so loadedFrameCount restarts
        // here and then counts loaded frames from 1.
        if (frameCount == 0)
            loadedFrameCount = 0;
        if (WorldController.isLoaded())
            loadedFrameCount++;

        //update global settings
        synchronized (settingsBlock) {
            // gameSettings stays null until getGameSettings has run. The shared lock keeps this
            // update from overlapping a load on another thread.
            if (gameSettings != null)
                gameSettings.update(world);
        }

        //update nm generator
        nmGenerator.update(loadedFrameCount);

        //update navmesh
        WorldNavMesh.update();

        //pre-update
        brushLoader.update();
        fontController.update();
        Profile profile = null;
        if (ProfilerV2.isActive())
            profile = ProfilerV2.pushProfile("Editor Instantiates");
        // Spawns are applied before removals, so an object queued for both before this frame is
        // attached and then detached in the same pass. Holding each list's lock makes concurrent
        // spawnGhost or removeGhost calls wait until the list is cleared, so no request falls
        // between the loop and clear().
        synchronized (spawnGhosts) {
            for (int i = 0; i < spawnGhosts.size(); i++) {
                GameObject ghost = spawnGhosts.get(i);
                // Links the transform back to its object before the object joins ghostObjects.
                ghost.transform.setGameObject(ghost);

                ghostObjects.add(ghost);
            }
            spawnGhosts.clear();
        }
        synchronized (removeGhosts) {
            for (int i = 0; i < removeGhosts.size(); i++) {
                GameObject ghost = removeGhosts.get(i);
                ghost.ghostDetach();

                ghostObjects.remove(ghost);
            }
            removeGhosts.clear();
        }
        ProfilerV2.pop(profile);

        // The counters restart with each draw. The passes below add to them, and the end of this
        // method copies them into the world.
        tempObjCount.set(0);
        tempTransformCount.set(0);
        tempComponentCount.set(0);
        tempPooledObjectCount = 0;
        tempRenderedPooledObjectCount = 0;
        tempPhysicsObjs = 0;
        tempPhysicsColliders = 0;
        tempDrawCalls = 0;


        //instantiate objects
        if (world != null) {
            profile = null;
            if (ProfilerV2.isActive())
                profile = ProfilerV2.pushProfile("Instantiates");
            // Runs only when there is a world, and before any update pass of this frame.
            WorldInstantiate.makeInstantiates();
            ProfilerV2.pop(profile);
        }
        if (world != null) {
            profile = null;
            if (ProfilerV2.isActive())
                profile = ProfilerV2.pushProfile("SUI pre-update");
            supremeUI.preUpdate();
            ProfilerV2.pop(profile);
        }
        profile = null;
        if (ProfilerV2.isActive())
            profile = ProfilerV2.pushProfile("Pre-update");
        // Pre-update runs before the parallel pass, which reads the preUpdateObject,
        // preUpdateIsEditor and preUpdateIsActive fields of ObjectComponents.
        preUpdateWorld(world, frameCount);
        ProfilerV2.pop(profile);
        profile = null;
        if (ProfilerV2.isActive())
            profile = ProfilerV2.pushProfile("Parallel-update");
        parallelUpdateComponents();
        ProfilerV2.pop(profile);
        profile = null;
        if (ProfilerV2.isActive())
            profile = ProfilerV2.pushProfile("Update");
        updateWorld(world, frameCount);
        ProfilerV2.pop(profile);
        // A ConcurrentModificationException from these steps is printed and the frame goes on. The
        // steps after the one that threw are skipped for this frame, but physics still runs.
        boolean physicsStarted = false;
        try {
            profile = ProfilerV2.pushProfile("Graphics");
            // Physics is dispatched only after preRender and runs alongside the rest of this
            // block. The latch wait below ensures it has finished before post-update.
            GraphicsEngine.preRender(world);

            //execute physics on parallel thread
            HyperThread.execute(physicsRunnable);
            // Set right after dispatch, so the catch can tell whether the latch already has a
            // runner that will count it down.
            physicsStarted = true;

            //draw 3d world
            GraphicsEngine.renderScene(world);

            //draw 2d quad test
            GraphicsEngine.drawQuadWithRender();

            //draw supreme ui
            GraphicsEngine.renderAllGUI();

            //[Font] render all text instances
            FontRenderer2D.render();

            //free memory
            GraphicsEngine.freeMemory();
            ProfilerV2.pop(profile);
        } catch (ConcurrentModificationException e) {
            //noinspection CallToPrintStackTrace
            e.printStackTrace();
            // Otherwise nothing counts the latch down and the join below waits forever.
            if (!physicsStarted)
                HyperThread.execute(physicsRunnable);
        }

        profile = null;
        if (ProfilerV2.isActive())
            profile = ProfilerV2.pushProfile("Thread join");
        //wait physics to end
        latch.safeAwait();
        // Re-arms the count of one for the next frame's physics. Without it, the next await would
        // return at once.
        latch.reset();
        ProfilerV2.pop(profile);

        profile = null;
        if (ProfilerV2.isActive())
            profile = ProfilerV2.pushProfile("Pos-update");
        // Runs after this frame's physics has counted the latch down, so post-update sees that
        // step's results.
        posUpdateWorld(world, frameCount);
        ProfilerV2.pop(profile);

        //only if there is a world
        if (world != null) {
            //sync count's
            world.ObjCount = tempObjCount.get();
            // Counters are copied only when a world exists. With no world they are still reset
            // each frame but not stored anywhere.
            world.matrixCount = tempTransformCount.get();

            world.pooledObjectCount = tempPooledObjectCount;
            world.visiblePooledObjectCount = tempRenderedPooledObjectCount;

            world.physicsObjsCount = tempPhysicsObjs;
            world.physicsCollidersCount = tempPhysicsColliders;
            world.drawCalls = tempDrawCalls;
            world.componentCount = tempComponentCount.get();
        }
    }

    /**
     * Run after a 3d frame
     *
     * @param context application context
     */
    public static void afterFrameUpdate(Context context) {
        // Its docs place this after the draw. Advancing frameCount here means a frame's update
        // passes read the number of frames already completed since the world change.
        Input.posFrame();

        // frameID keeps rising across world changes, unlike frameCount.
        frameID.incrementAndGet();
        frameCount++;
    }

    /**
     * Run parallel update on world
     */
    private static void parallelUpdateComponents() {
        HyperParallelList<Component> parallelAllComponents;
        // Both merges happen before streaming starts, so components added or removed during the
        // stream, including removals from callParallelUpdateToComponent, take effect next frame.
        // Additions merge first, so a component queued for both in the same frame ends up removed.
        synchronized (appendParallelAllComponents) {
            parallelAllComponents = Engine.parallelAllComponents;

            parallelAllComponents.addAll(appendParallelAllComponents);
            appendParallelAllComponents.clear();
        }
        synchronized (removeParallelAllComponents) {
            parallelAllComponents.removeAll(removeParallelAllComponents);
            removeParallelAllComponents.clear();
        }

        // Each component goes to callParallelUpdateToComponent, possibly on several threads at
        // once, which is why the counter it increments is atomic.
        parallelAllComponents.parallelStream(parallelComponentsStreamListener);
    }

    private static void callParallelUpdateToComponent(Component component) {
        if (ObjectUtils.notGarbage(component.gameObject)) {
            ObjectComponents objectComponents = component.gameObject.getComponentsEngine();
            // The component's gameObject is replaced with the object recorded in preUpdateObject
            // before any callback sees it.
            component.gameObject = objectComponents.preUpdateObject;
            boolean isEditor = objectComponents.preUpdateIsEditor;

            // Editor components still get their callbacks but are left out of the statistics.
            if (!isEditor)
                tempComponentCount.incrementAndGet();

            //Only run update if sync with the main preUpdate
            if (objectComponents.preUpdateIsActive) {
                //always update parallel
                if (component.enabled) {
                    // The flag makes parallelStart run once, on the first frame the component is
                    // enabled on an active object, and that frame skips parallelUpdate; later
                    // enabled frames call parallelUpdate. This method only ever sets the flag.
                    if (!component.privatedComponentParallelStartRunned) {
                        component.privatedComponentParallelStartRunned = true;
                        //start once
                        component.parallelStart(component.gameObject, isEditor);
                    } else {
                        //always update parallel
                        component.parallelUpdate(component.gameObject, isEditor);
                    }
                } else {
                    //component disabled
                    component.parallelDisabledUpdate(component.gameObject, isEditor);
                }
            } else
                //component disabled
                component.parallelDisabledUpdate(objectComponents.preUpdateObject, isEditor);
        } else {
            Log.e("Engine", "Cant update component(" + component.getTittle() + "), due to a null GameObject on Engine.class");
            // Removal is only queued, so the list being streamed is not modified. The component
            // leaves it at the next frame's merge.
            removeParallelComponent(component);
        }
    }

    /**
     * Run pre-main update on world
     *
     * @param world      the world
     * @param frameCount the frame count
     */
    public static void preUpdateWorld(World world, int frameCount) {
        //pre
        if (world != null) {
            List<GameObject> objects = world.getObjects();
            int c = objects.size();
            for (int i = 0; i < c; i++) {
                GameObject o = objects.get(i);
                // Each top-level object is passed in as its own masterParent, so every descendant
                // is tied to the root of its tree.
                preUpdateComponents(o, o, true);
            }
        }
    }

    /**
     * Run pre-main update of components
     *
     * @param o                 the game object
     * @param masterParent      the top gameobject
     * @param upperParentEnabled true if parent is enabled
     */
    private static void preUpdateComponents(GameObject o, GameObject masterParent, boolean upperParentEnabled) {
        Profile profile = null;
        // Editor objects are left out of profiling only in this pass; the update and post-update
        // passes profile every object.
        if (ProfilerV2.isActive() && !o.isEditor())
            profile = ProfilerV2.pushProfile("" + o.getName());
        // Activity is inherited: an object is active only if it and every ancestor are enabled.
        // Example: root enabled, child disabled and grandchild enabled gives the grandchild
        // isActive false, so it gets disabledPreUpdate.
        boolean isActive = upperParentEnabled && o.isEnabled();

        //connect correct parent
        o.masterParent = masterParent;

        if (isActive)
            o.getComponentsEngine().preUpdate(o.isEditor());//update all components
        else
            o.getComponentsEngine().disabledPreUpdate(o.isEditor());

        int c = o.childrenCount();
        for (int i = 0; i < c; i++) {
            GameObject child = o.childAt(i);
            preUpdateComponents(child, masterParent, isActive);
        }
        ProfilerV2.pop(profile);
    }

    /**
     * Run world update on java thread
     *
     * @param world      the world
     * @param frameCount the frame
     */
    public static void updateWorld(World world, int frameCount) {
        if (world != null) {
            List<GameObject> objects = world.getObjects();

            // The size is read once, so objects appended to the world list during a pass are first
            // visited in the next frame. preUpdateWorld and posUpdateWorld do the same.
            int c = objects.size();
            for (int i = 0; i < c; i++) {
                GameObject o = objects.get(i);
                updateComponents(o, frameCount, true);
            }
        }
    }

    /**
     * Run main update of components
     *
     * @param o                 the game object
     * @param frameCount        the frame
     * @param upperParentEnabled true if parent is enabled
     */
    private static void updateComponents(GameObject o, int frameCount, boolean upperParentEnabled) {
        Profile profile = null;
        if (ProfilerV2.isActive())
            profile = ProfilerV2.pushProfile("Object (" + o.getName() + ")");
        boolean isActive = upperParentEnabled && o.isEnabled();

        // GameObject.update runs whether or not the object is active; only the component call
        // depends on isActive.
        o.update();

        if (isActive) {
            o.getComponentsEngine().update();//update all components
        } else {
            o.getComponentsEngine().disabledUpdate();
        }

        // Physics schedules wait until frameCount reaches START_JAVA_AFTER_FRAMES. This check uses
        // frameCount rather than loadedFrameCount, and it runs on the engine thread, not in the
        // physics runnable.
        if (frameCount >= START_JAVA_AFTER_FRAMES)
            o.getObjectPhysics().runSchedules(o);

        int c = o.childrenCount();
        for (int i = 0; i < c; i++) {
            GameObject child = o.childAt(i);
            updateComponents(child, frameCount, isActive);
        }
        ProfilerV2.pop(profile);
    }

    /**
     * Run world post update on java thread
     *
     * @param world      the world
     * @param frameCount the frame
     */
    public static void posUpdateWorld(World world, int frameCount) {
        if (world != null) {
            List<GameObject> objects = world.getObjects();
            int c = objects.size();
            for (int i = 0; i < c; i++)
                posUpdateComponents(objects.get(i), true);
        }
    }

    /**
     * Run post-main update of components
     *
     * @param o                  the game object
     * @param upperParentEnabled true if parent is enabled
     */
    private static void posUpdateComponents(GameObject o, boolean upperParentEnabled) {
        Profile profile = null;
        if (ProfilerV2.isActive())
            profile = ProfilerV2.pushProfile("Pos-Object (" + o.getName() + ")");
        boolean isActive = upperParentEnabled && o.isEnabled();

        // Inactive objects get no post-update call, only an empty profiler marker. Their children
        // are still walked, with isActive false.
        if (isActive)
            o.getComponentsEngine().posUpdate();
        else
            ProfilerV2.pushPopProfile("Disabled");

        int c = o.childrenCount();
        for (int i = 0; i < c; i++) {
            GameObject child = o.childAt(i);
            posUpdateComponents(child, isActive);
        }
        ProfilerV2.pop(profile);
    }

    /**
     * Run world update in physics thread
     *
     * @param world the world
     */
    private static void updatePhysicsWorld(World world) {
        // Example: if the world is loaded from the first frame after a change, loadedFrameCount is
        // 1 on that frame, so the physics work here first runs on the tenth frame.
        if (loadedFrameCount >= START_PHYSICS_AFTER_FRAMES) {
            //update objects
            Profile profile = null;
            if (ProfilerV2.isActive())
                profile = ProfilerV2.pushProfile("Objects update");
            // Only the entries of world.getObjects() are visited, without descending into
            // children, and each object's own enabled flag alone picks update or disabledUpdate.
            List<GameObject> objects = world.getObjects();
            int c = objects.size();
            for (int i = 0; i < c; i++) {
                GameObject o = objects.get(i);

                if (o.isEnabled())
                    o.getObjectPhysics().update(o);
                else
                    o.getObjectPhysics().disabledUpdate(o);
            }
            ProfilerV2.pop(profile);

            //update physics simulation
            profile = null;
            if (ProfilerV2.isActive())
                profile = ProfilerV2.pushProfile("Simulation");
            // Object physics above is updated either way. Only the simulation step switches
            // between update and stoppedUpdate, depending on the GameController state.
            if (GameController.isRunningExcludePaused())
                physicsEngine.update(world);
            else
                physicsEngine.stoppedUpdate(world);
            ProfilerV2.pop(profile);
        }
    }

    public static GameSettings getGameSettings() {
        // Uses Main's context and goes through the same locked lazy loader.
        return getGameSettings(Main.getContext());
    }

    public static GameSettings getGameSettings(Context context) {
        synchronized (settingsBlock) {
            // The first call loads the settings and caches them, and later calls return the same
            // instance. A failed load or a null parse result falls back to a default GameSettings,
            // and onDeserialize runs once on whichever instance was chosen.
            if (gameSettings == null) {
                try {
                    gameSettings = ClassExporter.getBuilder().fromJson(ClassExporter.loadJson("PROJECT/settings.config", context), GameSettings.class);
                    if (gameSettings == null) gameSettings = new GameSettings();
                } catch (Exception e) {
                    System.out.println("Failed to load game settings");
                    //noinspection CallToPrintStackTrace
                    e.printStackTrace();
                    gameSettings = new GameSettings();
                }
                gameSettings.onDeserialize();
            }

            return gameSettings;
        }
    }

    /**
     * gameSettings var is readonly once the game stared
     * So if you change it, it wont work at all
     */
    public static void setGameSettings(GameSettings gameSettings) {
    }

    /**
     * The spawn is queued and applied on the engine thread at the next onDrawFrame, where the
     * object is linked to its transform and added to ghostObjects.
     */
    public static void spawnGhost(GameObject gameObject) {
        synchronized (spawnGhosts) {
            spawnGhosts.add(gameObject);
        }
    }

    public static void spawnGhosts(List<GameObject> gameObject) {
        synchronized (spawnGhosts) {
            // Adding under the lock makes the whole batch atomic with respect to the drain, so a
            // frame sees all of it or none of it.
            spawnGhosts.addAll(gameObject);
        }
    }

    /**
     * Removal is likewise deferred to the next onDrawFrame, where ghostDetach is called and the
     * object leaves ghostObjects after any spawns queued for that frame.
     */
    public static void removeGhost(GameObject gameObject) {
        synchronized (removeGhosts) {
            removeGhosts.add(gameObject);
        }
    }

    public static void removeGhosts(List<GameObject> gameObject) {
        synchronized (removeGhosts) {
            removeGhosts.addAll(gameObject);
        }
    }
}
