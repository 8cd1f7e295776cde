/*
 * Writes test files under the folder that ProjectController reports for the loaded project, and
 * builds the JSON of a ModelRenderer, writing its material file along the way. Text writes swap
 * single quotes for double quotes, as Game.write does. Byte writes create missing parent folders
 * and replace any file already at the path.
 */
package com.evvolia.needforspeed.Activities.Main;

import android.graphics.Bitmap;

import com.evvolia.needforspeed.Core.Components.ProjectController.ProjectController;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Files of a test world in the project folder. Materials, meshes and textures are cached by path
 * across tests: each test names its own files.
 */
public class ProjectFiles {

    /**
     * 8 corners, 6 quads with their own uvs and normals: 24 vertices and 12 triangles.
     */
    public static final String CUBE_OBJ = "v -1 -1 1\nv 1 -1 1\nv 1 1 1\nv -1 1 1\nv -1 -1 -1\nv 1 -1 -1\nv 1 1 -1\nv -1 1 -1\n"
            + "vt 0 0\nvt 1 0\nvt 1 1\nvt 0 1\nvn 0 0 1\nvn 0 0 -1\nvn 1 0 0\nvn -1 0 0\nvn 0 1 0\nvn 0 -1 0\n"
            + "f 1/1/1 2/2/1 3/3/1 4/4/1\nf 6/1/2 5/2/2 8/3/2 7/4/2\nf 2/1/3 6/2/3 7/3/3 3/4/3\n"
            + "f 5/1/4 1/2/4 4/3/4 8/4/4\nf 4/1/5 3/2/5 7/3/5 8/4/5\nf 5/1/6 6/2/6 2/3/6 1/4/6\n";

    /**
     * An image of one ARGB colour, as Android writes it.
     */
    public static byte[] image(Bitmap.CompressFormat format, int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // For PNG the quality of 100 has no effect, since that format is lossless.
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }

    /**
     * The project folder.
     */
    public static File folder() {
        return new File(ProjectController.getLoadedProjectLocation(RuntimeEnvironment.getApplication()));
    }

    public static void write(String path, byte[] data) throws IOException {
        File file = new File(folder(), path);
        // The path is joined to the project folder, so it always has a parent; nested folders such
        // as Meshes are created here.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    /**
     * Single quotes in the text are written as double quotes, for JSON.
     */
    public static void write(String path, String text) throws IOException {
        write(path, text.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A ModelRenderer drawing the mesh file with Materials/material.material, written here as a PBR
     * material (no material when null), and more fields (with ' for ").
     */
    public static String renderer(String meshFile, String material, String fields) throws IOException {
        String materialFile = "";
        if (material != null) {
            // The material file is rewritten on every call with the same name, always with the
            // same shader.
            write("Materials/" + material + ".material", "{'shaderName':'PBR/Standard'}");
            materialFile = ",'materialFile':'Materials/" + material + ".material'";
        }
        // For example, renderer("Meshes/a.obj", "a", "") gives
        // {'serializedName':'ModelRenderer','meshFile':'Meshes/a.obj','materialFile':'Materials/a.material'}.
        return Game.comp("ModelRenderer", "'meshFile':'" + meshFile + "'" + materialFile + (fields.isEmpty() ? "" : "," + fields));
    }
}
