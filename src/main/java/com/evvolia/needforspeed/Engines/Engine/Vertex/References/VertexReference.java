/*
 * Cache entry pairing a weakly held mesh with the key VertexManager searches by; the key never
 * changes, while the mesh may vanish at any collection.
 */
package com.evvolia.needforspeed.Engines.Engine.Vertex.References;

import com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex;

import java.lang.ref.WeakReference;

/**
 * Holds a vertex weakly together with the path it was loaded from, so a cache entry does not keep
 * the mesh alive.
 */
public class VertexReference {
    private final WeakReference<Vertex> weakVertex;
    private final String file;

    public VertexReference(Vertex vertex, String file) {
        this.weakVertex = new WeakReference<>(vertex);
        this.file = file;
    }

    /**
     * validate and weakTest give the same result.
     */
    public boolean validate() {
        return weakVertex.get() != null;
    }

    public boolean weakTest() {
        return weakVertex.get() != null;
    }

    /**
     * May return null once the vertex has been collected.
     */
    public Vertex get() {
        return weakVertex.get();
    }

    public String getFile() {
        return file;
    }

    public boolean compareFile(String file) {
        // A null key never matches, not even a null argument, so entries stored under a null key
        // are reachable only by identity.
        return this.file != null && this.file.equals(file);
    }
}
