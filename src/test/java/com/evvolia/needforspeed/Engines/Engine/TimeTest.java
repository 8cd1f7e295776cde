/*
 * Runs frames of chosen length through Game and reads Time's unscaled and scaled deltas. It covers
 * a timescale change, a six second frame, and a pause followed by a resume.
 */
package com.evvolia.needforspeed.Engines.Engine;

import android.app.Instrumentation;

import com.evvolia.needforspeed.Activities.Main.Game;
import com.evvolia.needforspeed.Activities.Main.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.evvolia.needforspeed.Activities.Main.Game.DT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The frame time as the start feeds it: the mean of the last ten frames' means, clamped, scaled.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeTest {

    @Test
    public void theStartFeedsASmoothedScaledDelta() {
        Game g = Game.start();
        // Twenty frames fill both ten-frame windows with DT, so the numbers below start from a
        // steady mean.
        g.frames(20);
        Time.setTimeScale(0.5f);
        // With nine frames of DT and one of 11 DT, the window mean is 20 DT / 10 = 2 DT. The mean
        // of nine DT means and that 2 DT is then 11 DT / 10 = 1.1 DT.
        g.frame(11 * DT);
        // The longer frame enters the window's mean at a tenth, and that mean the mean of means.
        assertEquals(1.1f * DT, Time.getUnscaledDeltaTime(), 1e-4);
        assertEquals(0.5f * Time.getUnscaledDeltaTime(), Time.getScaledDeltaTime(), 1e-7);
    }

    @Test
    public void aLongFrameIsSpreadAndClamped() {
        Game g = Game.start();
        g.frames(20);
        g.frame(6);
        assertTrue(Time.getUnscaledDeltaTime() < 0.1f);
        g.frames(10);
        assertEquals(0.5f, Time.getUnscaledDeltaTime(), 0);
    }

    @Test
    public void aResumeDoesNotCountTheTimeAway() {
        Game g = Game.start();
        g.frames(20);
        // The last frame is set six seconds back before the pause, so the resume must restart the
        // timing for the next delta to stay small.
        Game.lastFrameAgo(6);
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(g.activity);
        instrumentation.callActivityOnResume(g.activity);
        // A frame right after the resume: 6 s taken into the mean would give about 0.08.
        Host.frames(g.activity, 1);
        assertTrue("delta " + Time.getUnscaledDeltaTime(), Time.getUnscaledDeltaTime() < 0.03f);
    }
}
