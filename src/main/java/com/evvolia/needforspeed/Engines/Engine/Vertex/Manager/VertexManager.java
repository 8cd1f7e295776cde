/*
 * Caches meshes in a static list of weak entries keyed by a string, and reads ".vertex" files into
 * new meshes. importVertex builds the key and asks findVertex for a live mesh under it. Otherwise
 * it deserializes the file through VertexSerializer, from the assets or from disk, and registers
 * the result with addVertexDirect. Every method locks the shared list, and collected meshes are
 * pruned lazily by findVertex. After lostContext empties the list, every import reads its file
 * again.
 */
package com.evvolia.needforspeed.Engines.Engine.Vertex.Manager;

import android.content.Context;

import com.evvolia.needforspeed.Core.Components.ProjectController.ProjectController;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Data.VertexSerializer;
import com.evvolia.needforspeed.Engines.Engine.Vertex.References.VertexReference;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Registry of loaded meshes by key (their file, or a generated name), holding them weakly, and the
 * loader of ".vertex" files from the assets or the project folder.
 */
public class VertexManager {

    /**
     * Receives the import progress of one file, from 0 to 1.
     */
    public interface ImportProgress {
        void setProgress(float progress);
    }

    /**
     * Entries are appended, so later registrations sit at the end; the list itself is the lock
     * every method takes.
     */
    private static final List<VertexReference> references = new ArrayList<>();

    /**
     * Returns the live mesh registered under the key, or null.
     */
    public static Vertex findVertex(String file) {
        if (file == null) return null;
        synchronized (references) {
            // Walks from the end so that removing a dead entry does not shift the ones still to
            // visit, and so the newest entry for a key wins. After a forced reload two entries
            // share the key, and the reloaded mesh is returned.
            for (int i = references.size() - 1; i >= 0; i--) {
                VertexReference reference = references.get(i);
                if (!reference.validate()) {
                    references.remove(i);
                } else if (reference.compareFile(file)) {
                    return reference.get();
                }
            }
        }
        return null;
    }

    public static boolean contains(Vertex vertex) {
        if (vertex == null) return false;
        synchronized (references) {
            for (int i = 0; i < references.size(); i++) {
                // Unlike findVertex, this scan removes nothing; a collected entry gives null and
                // never equals the non-null vertex.
                if (references.get(i).get() == vertex) return true;
            }
        }
        return false;
    }

    /**
     * Registers the mesh under the key unless this mesh is already registered. The mesh's own
     * file field is left as it is.
     */
    public static void addVertex(String key, Vertex vertex) {
        // A null key is accepted, but compareFile never matches it, so such a mesh can be found
        // only by identity through contains.
        if (vertex == null || contains(vertex)) return;
        addVertexDirect(key, vertex);
    }

    /**
     * Registers the mesh under the key without checking for an earlier entry.
     */
    public static void addVertexDirect(String key, Vertex vertex) {
        synchronized (references) {
            references.add(new VertexReference(vertex, key));
        }
    }

    /**
     * Loads a ".vertex" file, from the assets when isAsset is set (file is the asset path without
     * the "@@ASSET@@" prefix), else relative to the project folder (an absolute path that exists is
     * used as it is). A mesh already registered under the same key is returned unless forceReload
     * is set. The mesh gets file = key, the "@@ASSET@@"-prefixed path for assets. Returns null when
     * the file is missing or unreadable.
     */
    public static Vertex importVertex(String file, boolean isAsset, Context context, boolean forceReload, final ImportProgress progress) {
        // Example: "models/car.vertex" with isAsset set gives the key
        // "@@ASSET@@models/car.vertex", so an asset and a project file with the same relative path
        // never share an entry.
        String key = isAsset ? "@@ASSET@@" + file : file;
        if (!forceReload) {
            Vertex cached = findVertex(key);
            if (cached != null) return cached;
        }
        VertexSerializer.DeserializeProgress listener = null;
        if (progress != null) {
            listener = new VertexSerializer.DeserializeProgress() {
                @Override
                public void setProgress(float value) {
                    progress.setProgress(value);
                }
            };
        }
        Vertex vertex;
        if (isAsset) {
            try (InputStream inputStream = context.getAssets().open(file)) {
                vertex = VertexSerializer.deserializeFile(inputStream, listener);
            } catch (IOException e) {
                e.printStackTrace();
                // An asset that cannot be opened or read yields null and registers nothing.
                return null;
            }
        } else {
            File path = new File(file);
            // A relative path such as "meshes/a.vertex" is resolved under the loaded project's
            // folder, and an absolute path that does not exist is joined to that folder as well.
            // The key stays the path as passed, not the resolved one.
            if (!path.isAbsolute() || !path.exists()) path = new File(ProjectController.getLoadedProjectLocation(context), file);
            vertex = VertexSerializer.deserializeFile(path, listener);
        }
        if (vertex != null) {
            vertex.file = key;
            addVertexDirect(key, vertex);
        }
        return vertex;
    }

    /**
     * Forgets every entry; the meshes upload their GPU copies again on next use.
     */
    public static void lostContext() {
        synchronized (references) {
            references.clear();
        }
    }
}
