/*
 * Saves a cube with colours, tangents and bitangents as a .vertex text file, then reads it back
 * through a world's ModelRenderer and through VertexManager.importVertex, comparing buffers value
 * by value. The file has a header line, then for each buffer a type letter, a name and a count,
 * its values (possibly as count*value runs) and E. A file without the header, or a missing file,
 * gives null.
 */
package com.evvolia.needforspeed.Engines.Engine.Vertex.Data;

import com.evvolia.needforspeed.Activities.Main.Game;
import com.evvolia.needforspeed.Activities.Main.ProjectFiles;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evvolia.needforspeed.Engines.Engine.ObjController.ObjConverter;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Manager.VertexManager;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex;
import com.evvolia.needforspeed.Engines.Graphics.OGL.RecordingOGL;
import com.evvolia.needforspeed.Engines.Native.Base.NativeFloatBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.javagl.obj.ObjReader;
import de.javagl.obj.ObjUtils;

import java.io.File;
import java.io.StringReader;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Meshes saved as ".vertex" files and read back, by a world's ModelRenderer or VertexManager.
 */
@RunWith(RobolectricTestRunner.class)
public class VertexFileTest {

    /**
     * Copies with absolute get(i) up to the capacity, so the buffer's position is not moved and
     * the arrays compare element by element.
     */
    private static float[] floats(NativeFloatBuffer buffer) {
        FloatBuffer data = buffer.toFloatBuffer();
        float[] out = new float[buffer.capacity()];
        for (int i = 0; i < out.length; i++) out[i] = data.get(i);
        return out;
    }

    private static int[] ints(Vertex vertex) {
        IntBuffer data = vertex.getTriangles().toIntBuffer();
        int[] out = new int[vertex.getTriangles().capacity()];
        for (int i = 0; i < out.length; i++) out[i] = data.get(i);
        return out;
    }

    /**
     * The cube of ProjectFiles with colour, tangent and bitangent buffers of repeated values.
     */
    private static Vertex cube() throws Exception {
        // convertToRenderable gives each vertex a single index shared by its position, normal and
        // uv, which is the form ObjConverter turns into a Vertex.
        Vertex cube = ObjConverter.toVertex(ObjUtils.convertToRenderable(ObjReader.read(new StringReader(ProjectFiles.CUBE_OBJ))));
        int n = cube.getVerticesCount() * 3;
        // The colour buffer holds 24 * 4 = 96 floats, which the saved file lists as F colors 96
        // with the single run 96*0.5.
        NativeFloatBuffer colors = new NativeFloatBuffer(24 * 4), tangents = new NativeFloatBuffer(n), bitangents = new NativeFloatBuffer(n);
        colors.putFill(0.5f, 24 * 4);
        tangents.putFill(1, n);
        bitangents.putFill(-1, n);
        cube.setColors(colors);
        cube.setTangents(tangents);
        cube.setBiTangents(bitangents);
        return cube;
    }

    private static File save(String name) throws Exception {
        File file = new File(ProjectFiles.folder(), "Meshes/" + name + ".vertex");
        file.getParentFile().mkdirs();
        // The Meshes folder is made first, and serializeToFile must report true.
        assertTrue(VertexSerializer.serializeToFile(file, cube()));
        return file;
    }

    @Test
    public void meshSavedAsVertexFileIsDrawnFromItByAWorld() throws Exception {
        save("vx1");
        Vertex cube = cube();
        // The renderer is given the saved file's path, so the mesh it draws comes from that file.
        Game g = Game.view("", "", Game.obj("Vx1", Game.comps(ProjectFiles.renderer("Meshes/vx1.vertex", "vx1", "'batchingChannel':'Disabled'"))));
        RecordingOGL gl = RecordingOGL.last;
        // Two frames settle the world, then the recorded index counts are cleared, so only one
        // frame's draws are counted.
        g.frames(2);
        gl.drawnIndices.clear();
        g.frames(1);

        Vertex read = ((ModelRenderer) Game.find("Vx1").findComponent(Component.Type.ModelRenderer)).getVertex();
        assertArrayEquals(floats(cube.getVertices()), floats(read.getVertices()), 0);
        assertArrayEquals(floats(cube.getNormals()), floats(read.getNormals()), 0);
        assertArrayEquals(floats(cube.getUVs()), floats(read.getUVs()), 0);
        assertArrayEquals(floats(cube.getColors()), floats(read.getColors()), 0);
        assertArrayEquals(ints(cube), ints(read));
        // The read vertex keeps the project-relative path it came from.
        assertEquals("Meshes/vx1.vertex", read.file);
        assertEquals(Arrays.asList(36, 36, 6), gl.drawnIndices);
        // Its tangents and bitangents are what the shader's inputs of those names read.
        assertEquals(read.getTangentsVBO().getVboID(), (int) gl.attributeBuffers.get(gl.attributeLocations.get("a_tangent")));
        assertEquals(read.getBiTangentsVBO().getVboID(), (int) gl.attributeBuffers.get(gl.attributeLocations.get("a_bitangent")));
    }

    @Test
    public void handWrittenFileIsReadWithItsProgressAndOneWithoutTheHeaderIsRefused() throws Exception {
        List<String> lines = Files.readAllLines(save("vx2").toPath());
        // Repeated values are written as count*value.
        assertTrue(lines.contains("F colors 96") && lines.get(lines.indexOf("F colors 96") + 1).equals("96*0.5"));

        // A triangle by hand: the header line, a buffer of another id (skipped), runs of values.
        String triangle = "F vertices 9\n-1 -1 0 1 -1 0\n0 1 0\nE\nF extra 2\n1 2\nE\nF uvs 6\n6*0.25\nE\nI triangles 3\n0 1 2\nE\n";
        // Only the first line of the saved file is reused, as the header. The extra buffer is
        // skipped, and the 6*0.25 run expands to six values.
        ProjectFiles.write("Meshes/vx3.vertex", lines.get(0) + "\n" + triangle);
        final List<Float> progress = new ArrayList<>();
        // Each progress value the import reports is kept in order for the checks below.
        Vertex read = VertexManager.importVertex("Meshes/vx3.vertex", false, RuntimeEnvironment.getApplication(), false, new VertexManager.ImportProgress() {
            @Override
            public void setProgress(float value) {
                progress.add(value);
            }
        });
        assertArrayEquals(new float[]{-1, -1, 0, 1, -1, 0, 0, 1, 0}, floats(read.getVertices()), 0);
        assertArrayEquals(new float[]{0.25f, 0.25f, 0.25f, 0.25f, 0.25f, 0.25f}, floats(read.getUVs()), 0);
        assertArrayEquals(new int[]{0, 1, 2}, ints(read));
        // An absolute path that exists is read as it is.
        String absolute = new File(ProjectFiles.folder(), "Meshes/vx3.vertex").getAbsolutePath();
        // The progress callback is null here, so this second read adds nothing to the list.
        assertArrayEquals(new int[]{0, 1, 2}, ints(VertexManager.importVertex(absolute, false, RuntimeEnvironment.getApplication(), false, null)));
        // Each of the nine buffers of a full file is a ninth: 6 of 9 positions read, then the
        // positions done, the uvs in one run; at the end 1.
        assertEquals(6 / 9f / 9f, progress.get(5), 1e-6f);
        assertEquals(1 / 9f, progress.get(9), 1e-6f);
        assertEquals(2 / 9f, progress.get(10), 1e-6f);
        // The last value is 1 even though this file holds four buffers, not nine.
        assertEquals(1f, progress.get(progress.size() - 1), 0);

        ProjectFiles.write("Meshes/vx4.vertex", triangle);
        // The same triangle without the header line is refused with null, as is a path that does
        // not exist.
        assertNull(VertexManager.importVertex("Meshes/vx4.vertex", false, RuntimeEnvironment.getApplication(), false, null));
        assertNull(VertexManager.importVertex("Meshes/absent.vertex", false, RuntimeEnvironment.getApplication(), false, null));
    }
}
