/*
 * Checks how an OBJ mesh named by a ModelRenderer in a world is loaded. It is read into a Vertex,
 * kept in VertexManager under its path and shared by every renderer naming it, and an @@ASSET@@
 * path maps to the engine's primitive. Its buffers are uploaded once and made again after a new GL
 * surface. Missing or unreadable files leave the renderer with no model and rendering off.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer;

import com.evvolia.needforspeed.Activities.Main.Game;
import com.evvolia.needforspeed.Activities.Main.ProjectFiles;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Manager.VertexManager;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex;
import com.evvolia.needforspeed.Engines.Graphics.VAOS.VBO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.evvolia.needforspeed.Activities.Main.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

/**
 * OBJ meshes named by a world's ModelRenderer: read, kept by path, uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelRendererMeshTest {

    /**
     * The material is null and there are no extra fields, so only the mesh path matters here.
     */
    private static String renderer(String name, String meshFile) throws Exception {
        return obj(name, comps(ProjectFiles.renderer(meshFile, null, "")));
    }

    private static ModelRenderer rendererOf(String name) {
        return (ModelRenderer) find(name).findComponent(Component.Type.ModelRenderer);
    }

    @Test
    public void objFileNamedByAWorldBecomesTheModelsMeshOnTheGpu() throws Exception {
        ProjectFiles.write("Meshes/mesh1.obj", ProjectFiles.CUBE_OBJ);
        Game g = Game.start(renderer("Mesh1A", "Meshes/mesh1.obj"), renderer("Mesh1B", "Meshes/mesh1.obj"),
                renderer("Mesh1C", "@@ASSET@@Engine/Primitives/Models/Cubemap.obj"));

        Vertex vertex = rendererOf("Mesh1A").getVertex();
        // Quads are split in two and every corner with its own uv or normal is its own vertex.
        assertEquals(24, vertex.getVerticesCount());
        assertEquals(12, vertex.getTrianglesCount());
        // Read once, kept by path and shared by every renderer naming the file.
        assertSame(vertex, rendererOf("Mesh1B").getVertex());
        // The cache key is the path exactly as the world file wrote it.
        assertSame(vertex, VertexManager.findVertex("Meshes/mesh1.obj"));
        // An asset mesh is the one the engine's sky reads from the same file.
        assertSame(Vertex.loadPrimitive(Vertex.Primitive.CUBEMAP), rendererOf("Mesh1C").getVertex());
        // Capacity is 24 vertices x 3 floats = 72.
        assertEquals(24 * 3, vertex.getVerticesVBO().getCapacity());
        assertEquals(12, vertex.getTrianglesVIO().getTriangleCount());
        // Uploaded once; a new GL context gets new buffers.
        VBO vbo = vertex.getVerticesVBO();
        g.frames(1);
        assertSame(vbo, vertex.getVerticesVBO());
        // Calling onSurfaceCreated stands in for a lost and recreated GL context. The null
        // arguments are the config and the GL object.
        g.activity.getRenderer().onSurfaceCreated(null, null);
        g.frames(1);
        assertNotSame(vbo, vertex.getVerticesVBO());
    }

    @Test
    public void missingOrUnreadableMeshLeavesNoModel() throws Exception {
        // The text is not OBJ, and its face line refers to vertices that were never declared.
        ProjectFiles.write("Meshes/mesh2.obj", "this is not an obj\nf 1 2 3\n");
        // Valid OBJ text under an .fbx name still produces no model.
        ProjectFiles.write("Meshes/mesh2.fbx", ProjectFiles.CUBE_OBJ);
        Game g = Game.start(renderer("Mesh2A", "Meshes/absent.obj"), renderer("Mesh2B", "Meshes/mesh2.obj"), renderer("Mesh2C", "Meshes/mesh2.fbx"));
        g.frames(2);

        for (String name : new String[]{"Mesh2A", "Mesh2B", "Mesh2C"}) {
            ModelRenderer renderer = rendererOf(name);
            assertFalse(name, renderer.hasModel());
            // allowRender is off as well, so a renderer with no model is never drawn.
            assertFalse(name, renderer.allowRender);
        }
    }
}
