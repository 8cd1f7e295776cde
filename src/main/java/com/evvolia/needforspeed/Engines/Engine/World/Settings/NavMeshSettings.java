/*
 * Holds the world's navigation mesh settings for the inspector: an ordered, serializable list of
 * nav agents and a button that rebuilds all nav meshes. toJAVARuntime wraps these settings in one
 * cached WorldPathFinder.
 */
package com.evvolia.needforspeed.Engines.Engine.World.Settings;

import JAVARuntime.InspectorMemory;
import JAVARuntime.Order;
import JAVARuntime.PropertiesButton;
import JAVARuntime.PropertiesButtonListener;
import JAVARuntime.WorldPathFinder;

import com.evvolia.needforspeed.Engines.Engine.ClassInspector.InternalDisplayableClass;
import com.evvolia.needforspeed.Engines.Engine.NavMesh.NavAgent;
import com.evvolia.needforspeed.Engines.Engine.NavMesh.WorldNavMesh;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

@InternalDisplayableClass
public class NavMeshSettings extends InspectorMemory implements Serializable {

    /**
     * Created on the first toJAVARuntime call and reused after that.
     */
    WorldPathFinder run;
    /**
     * Order index 0 places the agent list before the regenerate button at index 1.
     */
    @Order(idx = 0)
    @Expose
    public List<NavAgent> agentList = new LinkedList<>();
    @Order(idx = 1)
    @Expose
    public PropertiesButton regenerateAll = new PropertiesButton(new PropertiesButtonListener() {
        @Override
        public void onClicked() {
            // Exceptions from regeneration are printed rather than rethrown, so a failed rebuild
            // does not escape the click handler.
            try {
                WorldNavMesh.regenerateAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });

    public WorldPathFinder toJAVARuntime() {
        if (run == null) {
            return run = new WorldPathFinder(this);
        } else {
            return run;
        }
    }

}
