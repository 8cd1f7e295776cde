package com.evvolia.needforspeed.Engines.Engine.NavMesh;

import android.util.Log;

import com.evvolia.needforspeed.Activities.Editor.Tasks.Callbacks;
import com.evvolia.needforspeed.Activities.Editor.Tasks.EditorTask;
import com.evvolia.needforspeed.Activities.Main.Main;
import com.evvolia.needforspeed.Engines.Engine.Engine;
import com.evvolia.needforspeed.Engines.Engine.HyperThreading.HyperThread;
import com.evvolia.needforspeed.Engines.Engine.LowPriorityTask.LPTask;
import com.evvolia.needforspeed.Engines.Engine.LowPriorityTask.LPTaskController;
import com.evvolia.needforspeed.Engines.Engine.World.WorldController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.recast4j.recast.geom.InputGeomProvider;
import org.recast4j.recast.geom.MultipleTriMeshInputGeomProvider;

/**
 * Static registry that batches mesh references and nav agents into pending lists and bakes one
 * NavData per agent on a background thread. The registered lists change only while no bake is
 * running.
 */
public class WorldNavMesh {

    private static final String TAG = "NavMesh";
    
    /**
     * Gates log(). It is off by default.
     */
    public static boolean ALLOW_LOG = false;

    // - currently all registered references
    private static final List<MeshReference> references = new ArrayList<>();
    // - newly added or deleted references, applied only while no
    //   background bake is running
    private static final List<MeshReference> pendingReferences = new ArrayList<>();
    private static final List<MeshReference> pendingDeleteReferences = new ArrayList<>();
    // - agents currently registered; only changed while no background
    //   bake is running
    private static final List<NavAgent> navAgents = new ArrayList<>();
    // - all currently generated navdatas
    private static final List<NavData> navDataList = new ArrayList<>();
    /**
     * Holds at most one NavData per agent. updateToAddNavDatas uses it to drop duplicate pending
     * entries.
     */
    private static final Map<NavAgent, NavData> navDataForAgentMap = new HashMap<>();
    /**
     * Filled by getDataForAgent and moved into navDataList by updateToAddNavDatas.
     */
    private static final List<NavData> pendingNavData = new ArrayList<>();
    // - navagents which the world no longer contains, collected
    //   during updateToDeleteAgents
    private static final List<NavAgent> toDeleteNavAgents = new ArrayList<>();
    // - bake progress task
    private static EditorTask editorTask = null;
    // - flags requesting a new bake of the navdatas / a rebuild of the geometry
    private static final AtomicBoolean pendingRegenNavdatas = new AtomicBoolean();
    private static final AtomicBoolean pendingRegenGeom = new AtomicBoolean();
    // - input geometry gathered from the mesh references
    private static InputGeomProvider geom;
    // - set while a background bake is running
    private static final AtomicBoolean generatingAsync = new AtomicBoolean();

    static { LPTaskController.addTask(new LPTask() { @Override public void lpExecute() { lpUpdate(); }}); }

    /** user update */
    public static void update() {
        // - drop wait
        if (Engine.frameCount <= 30) { return; }
        if (generatingAsync.get()) {
            return;
        }
    }

    /**
     * Runs from the low priority task registered in the static block, and does nothing until a
     * world with nav mesh settings is loaded. Agents are applied before navdatas, so data queued
     * by getDataForAgent for a new agent is registered in the same pass.
     */
    public static void lpUpdate() {
        if (WorldController.loadedWorld == null || WorldController.loadedWorld.getNavMeshSettings() == null) return;
        // region add mesh pointer
        updateToAddColliders();
        // endregion
        // region delete mesh pointer
        updateToDeleteColliders();
        // endregion
        // region add agent pointer
        updateToAddAgents();
        // endregion
        // region delete agent pointer
        updateToDeleteAgents();
        // endregion
        // region add navdata for agents
        updateToAddNavDatas();
        // endregion
        // region bake agents
        if (editorTask != null) stopBakingTask();
        // compareAndSet claims the guard, so only one bake runs at a time. The request flag is
        // cleared only after winning it. The guard is released solely by the engine-thread
        // runnable at the end of buildInBackground.
        if (pendingRegenNavdatas.get() && generatingAsync.compareAndSet(false, true)) {
            pendingRegenNavdatas.set(false);
            HyperThread.execute(new Runnable() {
                @Override
                public void run() {
                    buildInBackground();
                }
            });
        }
        // endregion
    }

    ///////////////////////////////////////////
    //                 PRIVATE               //
    ///////////////////////////////////////////

    /** ASYNCHRONOUS METHOD */
    private static void buildInBackground() {
        // - locals and init
        InputGeomProvider g = geom;
        // - rebuild the geometry if requested or not built yet
        if (pendingRegenGeom.compareAndSet(true, false) || g == null) {
            // - create geom provider
            g = references.isEmpty() ? null : new MultipleTriMeshInputGeomProvider(references);
        }
        // - check if we have any subscribers
        if (!navAgents.isEmpty()) {
            // With no references g is null, so existing bakes are cleared rather than kept.
            if (g != null) {
                // - bake navmesh for each agent
                showBakingTask();
                // Reads navDataList and references without locks; the updaters leave both
                // untouched while generatingAsync is set. A NavData that throws is logged, and the
                // others still bake.
                for (int i = 0; i < navDataList.size(); i++) {
                    NavData data = navDataList.get(i);
                    try { data.regenerate(g); }
                    catch (Exception e) { e.printStackTrace(); }
                }
            } else {
                // - clear all navdatas
                for (int i = 0; i < navDataList.size(); i++) {
                    NavData data = navDataList.get(i);
                    data.clearBake();
                }
            }
        }

        // - finish all generation and syncing
        final InputGeomProvider finalG = g;
        // - apply the results on the engine thread
        Engine.runOnEngine(new JAVARuntime.Runnable() {
            // geom is replaced and the guard released together on the engine thread, so a null
            // geometry also replaces the old one.
            @Override
            public void run() {
                // - apply results
                geom = finalG;
                // - release the bake guard
                generatingAsync.set(false);
                // - stop previous baking tasks
                stopBakingTask();
            }
        });
    }

    // region colliders

    /** SYNCHRONOUS METHOD */
    private static void updateToAddColliders() {
        //
        // region 1. Add pendingReferences pointer
        //
        synchronized (pendingReferences) {
            // New references wait until no bake runs, so references never changes under
            // buildInBackground. Both flags are raised because the geometry changed.
            if (!pendingReferences.isEmpty() && !generatingAsync.get()) {
                // - regenerate
                pendingRegenNavdatas.set(true);
                pendingRegenGeom.set(true);
                // - observe all of them
                references.addAll(pendingReferences);
                pendingReferences.clear();
            }
        }
        //
        // endregion
        //
    }

    /** SYNCHRONOUS METHOD */
    private static void updateToAddNavDatas() {
        // - avoid concurrent modification of the pending list
        synchronized (pendingNavData) {
            // - check pending
            if (!pendingNavData.isEmpty() && !generatingAsync.get()) {
                // - collect all not already registered navdatas
                for (int i = 0; i < pendingNavData.size(); i++) {
                    NavData navData = pendingNavData.get(i);
                    // Null entries are skipped. An agent that already has data keeps it, and the
                    // later pending entry is dropped by the clear below.
                    if (navData == null) continue;
                    if (navDataForAgentMap.get(navData.navAgent) == null) {
                        navDataList.add(navData);
                        navDataForAgentMap.put(navData.navAgent, navData);
                    }
                }
                pendingNavData.clear();
            }
        }
    }

    /** SYNCHRONOUS METHOD
     * 
     # New agents are read directly from the world's agent list
     */
    private static void updateToAddAgents() {
        // - only while no background bake is running
        if (!generatingAsync.get()) {
            // - add all agents of the world that are not registered yet
            List<NavAgent> navAgentList = WorldController.loadedWorld.getNavMeshSettings().agentList;
            // Registration compares agents by identity, not equals.
            for (int i = 0; i < navAgentList.size(); i++) {
                NavAgent navAgent = navAgentList.get(i);
                if (navAgent == null) continue;
                // - check if already registered
                boolean registered = false;
                for (int x = 0; x < navAgents.size(); x++) {
                    NavAgent cmp = navAgents.get(x);
                    if (cmp == navAgent) {
                        registered = true;
                        break;
                    }
                }
                // - if not registered we create it
                if (!registered) {
                    // getDataForAgent queues the agent's NavData, which updateToAddNavDatas
                    // registers later in the same lpUpdate, and the next bake fills.
                    navAgents.add(navAgent);
                    // - requests a navdata for the agent
                    getDataForAgent(navAgent);
                    pendingRegenNavdatas.set(true);
                }
            }
        }
    }

    /**
     * Agents registered here but no longer in the world's agent list (by identity) are flagged
     * garbage and lose all their NavData.
     */
    private static void updateToDeleteAgents() {
        // - check delete agents
        if (!generatingAsync.get()) {
            // - delete registered navAgents data
            for (int i = 0; i < navAgents.size(); i++) {
                NavAgent agent = navAgents.get(i);
                // - check if agent still part of engine
                boolean found = false;
                for (int x = 0; x < WorldController.loadedWorld.getNavMeshSettings().agentList.size(); x++) {
                    NavAgent worldAgent = WorldController.loadedWorld.getNavMeshSettings().agentList.get(x);
                    if (agent == worldAgent) {
                        found = true;
                        break;
                    }
                }
                // - could not found the agent in world list, we assume user deleted it
                if (!found) {
                    agent.garbage = true;
                    toDeleteNavAgents.add(agent);
                }
            }

            // - clean up
            if (!toDeleteNavAgents.isEmpty()) {
                // - delete all relatives for all collected navagents
                for (int i = 0; i < toDeleteNavAgents.size(); i++) {
                    // - delete agent from registered
                    NavAgent agent = toDeleteNavAgents.get(i);
                    navAgents.remove(agent);
                    // - delete according navData; repeat while one exists, which
                    //   also handles multiple navdatas for the same agent
                    boolean deleted = true;
                    // Each removal shifts indexes, so the scan restarts until a full pass removes
                    // nothing.
                    while (deleted) {
                        deleted = false;
                        for (int x = 0; x < navDataList.size(); x++) {
                            NavData data = navDataList.get(x);
                            if (data.navAgent == agent) {
                                // - erase all information about it
                                navDataList.remove(data);
                                navDataForAgentMap.remove(data.navAgent);
                                // - list changed, restart the iteration
                                deleted = true;
                                break;
                            }
                        }
                    }
                }
                
                toDeleteNavAgents.clear();
            }
        }
    }

    /** SYNCHRONOUS METHOD */
    private static void updateToDeleteColliders() {
        // region delete
        //
        synchronized (pendingDeleteReferences) {
            // Returning releases the lock; removals queued by removeMesh stay for a later pass.
            if (generatingAsync.get()) return;
            // - collect invalid references first
            for (int i = 0; i < references.size(); i++) {
                MeshReference reference = references.get(i);
                if (reference == null) continue;
                // References failing validate() are removed together with those queued by
                // removeMesh.
                if (!reference.validate()) {
                    // - mark for delete
                    pendingDeleteReferences.add(reference);
                }
            }
            // - remove all collected meshes from references
            if (!pendingDeleteReferences.isEmpty()) {
                for (int i = 0; i < pendingDeleteReferences.size(); i++) {
                    final MeshReference meshReference = pendingDeleteReferences.get(i);
                    // remove drops only the first equal occurrence.
                    references.remove(meshReference);
                }
                pendingRegenGeom.set(true);
                pendingRegenNavdatas.set(true);
                pendingDeleteReferences.clear();
            }
        }
        //
        // endregion
        //
    }

    // endregion

    private static void drawGizmos() {
    }

    ///////////////////////////////////////////
    //                 PUBLIC                //
    ///////////////////////////////////////////

    public static void addMesh(MeshReference triMesh) {
        // Callable from any thread. The mesh is applied on a later lpUpdate once no bake is
        // running.
        synchronized (pendingReferences) { pendingReferences.add(triMesh); }
    }

    /**
     * The mesh is removed on a later lpUpdate once no bake is running, and the removal triggers a
     * rebake.
     */
    public static void removeMesh(MeshReference triMesh) {
        synchronized (pendingDeleteReferences) { pendingDeleteReferences.add(triMesh); }
    }

    /**
     * Returns the registered NavData, or a new one queued for registration. If another NavData for
     * the same agent is registered first, the new one is dropped.
     */
    public static NavData getDataForAgent(NavAgent agent) {
        // - check having it in the original navDataList
        NavData navData = navDataForAgentMap.get(agent);
        if (navData != null) return navData;
        // - request subscribing to data
        navData = new NavData(agent);
        pendingNavData.add(navData);
        return navData;
    }

    public static void showGizmoForAgent(NavAgent agent) {

    }

    /**
     * On the UI thread, creates the progress task, or resets an existing task's direct destroy
     * time to 0.
     */
    private static void showBakingTask() {
        // - show
        Main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (editorTask == null)
                    editorTask = new EditorTask(new Callbacks() {
                        @Override
                        public String refresh() {
                            return "Baking PathFinder...";
                        }

                        @Override
                        public void onDestroy() {
                            editorTask = null;
                        }
                    });
                else
                    editorTask.setDirectDestroyTime(0f);
            }
        });
    }

    /**
     * Schedules removal at .5 only when the task has no direct destroy time pending.
     */
    private static void stopBakingTask() {
        // - schedule the task's removal
        Main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (editorTask != null) {
                    if (editorTask.directDestroyTime() <= 0f)
                        editorTask.setDestroyTime(.5f);
                }
            }
        });
    }

    ///////////////////////////////////////////
    //                 STATIC                //
    ///////////////////////////////////////////

    public static void log(Class clazz, String msg) {
        if (ALLOW_LOG)
            Log.d(TAG, clazz.getSimpleName() + ": " + msg);
    }

    /**
     * Only raises the flags. The next lpUpdate starts a bake with geometry rebuilt from
     * references.
     */
    public static void regenerateAll() {
        pendingRegenGeom.set(true);
        pendingRegenNavdatas.set(true);
    }
}
