/*
 * Checks that the 'filters' array of a camera's world entry becomes filter objects on the Camera
 * component, that each filter sets its shader uniforms when a frame is drawn, and that a change
 * made through the script-side camera reaches the next frame's uniforms. Each test builds a game
 * with Game.view, runs one frame, reads the uniforms recorded by RecordingOGL.last, then changes a
 * filter through toJAVARuntime and runs one more frame.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera;

import com.evvolia.needforspeed.Activities.Main.Game;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters.Bloom;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters.Custom;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Graphics.OGL.RecordingOGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import JAVARuntime.FilterBloom;
import JAVARuntime.FilterStrength;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * A camera's post-process filters as a world file saves them: loaded, drawn over the camera's
 * image with their settings, and changed from the script side.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraFilterTest {

    /**
     * Both tests rely on Game.view having created an object named "Camera" that carries a Camera
     * component.
     */
    private static Camera camera() {
        return (Camera) Game.find("Camera").findComponent(Component.Type.Camera);
    }

    @Test
    public void filtersDrawTheCameraImageWithTheirSavedSettings() throws Exception {
        Game g = Game.view("", "'filters':[{'serialisedType':'VignetteAverse','strength':0.4},"
                + "{'serialisedType':'Custom','strength':0.25,'matrix':[0,1,0,0,1,0,0,0,0,0,1,0.1]}]");
        // RecordingOGL.last is read after the game exists, so it is the context this game draws
        // with. Clearing drawnIndices drops the draws made while loading.
        RecordingOGL gl = RecordingOGL.last;
        gl.drawnIndices.clear();
        g.frames(1);

        // Per filter its pass into filtersFBO and the copy back, then the screen quad.
        assertEquals(Arrays.asList(6, 6, 6, 6, 6), gl.lastDraws(5));
        // The turned-around vignette sends a negative intensity, which brightens the edges.
        assertArrayEquals(new float[]{-0.4f, 0.35f, 0.6f}, gl.uniform("u_options"), 1e-6f);
        // The Custom filter's strength of 0.25 is sent as it is, with no sign change.
        assertArrayEquals(new float[]{0.25f}, gl.uniform("u_strength"), 0);
        // The first four of the twelve matrix values, 0 1 0 0, become the red row.
        assertArrayEquals(new float[]{0, 1, 0, 0}, gl.uniform("u_red"), 0);
        // The last four of the twelve values, 0 0 1 0.1, become the blue row.
        assertArrayEquals(new float[]{0, 0, 1, 0.1f}, gl.uniform("u_blue"), 0);

        // filterAt(0) is the vignette, the first entry in the file. Raising its strength to 0.9
        // shows up negated in u_options after one frame, so the script object changes the filter
        // that is actually drawn.
        JAVARuntime.Camera script = (JAVARuntime.Camera) camera().toJAVARuntime();
        ((FilterStrength) script.filterAt(0)).setStrength(0.9f);
        g.frames(1);
        assertArrayEquals(new float[]{-0.9f, 0.35f, 0.6f}, gl.uniform("u_options"), 1e-6f);
    }

    @Test
    public void unknownOrUntypedFiltersAreSkippedAndNamesMatchIgnoringCase() throws Exception {
        // Of the four entries, 'BLOOM' still matches Bloom despite its capitals, 'Nope' names no
        // filter and the third has no serialisedType. Only the first and last entries load, and
        // they keep file order.
        Game g = Game.view("", "'filters':[{'serialisedType':'BLOOM','intensity':3,'size':50},"
                + "{'serialisedType':'Nope'},{'strength':1},{'serialisedType':'Custom','matrix':[1,2]}]");
        Camera camera = camera();
        assertEquals(2, camera.loadedFilters.size());
        assertEquals(Bloom.class, camera.loadedFilters.get(0).getClass());
        assertEquals(Custom.class, camera.loadedFilters.get(1).getClass());

        RecordingOGL gl = RecordingOGL.last;
        g.frames(1);
        // Bloom sends its size scaled by 1/50; a matrix of other than 12 values draws as identity.
        assertArrayEquals(new float[]{1, 3}, gl.uniform("u_options"), 0);
        // The Custom entry gives only two values, 1 and 2, so its red row is the identity's 1 0 0
        // 0 and not the values given.
        assertArrayEquals(new float[]{1, 0, 0, 0}, gl.uniform("u_red"), 0);

        // The two skipped entries leave no gap, so the bloom sits at index 0.
        FilterBloom bloom = (FilterBloom) ((JAVARuntime.Camera) camera.toJAVARuntime()).filterAt(0);
        bloom.setIntensity(4);
        g.frames(1);
        // Only intensity changed, so the size part stays 50 / 50 = 1.
        assertArrayEquals(new float[]{1, 4}, gl.uniform("u_options"), 0);
    }
}
