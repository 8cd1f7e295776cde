/*
 * Runs AsyncTask in a started game. The listener's onBackground runs off the engine thread, and
 * its return value is handed to onEngine on the GL engine thread during a later frame, so each
 * test runs frames until a result arrives. The checks are written from other threads, so they are
 * kept in atomics.
 */
package com.evvolia.needforspeed.Engines.Engine.AsyncTask;

import com.evvolia.needforspeed.Activities.Main.Game;
import com.evvolia.needforspeed.Engines.Engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskTest {

    /**
     * Records where each step ran and the result that reached the engine.
     */
    private static class Recorder implements AsyncTask.Listener {
        /**
         * backgroundOnEngine starts as true, so if onBackground never ran, the assertFalse would
         * fail.
         */
        final AtomicBoolean backgroundOnEngine = new AtomicBoolean(true), resultOnEngine = new AtomicBoolean();
        final AtomicReference<Object> result = new AtomicReference<>();

        public Object onBackground(Object object) {
            backgroundOnEngine.set(Engine.isJavaRuntimeEngineThread());
            try {
                // Only "wait" sleeps, for 10 s, far beyond the game's 20 s wait; "lap" returns
                // "lap done" at once.
                Thread.sleep("wait".equals(object) ? 10000 : 0);
                return object + " done";
            } catch (InterruptedException e) {
                return "interrupted";
            }
        }

        public void onEngine(Object object) {
            resultOnEngine.set(Engine.isOpenglEngineThread());
            result.set(object);
        }
    }

    @Test
    public void backgroundWorkReturnsItsResultOnTheEngine() {
        Game game = Game.start();
        Recorder recorder = new Recorder();
        new AsyncTask("lap", recorder);
        // The result reaches onEngine only in a frame after the background work ends, so frames
        // must keep running.
        game.until(() -> recorder.result.get() != null);
        assertEquals("lap done", recorder.result.get());
        assertFalse(recorder.backgroundOnEngine.get());
        assertTrue(recorder.resultOnEngine.get());
    }

    @Test
    public void interruptStopsTheBackgroundWait() {
        Game game = Game.start();
        Recorder recorder = new Recorder();
        AsyncTask task = new AsyncTask("wait", Thread.MIN_PRIORITY, recorder);
        // Thread.sleep throws at once if the interrupt flag is already set, so it does not matter
        // whether the interrupt comes before or during the sleep; either way "interrupted" is
        // passed to the engine.
        task.interrupt();
        game.until(() -> recorder.result.get() != null);
        assertEquals("interrupted", recorder.result.get());
    }
}
