/*
 * Checks how work is scheduled onto the engine's frame loop under Robolectric. postOnEngine defers
 * work to the next frame, while runOnEngine runs at once when called from the test thread and
 * queues when called from another thread. An EngineRunnable repeats while its body returns true,
 * delays count frames or seconds, interrupt cancels queued work, and a WeakRunnable that is no
 * longer referenced stops running. Each test queues work, calls Game.handedOver so queued work
 * reaches the frame's queue, then steps frames and reads the atomic counters its lambdas update.
 */
package com.evvolia.needforspeed.Engines.Engine;

import com.evvolia.needforspeed.Activities.Main.Game;
import com.evvolia.needforspeed.Activities.Main.Host;
import com.evvolia.needforspeed.Activities.Main.MainActivity;
import com.evvolia.needforspeed.Engines.Engine.Runnables.EngineRunnable;
import com.evvolia.needforspeed.Engines.Engine.Runnables.WeakRunnable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EngineRunnablesTest {

    /**
     * Runs r on a fresh thread and joins it, so anything r queues comes from off the engine
     * thread; handedOver then moves that work into the frame's queue before the caller steps
     * frames.
     */
    private static void fromAnotherThread(Runnable r) throws InterruptedException {
        Thread thread = new Thread(r);
        thread.start();
        thread.join();
        Game.handedOver();
    }

    @Test
    public void postedRunnableRunsOnTheEngineThreadAtTheNextFrame() throws InterruptedException {
        MainActivity activity = Host.start(null);
        Host.frames(activity, 2);

        AtomicInteger runs = new AtomicInteger();
        AtomicReference<Boolean> onEngine = new AtomicReference<>();
        Engine.postOnEngine(() -> {
            runs.incrementAndGet();
            onEngine.set(Engine.isOpenglEngineThread());
        });
        // postOnEngine never runs inline, even on the engine thread.
        assertEquals(0, runs.get());
        // The hand-off to the frame's queue passes through another thread.
        Game.handedOver();
        // One frame runs the posted runnable once, on the engine thread; two more frames leave the
        // count at 1, so a plain runnable is not requeued.
        Host.frames(activity, 1);
        assertEquals(1, runs.get());
        assertTrue(onEngine.get());
        Host.frames(activity, 2);
        assertEquals(1, runs.get());
    }

    @Test
    public void runnablesRunOnTheEngineAndRepeatWhileTheyAsk() throws InterruptedException {
        MainActivity activity = Host.start(null);
        AtomicBoolean onEngine = new AtomicBoolean();
        AtomicInteger inline = new AtomicInteger(), repeats = new AtomicInteger();
        // The cast fixes the method reference's target type to JAVARuntime.Runnable; on the test
        // thread it runs inline, so the counter is already 1 before any frame.
        Engine.runOnEngine((JAVARuntime.Runnable) inline::incrementAndGet);
        assertEquals(1, inline.get());

        fromAnotherThread(() -> {
            Engine.runOnEngine((JAVARuntime.Runnable) () -> onEngine.set(Engine.isOpenglEngineThread()));
            // The body asks to run again while its count is below 3: calls 1 and 2 return true and
            // call 3 returns false, so five frames end with exactly 3.
            Engine.runOnEngine(new EngineRunnable(() -> repeats.incrementAndGet() < 3));
        });
        // Work queued from the other thread waits for a frame, so nothing has run yet.
        assertEquals(0, repeats.get());
        Host.frames(activity, 5);
        assertTrue(onEngine.get());
        assertEquals(3, repeats.get());
    }

    @Test
    public void delaysWaitFramesOrSeconds() throws InterruptedException {
        Game game = Game.start();
        AtomicBoolean framesDone = new AtomicBoolean(), secondsDone = new AtomicBoolean();
        Engine.delayFrames(3, () -> framesDone.set(true));
        // Five frames of Game.DT; the call itself spends one.
        Engine.delay(5 * Game.DT, () -> secondsDone.set(true));
        Game.handedOver();
        // delayFrames(3) stays pending after two frames and fires on the third, while the seconds
        // delay is still pending then; three more frames take it past 5 * Game.DT.
        game.frames(2);
        assertFalse(framesDone.get());
        game.frames(1);
        assertTrue(framesDone.get());
        assertFalse(secondsDone.get());
        game.frames(3);
        assertTrue(secondsDone.get());
    }

    @Test
    public void interruptStopsRunnablesBeforeOrBetweenTheirRuns() throws InterruptedException {
        MainActivity activity = Host.start(null);
        AtomicInteger never = new AtomicInteger(), engineRuns = new AtomicInteger(), weakRuns = new AtomicInteger();
        JAVARuntime.Runnable once = never::incrementAndGet;
        Engine.postOnEngine(once);
        // Interrupted before any frame could run it, so never stays 0.
        Engine.interrupt(once);
        // Both bodies return true on every call, so without interrupt they would run on every
        // frame.
        EngineRunnable repeating = new EngineRunnable(() -> engineRuns.incrementAndGet() > 0);
        WeakRunnable weak = new WeakRunnable(() -> weakRuns.incrementAndGet() > 0);
        Engine.runOnEngine(repeating);
        Engine.runOnEngine(weak);
        Game.handedOver();
        Host.frames(activity, 2);
        // The interrupts land between runs; one more frame lets them take effect, and the counts
        // taken after it must not change over the three frames that follow.
        Engine.interrupt(repeating);
        Engine.interrupt(weak);
        Game.handedOver();
        Host.frames(activity, 1);
        int engineStopped = engineRuns.get(), weakStopped = weakRuns.get();
        Host.frames(activity, 3);

        assertEquals(0, never.get());
        assertEquals(engineStopped, engineRuns.get());
        assertEquals(weakStopped, weakRuns.get());
    }

    @Test
    public void aCollectedWeakRunnableIsDropped() throws InterruptedException {
        MainActivity activity = Host.start(null);
        AtomicInteger runs = new AtomicInteger();
        WeakRunnable weak = new WeakRunnable(() -> runs.incrementAndGet() > 0);
        WeakReference<WeakRunnable> probe = new WeakReference<>(weak);
        Engine.runOnEngine(weak);
        Game.handedOver();
        Host.frames(activity, 2);
        // Three runs: one inline from runOnEngine on the test thread, then one on each of the two
        // frames.
        assertEquals(3, runs.get());

        // Clearing the only strong test reference and calling System.gc up to 50 times, 10 ms
        // apart, lets the collector clear the probe; three more frames must then leave the count
        // at 3.
        weak = null;
        for (int i = 0; i < 50 && probe.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        Host.frames(activity, 3);
        assertEquals(3, runs.get());
    }
}
