package com.evvolia.needforspeed.Engines.Utils.Models.Obj;

import com.evvolia.needforspeed.Core.Components.ClassExporter;

import java.io.StringReader;

import de.javagl.obj.Obj;
import de.javagl.obj.ObjReader;
import de.javagl.obj.ObjUtils;

/**
 * Reads an OBJ model and makes it renderable: triangulated, with one index per vertex.
 */
public class ObjImport {

    /**
     * @param path path relative to the project folder
     * @return the model, or null when it cannot be read
     */
    public Obj loadFromProject(String path) {
        return load(path);
    }

    /**
     * @param path path inside the engine's assets
     * @return the model, or null when it cannot be read
     */
    public Obj loadFromEngine(String path) {
        return load("@@ASSET@@" + path);
    }

    private Obj load(String path) {
        try {
            String text = ClassExporter.loadJson(path);
            if (text == null) return null;
            return ObjUtils.convertToRenderable(ObjReader.read(new StringReader(text)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
