/*
 * World state read and written through Gson with ClassExporter's builder; only the @Expose fields
 * belong to the file format. The settings blocks and the object list start with defaults. The
 * null-checking getters rebuild objects and ligthSettings when a file sets them to null. Engine
 * and WorldController share one instance through WorldController.loadedWorld.
 */
package com.evvolia.needforspeed.Engines.Engine.World;

import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Engine.World.Settings.BakeSettings;
import com.evvolia.needforspeed.Engines.Engine.World.Settings.EditorCameraSettings;
import com.evvolia.needforspeed.Engines.Engine.World.Settings.LigthSettings;
import com.evvolia.needforspeed.Engines.Engine.World.Settings.NavMeshSettings;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * A world: its settings blocks and its top-level objects. A world file is this object as JSON
 * (ClassExporter.getBuilder()): {"ligthSettings": {...}, "navMeshSettings": {...}, "bakeSettings":
 * {...}, "editorCameraSettings": {...}, "objects": [GameObject...]}; every block may be left out.
 * The counters are the last frame's statistics, written by Engine.
 */
public class World {

    @Expose
    private LigthSettings ligthSettings = new LigthSettings();
    @Expose
    private NavMeshSettings navMeshSettings = new NavMeshSettings();
    @Expose
    public BakeSettings bakeSettings = new BakeSettings();
    @Expose
    public EditorCameraSettings editorCameraSettings = new EditorCameraSettings();
    @Expose
    private List<GameObject> objects = new ArrayList<>();

    public int ObjCount, matrixCount, pooledObjectCount, visiblePooledObjectCount, physicsObjsCount,
            physicsCollidersCount, drawCalls, componentCount;

    /**
     * The top-level objects (the live list).
     */
    public List<GameObject> getObjects() {
        // A world file can set objects to null, so a fresh list is made here. Callers can then
        // iterate or add without a null check, and later calls return that same list.
        if (objects == null)
            objects = new ArrayList<>();
        return objects;
    }

    public LigthSettings getLigthSettings() {
        // DefaultPostRenderer reads this every frame, so a null block from the file falls back to
        // default light settings.
        if (ligthSettings == null)
            ligthSettings = new LigthSettings();
        return ligthSettings;
    }

    /**
     * Unlike the two getters above, this one returns null when the field is null.
     */
    public NavMeshSettings getNavMeshSettings() {
        return navMeshSettings;
    }
}
