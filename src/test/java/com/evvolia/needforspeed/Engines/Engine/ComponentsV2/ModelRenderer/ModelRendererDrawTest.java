/*
 * Checks what ModelRenderer and SkinnedModelRenderer draw. Meshes are written as OBJ files into
 * the project, and levels of detail are built on a worker and picked by the camera's distance.
 * Each mesh gets its own levels, and a project path is kept apart from the asset with the same
 * path. Renderers follow a changed material file. Tests wait for levels with g.until, clear
 * RecordingOGL's index log and run one frame. The draw order they compare is the sky's 36 indices,
 * then the renderers in world order, then the camera's 6-index quad.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer;

import com.evvolia.needforspeed.Activities.Main.Game;
import com.evvolia.needforspeed.Activities.Main.ProjectFiles;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Graphics.OGL.RecordingOGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static com.evvolia.needforspeed.Activities.Main.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * What a ModelRenderer draws: its levels of detail by the camera's distance, its own mesh and
 * material; a SkinnedModelRenderer's mesh.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelRendererDrawTest {

    /**
     * A wavy grid of n x n quads over x and y from -1 to 1: (n + 1)^2 vertices, 2 n^2 triangles.
     */
    private static String grid(int n) {
        // For n = 20 this writes 21 x 21 = 441 vertices and 20 x 20 x 2 = 800 triangles, which is
        // 2400 indices.
        StringBuilder obj = new StringBuilder();
        for (int y = 0; y <= n; y++)
            for (int x = 0; x <= n; x++)
                obj.append("v ").append(2f * x / n - 1).append(' ').append(2f * y / n - 1).append(' ').append(0.1 * Math.sin(x) * Math.cos(y)).append('\n');
        for (int y = 0; y < n; y++)
            for (int x = 0; x < n; x++) {
                // OBJ indices start at 1, hence the +1. a is the cell's lower-left corner and b is
                // to its right. c is a plus one row of n + 1, and d is to the right of c.
                int a = y * (n + 1) + x + 1, b = a + 1, c = a + n + 1, d = c + 1;
                // Each cell becomes the two triangles a-b-d and a-d-c, which share the a-d
                // diagonal.
                obj.append("f ").append(a).append(' ').append(b).append(' ').append(d).append("\nf ").append(a).append(' ').append(d).append(' ').append(c).append('\n');
            }
        return obj.toString();
    }

    /**
     * An object at z drawing the mesh file with Materials/material.material, with extra renderer
     * fields, left out of batching.
     */
    private static String renderer(String name, float z, String mesh, String material, String fields) throws Exception {
        // The fields string is appended straight after the batching entry, so callers must start
        // it with a comma, as the lod strings do.
        return obj(name, pos(0, 0, z), comps(ProjectFiles.renderer(mesh, material, "'batchingChannel':'Disabled'" + fields)));
    }

    private static ModelRenderer rendererOf(String name) {
        return (ModelRenderer) find(name).findComponent(Component.Type.ModelRenderer);
    }

    /**
     * Frames until the renderer has its levels (built on a worker), then returns them.
     */
    private static List<ModelRenderer.Lod> lods(Game g, String name, int count) {
        // The count must match exactly. The renderer is fetched again afterwards, so the returned
        // list is the one that was just checked.
        g.until(() -> rendererOf(name).getLods().size() == count);
        return rendererOf(name).getLods();
    }

    @Test
    public void levelsOfDetailHaveFewerTrianglesAndAreDrawnByTheCamerasDistance() throws Exception {
        ProjectFiles.write("Meshes/lod1.obj", grid(20));
        String lod = ",'allowLodV3':true,'lodLevelsV2':3";
        // From the camera at z -5: 5, 45 and 105 units, less the grid's bounding radius.
        Game g = Game.view("", "", renderer("Near", 0, "Meshes/lod1.obj", "lod1", lod),
                renderer("Middle", 40, "Meshes/lod1.obj", "lod1", lod), renderer("Far", 100, "Meshes/lod1.obj", "lod1", lod));
        // Waiting on Far alone is enough to read the levels, since all three renderers use the
        // same file.
        List<ModelRenderer.Lod> levels = lods(g, "Far", 3);
        int full = levels.get(0).getVertex().getTrianglesCount(), middle = levels.get(1).getVertex().getTrianglesCount(), low = levels.get(2).getVertex().getTrianglesCount();
        // The full level is the source grid: 20 x 20 x 2 = 800 triangles.
        assertEquals(800, full);
        // The middle level must be smaller, but not below 800 x 0.55 - 2 = 438 triangles.
        assertTrue(middle + " of 800", middle < full && middle >= 800 * 0.55 - 2);
        assertTrue(low + " of " + middle, low < middle);

        // Near and Middle are waited on as well before the recorded frame, so none of the three
        // falls back while its levels are still missing.
        lods(g, "Near", 3);
        lods(g, "Middle", 3);
        RecordingOGL gl = RecordingOGL.last;
        gl.drawnIndices.clear();
        // Near draws all 800 triangles (2400 indices). The other two draw their chosen level at
        // three indices per triangle.
        g.frames(1);
        // Near: closer than the first level's start (10), its own mesh; middle: past 30, the
        // second level; far: past 50, the last.
        assertEquals(Arrays.asList(36, 2400, middle * 3, low * 3, 6), gl.drawnIndices);
    }

    @Test
    public void eachMeshGetsItsOwnLevelsAndAProjectMeshIsNotTheAssetOfTheSamePath() throws Exception {
        ProjectFiles.write("Meshes/lod2.obj", grid(20));
        ProjectFiles.write("Meshes/lod3.obj", grid(16));
        ProjectFiles.write("Engine/Primitives/Models/Cubemap.obj", "v -1 -1 0\nv 1 -1 0\nv 0 1 0\nf 1 2 3\n");
        String lod = ",'allowLodV3':true,'lodLevelsV2':2";
        Game g = Game.view("", "", renderer("Twenty", 0, "Meshes/lod2.obj", "lod2", lod),
                renderer("Sixteen", 0, "Meshes/lod3.obj", "lod2", lod), renderer("Sky", 0, "Engine/Primitives/Models/Cubemap.obj", "lod2", ""),
                renderer("AssetSky", 0, "@@ASSET@@Engine/Primitives/Models/Cubemap.obj", "lod2", ""));
        // grid(20) gives 800 triangles.
        assertEquals(800, lods(g, "Twenty", 2).get(0).getVertex().getTrianglesCount());
        // grid(16) gives 16 x 16 x 2 = 512 triangles, so the two files get different levels even
        // though they share a material.
        assertEquals(512, lods(g, "Sixteen", 2).get(0).getVertex().getTrianglesCount());
        // A model set from a script gets levels of its own.
        rendererOf("Sixteen").setModel(rendererOf("Twenty").getVertex());
        // Waiting for a first level of 800 triangles shows that Sixteen's levels were rebuilt from
        // the new mesh, not kept from its file.
        g.until(() -> rendererOf("Sixteen").getLods().size() == 2 && rendererOf("Sixteen").getLods().get(0).getVertex().getTrianglesCount() == 800);
        // The project's file, where the sky has already read the asset of the same path.
        assertEquals(1, rendererOf("Sky").getVertex().getTrianglesCount());
        // The @@ASSET@@ prefix reads the engine's own file at that path, a 12-triangle mesh, not
        // the one-triangle project file written above.
        assertEquals(12, rendererOf("AssetSky").getVertex().getTrianglesCount());
    }

    @Test
    public void skinnedRendererDrawsItsMeshAsStoredWithItsMaterial() throws Exception {
        ProjectFiles.write("Meshes/skin1.obj", ProjectFiles.CUBE_OBJ);
        // The same renderer entry is made skinned by renaming only its component type.
        String skinned = ProjectFiles.renderer("Meshes/skin1.obj", "skin1", "").replace("'ModelRenderer'", "'SkinnedModelRenderer'");
        Game g = Game.view("", "", obj("Skinned", comps(skinned)));
        // Two frames run before recording, so the recorded third frame draws a renderer that has
        // finished loading.
        g.frames(2);
        RecordingOGL gl = RecordingOGL.last;
        gl.drawnIndices.clear();
        g.frames(1);
        // The sky, the cube from its material's skinned renderers, the camera's image.
        assertEquals(Arrays.asList(36, 36, 6), gl.drawnIndices);
        SkinnedModelRenderer renderer = (SkinnedModelRenderer) find("Skinned").findComponent(Component.Type.SkinnedModelRenderer);
        // The renderer is the first entry in its material's list of skinned renderers for the
        // frame, and that list is what draws the cube.
        assertSame(renderer, renderer.material.frameSMRAt(0));
    }

    @Test
    public void aNewMaterialFileTakesTheRendererFromTheOldMaterial() throws Exception {
        ProjectFiles.write("Meshes/mat3.obj", ProjectFiles.CUBE_OBJ);
        // This is the only new file. mat3a comes from ProjectFiles.renderer.
        ProjectFiles.write("Materials/mat3b.material", "{\"shaderName\": \"PBR/Standard\"}");
        Game g = Game.view("", "", renderer("Changing", 0, "Meshes/mat3.obj", "mat3a", ""));
        g.frames(2);
        // The file path is set directly on the field. The two frames that follow give the renderer
        // time to load the new material.
        rendererOf("Changing").materialFile = "Materials/mat3b.material";
        g.frames(2);
        RecordingOGL gl = RecordingOGL.last;
        gl.drawnIndices.clear();
        g.frames(1);
        // The sky, the cube by its new material only, the camera's image.
        assertEquals(Arrays.asList(36, 36, 6), gl.drawnIndices);
    }
}
