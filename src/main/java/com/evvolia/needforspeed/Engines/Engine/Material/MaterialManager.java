/*
 * Keeps two registries under one lock: a file-to-material map that makes tryLoad return the same
 * Material for the same path, and a list of every registered material that the per-frame passes
 * walk. tryLoad checks the map, reads and deserializes outside the lock, then registers through
 * addMaterial. The frame passes and lostContext walk the copy-on-write list without locking.
 */
package com.evvolia.needforspeed.Engines.Engine.Material;

import com.evvolia.needforspeed.Core.Components.ClassExporter;
import com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Material.DeferredMaterialShader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every material in use: material files are loaded once (by path relative to the project
 * folder) and kept, and each known material gets its per-frame preRender and parallelPreRender.
 */
public class MaterialManager {
    /**
     * Copy-on-write, so the frame passes iterate a snapshot while other threads register
     * materials.
     */
    private static final List<Material> materials = new CopyOnWriteArrayList<>();
    private static final Map<String, Material> byFile = new HashMap<>();

    /**
     * The material of the file, loaded on first request; null when the file is missing or not a
     * material.
     */
    public static Material tryLoad(String file) {
        if (file == null || file.isEmpty()) return null;
        // The lock is not held during the read and deserialize, so a slow load does not block
        // other lookups.
        synchronized (byFile) {
            Material known = byFile.get(file);
            if (known != null) return known;
        }

        String json = ClassExporter.loadJson(file);
        // A missing or empty file, or JSON that does not deserialize, gives null and registers
        // nothing.
        if (json == null || json.isEmpty()) return null;
        Material material = Material.deserialize(json);
        if (material == null) return null;
        material.setFile(file);

        synchronized (byFile) {
            // Another thread may have loaded the same file meanwhile; the first one wins.
            Material known = byFile.get(file);
            if (known != null) return known;
            addMaterial(material);
        }
        return material;
    }

    /**
     * Registers a material made elsewhere, so it gets its per-frame updates (once).
     */
    public static void addMaterial(Material material) {
        synchronized (byFile) {
            // isOnController keeps a material from entering the list twice, even when it is added
            // again under another file.
            if (!material.isOnController) {
                material.isOnController = true;
                materials.add(material);
            }
            // An existing entry for the file is kept, so the map always answers with the first
            // material registered for a path.
            if (!byFile.containsKey(material.getFile())) byFile.put(material.getFile(), material);
        }
    }

    /**
     * Every registered material; the list may be iterated while materials are added.
     */
    public static List<Material> getMaterials() {
        return materials;
    }

    /**
     * GL thread, once per frame before drawing. A failing material is reported and skipped.
     */
    public static void preRender() {
        for (Material material : materials) {
            try {
                material.preRender();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Worker thread, once per frame: frame data, bakes and shader conditions of every material.
     */
    public static void parallelPreRender() {
        for (Material material : materials) {
            try {
                material.parallelPreRender();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The shader programs died with the context; each material's pass is rebuilt on its next use.
     */
    public static void lostContext() {
        for (Material material : materials) {
            DeferredMaterialShader shader = material.deferredMaterialShader;
            if (shader != null) shader.lostContext();
        }
    }
}
