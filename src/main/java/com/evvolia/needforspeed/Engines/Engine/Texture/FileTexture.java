/*
 * The constructor decodes at once, so width, height and the upload flag are known before any GL
 * work. TextureInstance uploads the pixels and then calls afterUpload, which drops them;
 * readPixels decodes the file again when CPU pixels are wanted later. A failed decode leaves the
 * size at 0 and pixels null, so nothing is queued and isRenderable is false. Read and decode
 * errors are printed, never thrown.
 */
package com.evvolia.needforspeed.Engines.Engine.Texture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evvolia.needforspeed.Activities.Main.Main;
import com.evvolia.needforspeed.Core.Components.ClassExporter;
import com.evvolia.needforspeed.Core.Components.ProjectController.ProjectController;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A texture read from an image file (PNG, JPG). Paths follow ClassExporter's rules: "@@ASSET@@"
 * (with or without a following "/") names an Android asset, an absolute path that exists is used
 * as it is, any other path is relative to the project folder. The CPU pixels are dropped after
 * upload and read again from the file when needed.
 */
public class FileTexture extends TextureInstance {
    /**
     * Kept exactly as given, so FileTextureHandler can compare it with a path setting.
     */
    private final String file;

    /**
     * Never null: a file that can't be read gives a texture that is not renderable.
     */
    public static FileTexture loadFile(String file) {
        return new FileTexture(file);
    }

    private FileTexture(String file) {
        // The size starts at 0, and only a successful decode sets it.
        super(0, 0);
        this.file = file;
        pixels = decode();
        // Only a successful decode queues an upload.
        pendingUpload = pixels != null;
    }

    public String getFile() {
        return file;
    }

    @Override
    protected int[] readPixels() {
        // width > 0 only after an earlier decode succeeded, so a file that never decoded is not
        // tried again. A re-decode after upload can still fail and return null.
        if (pixels == null && width > 0) pixels = decode();
        return pixels;
    }

    @Override
    protected void afterUpload() {
        // Frees the CPU copy once the GPU has it; getPixel and isWritable will read the file
        // again.
        pixels = null;
    }

    private int[] decode() {
        try (InputStream in = open(file)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                System.out.println("Texture can't be decoded: " + file);
                return null;
            }
            // Overwritten on every successful decode, so a file changed on disk changes the size
            // when it is read again.
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            int[] data = new int[width * height];
            bitmap.getPixels(data, 0, width, 0, 0, width, height);
            // The pixels are already copied into data, so the bitmap's memory can be released.
            bitmap.recycle();
            return data;
        } catch (IOException e) {
            System.out.println("Texture file can't be read: " + file);
            return null;
        }
    }

    private static InputStream open(String file) throws IOException {
        if (file.startsWith(ClassExporter.ASSET_PREFIX)) {
            String path = file.substring(ClassExporter.ASSET_PREFIX.length());
            while (path.startsWith("/")) path = path.substring(1);
            return Main.getAssets().open(path);
        }
        File path = new File(file);
        // Relative paths, and absolute paths that do not exist, are looked up under the loaded
        // project's folder. A missing file makes FileInputStream throw, and decode reports it.
        if (!path.isAbsolute() || !path.exists()) path = new File(ProjectController.getLoadedProjectLocation(Main.getContext()), file);
        return new FileInputStream(path);
    }
}
