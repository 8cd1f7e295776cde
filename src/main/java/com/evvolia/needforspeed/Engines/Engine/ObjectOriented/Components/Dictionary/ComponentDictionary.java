/*
 * Fills the entry list lazily: the first find loads a fixed list of component class names with
 * initialization, each class's static block calls add, and find then scans the entries by name.
 * add can also be called directly, and the list is guarded by its own lock.
 */
package com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the component classes by serialized name. Each component class adds itself in its
 * static block, so the lookups first load every known component class.
 */
public class ComponentDictionary {

    /**
     * Package prefix shared by every class name below.
     */
    private static final String P = "com.evvolia.needforspeed.Engines.Engine.";
    /**
     * The component classes the world files may name.
     */
    private static final String[] COMPONENT_CLASSES = {
            P + "ComponentsV2.ModelRenderer.ModelRenderer",
            P + "ComponentsV2.IgnoreSave.IgnoreSave",
            P + "ComponentsV2.Camera.Camera",
            P + "ComponentsV2.Light.Light",
            P + "ComponentsV2.STerrain.STerrain",
            P + "ComponentsV2.Vehicle.VehicleWheel",
            P + "ComponentsV2.Collider.ColliderNavMesh",
            P + "ComponentsV2.JavaComponent.JavaComponent",
            P + "ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer",
            P + "ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk",
            P + "ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunkSpawner",
            P + "SupremeUI.Components.SUIController",
            P + "SupremeUI.Components.SUIRect",
            P + "SupremeUI.Components.SUIButton",
            P + "SupremeUI.Components.SUIProgressBar",
            P + "SupremeUI.Components.SUISlideArea"
    };

    private static final List<DefaultComponentInterface> entries = new ArrayList<>();
    private static volatile boolean classesLoaded = false;

    public static void add(DefaultComponentInterface entry) {
        synchronized (entries) {
            entries.add(entry);
        }
    }

    /**
     * Runs the static block of every known component class once.
     */
    private static void loadClasses() {
        // The flag is set before loading starts, so a find made while the classes initialize does
        // not start the loop again.
        if (classesLoaded)
            return;
        classesLoaded = true;
        for (String name : COMPONENT_CLASSES) {
            try {
                // Initializing the class runs its static block; the JVM runs that at most once per
                // class, whoever calls forName.
                Class.forName(name, true, ComponentDictionary.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // A missing class is reported and skipped; find then never matches its name.
                e.printStackTrace();
            }
        }
    }

    /**
     * The entry saved under the name, compared ignoring case; null when there is none.
     */
    public static DefaultComponentInterface find(String serializedName) {
        loadClasses();
        if (serializedName == null)
            return null;
        synchronized (entries) {
            // When two entries share a name, the one added first is returned.
            for (DefaultComponentInterface entry : entries)
                if (serializedName.equalsIgnoreCase(entry.getSerializedName()))
                    return entry;
        }
        return null;
    }
}
