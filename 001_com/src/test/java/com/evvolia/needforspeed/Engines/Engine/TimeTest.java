package com.evvolia.needforspeed.Engines.Engine;

import android.app.Instrumentation;

import com.evvolia.needforspeed.Activities.Main.Host;
import com.evvolia.needforspeed.Activities.Main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimeTest {

    private static void frames(MainActivity activity, int count, long sleepMs) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            Thread.sleep(sleepMs);
            Host.frames(activity, 1);
        }
    }

    @Test
    public void theStartFeedsASmoothedScaledDelta() throws InterruptedException {
        MainActivity activity = Host.start(null);
        frames(activity, 25, 10);
        float delta = Time.getUnscaledDeltaTime();
        assertTrue("delta " + delta, delta >= 0.009f && delta < 0.1f);

        Time.setTimeScale(0.5f);
        try {
            Host.frames(activity, 1);
            assertEquals(Time.getUnscaledDeltaTime() * 0.5f, Time.getScaledDeltaTime(), 1e-7);
        } finally {
            Time.setTimeScale(1);
        }
    }

    @Test
    public void aLongFrameIsSpreadAndClamped() throws InterruptedException {
        MainActivity activity = Host.start(null);
        frames(activity, 20, 0);
        Thread.sleep(6000);
        Host.frames(activity, 1);
        assertTrue(Time.getUnscaledDeltaTime() < 0.1f);
        frames(activity, 10, 0);
        assertEquals(0.5f, Time.getUnscaledDeltaTime(), 0);
    }

    @Test
    public void aResumeDoesNotCountTheTimeAway() throws InterruptedException {
        MainActivity activity = Host.start(null);
        frames(activity, 20, 0);
        Thread.sleep(700);
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        frames(activity, 10, 0);
        assertTrue("delta " + Time.getUnscaledDeltaTime(), Time.getUnscaledDeltaTime() < 0.03f);
    }
}
