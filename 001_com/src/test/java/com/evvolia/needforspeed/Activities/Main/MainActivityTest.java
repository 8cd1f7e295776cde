package com.evvolia.needforspeed.Activities.Main;

import com.evvolia.needforspeed.Engines.Engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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
        Thread.sleep(200);
        Host.frames(activity, 1);
        assertEquals(1, runs.get());
        assertTrue(onEngine.get());
        Host.frames(activity, 2);
        assertEquals(1, runs.get());
    }
}
