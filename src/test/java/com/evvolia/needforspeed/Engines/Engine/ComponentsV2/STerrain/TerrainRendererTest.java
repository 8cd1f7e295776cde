/*
 * Checks how an STerrain component from a world file is drawn. Chunks behind the camera are
 * culled, and each visible chunk uses one of three precomputed planes chosen by distance. Layer
 * maps are bound to shader slots, and up to four lights are sent in a batch. The PLANE constants
 * follow the rule of 2r² grid plus 8r skirt triangles. For r = 8 that is 128 + 64 = 192 triangles,
 * or 576 indices; r = 4 gives 192 indices and r = 2 gives 72. The tests compare these counts with
 * the index log of one frame and read back uniforms.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.STerrain;

import android.graphics.Bitmap;

import com.evvolia.needforspeed.Activities.Main.Game;
import com.evvolia.needforspeed.Activities.Main.ProjectFiles;
import com.evvolia.needforspeed.Engines.Graphics.OGL.RecordingOGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Terrains of a world file drawn by each camera (the camera stands 5 units behind the origin,
 * looking along +Z): chunks culled, their level-of-detail plane, layers and lights.
 */
@RunWith(RobolectricTestRunner.class)
public class TerrainRendererTest {

    /**
     * Indices of the planes of resolution 8, 4 and 2: 2r² grid and 8r skirt triangles.
     */
    private static final int PLANE_0 = 576, PLANE_1 = 192, PLANE_2 = 72;

    /**
     * An object with a terrain of 3 planes (resolution 8), the near one within 20 units, the
     * far one past 60.
     */
    private static String terrain(String name, String shader, String... chunks) {
        // Uses double-quoted JSON, unlike the single-quoted Game helpers. The distances 20 and 60
        // are the bands that pick the finest, middle and coarsest plane.
        return "{\"name\": \"" + name + "\", \"components\": [{\"serializedName\": \"STerrain\", \"shader\": \"" + shader + "\","
                + " \"planeResolution\": 8, \"planeLevels\": 3, \"minDistance\": 20, \"maxDistance\": 60, \"chunks\": [" + String.join(", ", chunks) + "]}]}";
    }

    /**
     * A chunk 10 wide whose corner is at (x, z) in terrain space.
     */
    private static String chunk(int x, int z, String... maps) {
        // positionY holds the chunk's z corner, so chunk(-5, z) spans x -5 to 5 and z to z + 10.
        return "{\"positionX\": " + x + ", \"positionY\": " + z + ", \"chunkWidth\": 10, \"maps\": [" + String.join(", ", maps) + "]}";
    }

    /**
     * A layer map (a 2x2 image, the project file Textures/name.png) whose red channel paints a
     * layer tiled every 4 units; without a layer the channel has no influence.
     */
    private static String map(String name, boolean layer) throws Exception {
        // The 2x2 image is opaque red (ARGB 0xFFFF0000), so the red channel covers the whole
        // chunk.
        ProjectFiles.write("Textures/" + name + ".png", ProjectFiles.image(Bitmap.CompressFormat.PNG, 2, 2, 0xFFFF0000));
        // When layer is false only the albedo entry is left out; size and specular are still
        // written.
        return "{\"textureFile\": \"Textures/" + name + ".png\", \"r\": {" + (layer ? "\"layer\": {\"albedoFile\": \"Textures/" + name + ".png\"}, " : "")
                + "\"size\": 4, \"specular\": 0.5}}";
    }

    private static String light(String name, String type, int x) {
        // Lights sit on the x axis at the given x, which is how the test tells them apart by the
        // index of their position uniform.
        return Game.obj(name, Game.pos(x, 0, 0), Game.comps(Game.comp("Light", "'type':'" + type + "'")));
    }

    @Test
    public void drawsAChunkWithItsLayerAndALight() throws Exception {
        Game g = Game.view("", "", light("terrainSun", "Sun", 0),
                terrain("Ground", "Simple", chunk(-5, 0, map("terrainLit", true))));
        RecordingOGL gl = RecordingOGL.last;
        gl.drawnIndices.clear();
        g.frames(1);

        // The chunk with its finest plane (10 units away), then the camera's image.
        assertEquals(Arrays.asList(PLANE_0, 6), gl.lastDraws(2));
        assertArrayEquals(new float[]{1}, gl.uniform("u_lightsCount"), 0);
        assertArrayEquals(new float[]{0, 0, -1}, gl.uniform("u_lightPosition[0]"), 1e-5f);
        assertArrayEquals(new float[]{1, 1, 1, 1}, gl.uniform("u_lightColor[0]"), 0);
        // The first layer's tile size of 4 is in the first slot, and the unused slots are 0.
        assertArrayEquals(new float[]{4, 0, 0}, gl.uniform("layer1Sizes"), 0);
        assertArrayEquals(new float[]{0.5f, 0, 0}, gl.uniform("layer1Specular"), 0);
        // Only one map is in use, so the second slot reports that it is absent.
        assertArrayEquals(new float[]{0}, gl.uniform("map2Present"), 0);
        // 1/8 matches the planeResolution of 8 written by terrain().
        assertArrayEquals(new float[]{1 / 8f}, gl.uniform("u_verticeOffset"), 0);

        // The script side of the light reaches the terrain's next draw.
        JAVARuntime.Light sun = (JAVARuntime.Light) Game.find("terrainSun").findComponent("Light").toJAVARuntime();
        sun.setIntensity(3);
        g.frames(1);
        // The intensity, 3, is sent as the fourth component of the colour.
        assertArrayEquals(new float[]{1, 1, 1, 3}, gl.uniform("u_lightColor[0]"), 0);
    }

    @Test
    public void chunksBehindTheCameraAreCulledAndFartherOnesUseCoarserPlanes() throws Exception {
        Game g = Game.view("", "",
                terrain("Lod", "Simple", chunk(-5, 0), chunk(-5, 40), chunk(-5, 100), chunk(-5, -60)));
        RecordingOGL gl = RecordingOGL.last;
        gl.drawnIndices.clear();
        g.frames(1);

        // Chunks are drawn from the last: the one 50 behind is culled, then 110, 50 and 10 away.
        assertEquals(Arrays.asList(PLANE_2, PLANE_1, PLANE_0, 6), gl.lastDraws(4));
        // With no light the chunks are still drawn once, unlit.
        assertArrayEquals(new float[]{0}, gl.uniform("u_lightsCount"), 0);
    }

    @Test
    public void aFullLightBatchIsSentWithItsCount() throws Exception {
        // There are five lights: the sun at x 0, then lamps at x 1 to 4, in world order.
        Game g = Game.view("", "", light("batchSun", "Sun", 0), light("lamp1", "Point", 1),
                light("lamp2", "Point", 2), light("lamp3", "Point", 3), light("lamp4", "Point", 4), terrain("Batch", "Simple", chunk(-5, 0)));
        RecordingOGL gl = RecordingOGL.last;
        gl.drawnIndices.clear();
        g.frames(1);

        // One draw with the 4 lights of a batch; the fifth is left out.
        assertEquals(Arrays.asList(PLANE_0, 6), gl.lastDraws(2));
        assertArrayEquals(new float[]{4}, gl.uniform("u_lightsCount"), 0);
        // Index 3 holds lamp3 at x 3, so the batch is the sun and lamp1 to lamp3, and lamp4 is the
        // one left out.
        assertArrayEquals(new float[]{3, 0, 0}, gl.uniform("u_lightPosition[3]"), 0);
    }

    @Test
    public void layerMapsTakeSlotsOnlyWithInfluenceUpToThePipesLimit() throws Exception {
        String[] five = new String[5];
        // The chunk with five maps is one more than the Simple shader's four slots.
        for (int i = 0; i < five.length; i++) five[i] = map("five" + i, true);
        Game g = Game.view("", "",
                terrain("Simple", "Simple", chunk(-5, 0, map("none", false), map("a", true), map("b", true), map("c", true)), chunk(-5, 10, five)),
                terrain("Normal", "NormalMap", chunk(-5, 0, map("n0", true), map("n1", true), map("n2", true))));
        RecordingOGL gl = RecordingOGL.last;
        // Only uniforms are logged here. drawn(name).get(i) is that uniform's value at draw i,
        // where draw 0 is the sky.
        gl.drawnUniforms.clear();
        g.frames(1);

        // After the sky, Simple: 4 slots at most, all 4 shown for the chunk of five maps (drawn
        // first); in the other the map without influence takes none, so the 3 others fill 3.
        assertTrue(gl.uniformLocations.containsKey("layer4Map"));
        // Simple declares slots only up to layer4, so the fifth map has nowhere to go.
        assertFalse(gl.uniformLocations.containsKey("layer5Map"));
        assertArrayEquals(new float[]{1}, gl.drawn("map4Present").get(1), 0);
        assertArrayEquals(new float[]{1}, gl.drawn("map3Present").get(2), 0);
        // Draw 2 is the chunk at z 0. Its map without influence takes no slot, so a, b and c fill
        // slots 1 to 3 and slot 4 is empty.
        assertArrayEquals(new float[]{0}, gl.drawn("map4Present").get(2), 0);
        // NormalMap: 2 slots, both shown, each with its normal maps.
        assertArrayEquals(new float[]{1}, gl.drawn("map2Present").get(3), 0);
        assertTrue(gl.uniformLocations.containsKey("nm2R"));
        // NormalMap declares two slots, each with its own normal map uniforms, so the third map is
        // dropped.
        assertFalse(gl.uniformLocations.containsKey("nm3R"));
    }
}
