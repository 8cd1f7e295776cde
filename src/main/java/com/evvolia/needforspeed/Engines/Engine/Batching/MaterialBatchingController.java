/*
 * Groups a material's model renderers into static and dynamic bake entries, whose vertex batches
 * are built by the shared parallel batching updater and exposed as renderable bake vertices.
 * update runs under the renderers lock and rebuilds the candidate list from the material links. It
 * first refreshes existing entries, keeping members that still qualify and topping them up to the
 * vertex limit. It then places the remaining candidates into the last entry of the matching kind
 * or a new one, and finally drops empty entries. Each new entry registers a callback that builds
 * the batch, publishes its vertex to renderableBakes and removes the baked renderers from the
 * material's frame list.
 */
package com.evvolia.needforspeed.Engines.Engine.Batching;

import android.opengl.Matrix;

import com.evvolia.needforspeed.Activities.Editor.Panels.Profiler.Profile;
import com.evvolia.needforspeed.Activities.Editor.Panels.Profiler.ProfilerV2;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer.ModelLinkReference;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evvolia.needforspeed.Engines.Engine.Material.Material;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.evvolia.needforspeed.Engines.Engine.Quaternion.Quaternion;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex;
import com.evvolia.needforspeed.Engines.Graphics.GraphicsEngine;
import com.evvolia.needforspeed.Engines.Utils.Mathematicals.MatrixUtils;
import com.evvolia.needforspeed.Engines.Utils.StringFunctions.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class MaterialBatchingController {

    /**
     * Set by each update and read by the parallel callbacks, both for the profile label and for
     * removing renderers from the frame list.
     */
    private Material materialPointer;
    /**
     * Entry totals are checked before each add, so an entry can overshoot: a dynamic entry at
     * 7,900 vertices still accepts a 2,000-vertex renderer, reaching 9,900, and only then counts
     * as full.
     */
    public static final int MAX_DYNAMIC_BAKE_VERTICES = 8000;
    public static final int MAX_STATIC_BAKE_VERTICES = 500000;
    /**
     * Per-renderer vertex caps for each kind; a renderer must have fewer vertices than the cap to
     * qualify.
     */
    public static final int MAX_DYNAMIC_VERTEX_VERTICES_COUNT = 2500;
    public static final int MAX_STATIC_VERTEX_VERTICES_COUNT = 50000;
    public static final LimitComparator dynamicLimiter = new LimitComparator() {
        @Override
        public boolean allowAdd(BakeEntry bakeEntry) {
            return bakeEntry.getTotalVertices() < MAX_DYNAMIC_BAKE_VERTICES;
        }
    };
    public static final LimitComparator staticLimiter = new LimitComparator() {
        @Override
        public boolean allowAdd(BakeEntry bakeEntry) {
            return bakeEntry.getTotalVertices() < MAX_STATIC_BAKE_VERTICES;
        }
    };

    /**
     * A renderer belongs in a dynamic entry only if it qualifies for dynamic batching and some
     * camera sees it; a qualifying renderer that no camera sees has allowRender switched off.
     */
    private final UpdateCompare dynamicCompare = new UpdateCompare() {
        @Override
        public boolean compare(ModelRenderer modelRenderer) {
            if (checkRendererForDynamic(modelRenderer)) {
                if (isDynamicRendererVisible(modelRenderer)) {
                    return true;
                }
                modelRenderer.allowRender = false;
            }
            return false;
        }
    };
    /**
     * Static membership has no visibility test, so static entries keep their members whatever the
     * cameras see.
     */
    private final UpdateCompare staticCompare = new UpdateCompare() {
        @Override
        public boolean compare(ModelRenderer modelRenderer) {
            return checkRendererForStatic(modelRenderer);
        }
    };

    /**
     * Entries are kept in creation order, and new renderers in the placement loop go only into the
     * last entry of each list.
     */
    private final List<BakeEntry> staticVertexBatchingList = new ArrayList<>(5);
    private final List<BakeEntry> dynamicVertexBatchingList = new ArrayList<>(5);
    /**
     * Scratch list that generateBakes uses for empty entries, emptied after each use.
     */
    private final List<BakeEntry> deleteVertexBatchingList = new ArrayList<>();

    /**
     * Candidates not yet assigned to an entry: the list gives iteration order, the set gives fast
     * membership tests, and both are pruned as renderers are assigned.
     */
    private final List<ModelRenderer> renderers = new ArrayList<>();
    private final Set<ModelRenderer> rendererSet = new HashSet<>();
    /**
     * Renderers claimed during a top-up; they leave renderers only after that loop, because
     * removing inside the indexed loop would skip the next element.
     */
    private final List<ModelRenderer> deleteRenderers = new ArrayList<>();

    /**
     * Filled by the parallel callbacks under its own lock and cleared by generateBakes at the end
     * of each update.
     */
    private final List<Vertex> renderableBakes = new ArrayList<>();
    private final float[] renderMatrix = new float[16];
    /**
     * Reset at the start of update and set by any callback that produces a bake.
     */
    private final AtomicBoolean hasRenderableBake = new AtomicBoolean();

    /**
     * The render matrix is built once as an identity transform with zero translation, identity
     * rotation and unit scale, and getRenderMatrix hands out this same array.
     */
    public MaterialBatchingController() {
        Matrix.setIdentityM(renderMatrix,0);
        MatrixUtils.translate(renderMatrix,0.0F);
        MatrixUtils.rotate(renderMatrix,Quaternion.identity());
        MatrixUtils.scale(renderMatrix,1.0F);
    }

    public void update(Material mat, List<ModelLinkReference> materialLinks) {
        synchronized (renderers) {
            materialPointer = mat;
            hasRenderableBake.set(false);
            deleteRenderers.clear();

            renderers.clear();
            rendererSet.clear();
            // Null or invalid links are skipped; a renderer reached through two links appears
            // twice in the list but once in the set.
            for (int i = 0;i < materialLinks.size();i++) {
                ModelLinkReference m = materialLinks.get(i);
                if (m == null || !m.validate()) {
                    continue;
                }
                rendererSet.add(m.get());
                renderers.add(m.get());
            }

            // Existing entries are refreshed first, so renderers already batched stay in their
            // entry and drop out of the candidates before the placement loop below runs.
            updateBakeRenderers(dynamicVertexBatchingList,dynamicCompare,dynamicLimiter);
            updateBakeRenderers(staticVertexBatchingList,staticCompare,staticLimiter);

            for (int x = 0;x < renderers.size();x++) {
                ModelRenderer modelRenderer = renderers.get(x);
                if (!checkRenderer(modelRenderer)) {
                    continue;
                }
                // Static batching wins when a renderer qualifies for both kinds; a dynamic
                // candidate that no camera sees is switched off instead of batched.
                if (checkRendererForStatic(modelRenderer)) {
                    BakeEntry bakeEntry = getStatic();
                    bakeEntry.addRenderer(modelRenderer);
                } else
                if (checkRendererForDynamic(modelRenderer)) {
                    if (isDynamicRendererVisible(modelRenderer)) {
                        BakeEntry bakeEntry = getDynamic();
                        bakeEntry.addRenderer(modelRenderer);
                    } else {
                        modelRenderer.allowRender = false;
                    }
                }
            }
            generateBakes();
        }
    }

    /**
     * Each entry goes through four steps. If no candidates remain, its member lists are emptied.
     * Otherwise, members that are still candidates and pass the general and kind checks are kept
     * and removed from the candidates, and the rest are removed from the entry and its total
     * recomputed. Finally, while the limiter allows it, further qualifying candidates are pulled
     * in list order. Example: a dynamic entry at 7,500 vertices takes a 600-vertex renderer,
     * reaches 8,100 and stops.
     */
    private void updateBakeRenderers(List<BakeEntry> bakeList, UpdateCompare compare, LimitComparator limiter) {
        for (int i = 0;i < bakeList.size();i++) {
            BakeEntry bakeEntry = bakeList.get(i);
            // An empty set means every candidate is already claimed or there were none; the
            // emptied entry is then discarded by generateBakes as inactive.
            if (rendererSet.isEmpty()) {
                bakeEntry.renderers.clear();
                bakeEntry.toDeleteRenderers.clear();
                continue;
            }
            // Members to drop are collected first and removed afterwards, keeping the indices of
            // this loop stable.
            for (int x = 0;x < bakeEntry.renderersCount();x++) {
                ModelRenderer modelRenderer = bakeEntry.renderers.get(x);
                boolean tExists = false;
                if (rendererSet.contains(modelRenderer) && checkRenderer(modelRenderer)) {
                    if (compare.compare(modelRenderer)) {
                        rendererSet.remove(modelRenderer);
                        renderers.remove(modelRenderer);
                        tExists = true;
                    }
                }
                if (!tExists) {
                    bakeEntry.toDeleteRenderers.add(modelRenderer);
                }
            }
            if (!bakeEntry.toDeleteRenderers.isEmpty()) {
                bakeEntry.renderers.removeAll(bakeEntry.toDeleteRenderers);
                bakeEntry.toDeleteRenderers.clear();
                bakeEntry.recalculateTotal();
            }
            // The limit check happens after pruning, so an entry that shrank below its limit can
            // accept new renderers again.
            if (limiter.allowAdd(bakeEntry)) {
                for (int z = 0; z < renderers.size(); z++) {
                    ModelRenderer modelRenderer = renderers.get(z);
                    if (!checkRenderer(modelRenderer)) {
                        continue;
                    }
                    if (compare.compare(modelRenderer)) {
                        deleteRenderers.add(modelRenderer);
                        rendererSet.remove(modelRenderer);
                        bakeEntry.addRenderer(modelRenderer);
                        if (!limiter.allowAdd(bakeEntry)) {
                            break;
                        }
                    }
                }
            }
            for (int x = 0;x < deleteRenderers.size();x++) {
                ModelRenderer mr = deleteRenderers.get(x);
                renderers.remove(mr);
            }
            deleteRenderers.clear();
        }
    }

    /**
     * Unregisters and discards every entry; the updater applies the removals on its next update,
     * not immediately.
     */
    public void updateEmpty() {
        for (int i = 0;i < dynamicVertexBatchingList.size();i++) {
            BakeEntry bakeEntry = dynamicVertexBatchingList.get(i);
            if (bakeEntry.parallelBatchUpdate != null) {
                GraphicsEngine.Utils.parallelBatchingUpdater.remove(bakeEntry.parallelBatchUpdate);
                bakeEntry.parallelBatchUpdate = null;
            }
        }
        for (int i = 0;i < staticVertexBatchingList.size();i++) {
            BakeEntry bakeEntry = staticVertexBatchingList.get(i);
            if (bakeEntry.parallelBatchUpdate != null) {
                GraphicsEngine.Utils.parallelBatchingUpdater.remove(bakeEntry.parallelBatchUpdate);
                bakeEntry.parallelBatchUpdate = null;
            }
        }
        staticVertexBatchingList.clear();
        dynamicVertexBatchingList.clear();
        deleteVertexBatchingList.clear();
        renderableBakes.clear();
        hasRenderableBake.set(false);
    }

    /**
     * Discards entries left with no renderers and unregisters their callbacks, first dynamic and
     * then static. renderableBakes is cleared so that the callbacks can refill it on the next
     * parallel pass.
     */
    private void generateBakes() {
        renderableBakes.clear();
        for (int i = 0;i < dynamicVertexBatchingList.size();i++) {
            BakeEntry bakeEntry = dynamicVertexBatchingList.get(i);
            if (!bakeEntry.isActive()) {
                deleteVertexBatchingList.add(bakeEntry);
            }
        }
        if (!deleteVertexBatchingList.isEmpty()) {
            for (int i = 0;i < deleteVertexBatchingList.size();i++) {
                BakeEntry bakeEntry = deleteVertexBatchingList.get(i);
                if (bakeEntry.parallelBatchUpdate != null) {
                    GraphicsEngine.Utils.parallelBatchingUpdater.remove(bakeEntry.parallelBatchUpdate);
                    bakeEntry.parallelBatchUpdate = null;
                }
            }
            dynamicVertexBatchingList.removeAll(deleteVertexBatchingList);
            deleteVertexBatchingList.clear();
        }
        for (int i = 0;i < staticVertexBatchingList.size();i++) {
            BakeEntry bakeEntry = staticVertexBatchingList.get(i);
            if (!bakeEntry.isActive()) {
                deleteVertexBatchingList.add(bakeEntry);
            }
        }
        if (!deleteVertexBatchingList.isEmpty()) {
            for (int i = 0;i < deleteVertexBatchingList.size();i++) {
                BakeEntry bakeEntry = deleteVertexBatchingList.get(i);
                if (bakeEntry.parallelBatchUpdate != null) {
                    GraphicsEngine.Utils.parallelBatchingUpdater.remove(bakeEntry.parallelBatchUpdate);
                    bakeEntry.parallelBatchUpdate = null;
                }
            }
            staticVertexBatchingList.removeAll(deleteVertexBatchingList);
            deleteVertexBatchingList.clear();
        }
    }

    public boolean hasRenderableBake() {
        return hasRenderableBake.get();
    }

    public int bakeVertexCount() {
        return renderableBakes.size();
    }

    public Vertex getRenderableBake(int index) {
        return renderableBakes.get(index);
    }

    public float[] getRenderMatrix() {
        return renderMatrix;
    }

    /**
     * Visible means fov testing is disabled for the renderer, or at least one enabled camera on a
     * live object sees the vertex under the renderer's matrix; with no cameras the result is
     * false.
     */
    private boolean isDynamicRendererVisible(ModelRenderer modelRenderer) {
        if (modelRenderer.disableGraphicsFovTesting) {
            return true;
        }
        Vertex vertex = modelRenderer.getVertex();
        for (int i = 0;i < GraphicsEngine.Scene.cameraCountUnsafe();i++) {
            Camera camera = GraphicsEngine.Scene.cameraAtUnsafe(i);
            if (camera == null || !camera.allowRender || !ObjectUtils.notGarbage(camera.gameObject)) {
                continue;
            }
            if (camera.isVisible(vertex,modelRenderer.getRenderMatrix())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the last static entry is considered here; earlier entries gain renderers only through
     * the top-up in updateBakeRenderers.
     */
    private BakeEntry getStatic() {
        if (staticVertexBatchingList.isEmpty()) {
            return newStatic();
        }
        BakeEntry bakeEntry = staticVertexBatchingList.get(staticVertexBatchingList.size() - 1);
        if (staticLimiter.allowAdd(bakeEntry)) {
            return bakeEntry;
        }
        return newStatic();
    }

    /**
     * The callback runs on the parallel updater for every update pass until the entry is
     * unregistered; static entries build through updateAsync, while dynamic ones call update.
     */
    private BakeEntry newStatic() {
        VertexBatching vertexBatching = new VertexBatching();
        final BakeEntry bakeEntry = new BakeEntry(vertexBatching);
        bakeEntry.parallelBatchUpdate = new ParallelBatchingUpdater.ParallelBatchUpdate() {
            @Override
            public void parallelUpdate() {
                Profile profile = null;
                if (ProfilerV2.isActive()) {
                    profile = ProfilerV2.pushProfile("Material: " + StringUtils.getFileName(materialPointer.file) + " - static batching");
                }
                bakeEntry.updateAsync();
                if (bakeEntry.hasRenderableBake()) {
                    hasRenderableBake.set(true);
                    // Locked because callbacks of several entries run in parallel and append to
                    // the same list; the renderers drawn by the bake leave the frame list in the
                    // same step.
                    synchronized (renderableBakes) {
                        renderableBakes.add(bakeEntry.getRenderableBake());
                        bakeEntry.removeFromFrame(materialPointer);
                    }
                }
                ProfilerV2.pop(profile);
            }
        };
        GraphicsEngine.Utils.parallelBatchingUpdater.add(bakeEntry.parallelBatchUpdate);
        staticVertexBatchingList.add(bakeEntry);
        return bakeEntry;
    }

    /**
     * Mirrors getStatic for the dynamic list and limiter.
     */
    private BakeEntry getDynamic() {
        if (dynamicVertexBatchingList.isEmpty()) {
            return newDynamic();
        }
        BakeEntry bakeEntry = dynamicVertexBatchingList.get(dynamicVertexBatchingList.size() - 1);
        if (dynamicLimiter.allowAdd(bakeEntry)) {
            return bakeEntry;
        }
        return newDynamic();
    }

    private BakeEntry newDynamic() {
        VertexBatching vertexBatching = new VertexBatching();
        final BakeEntry bakeEntry = new BakeEntry(vertexBatching);
        bakeEntry.parallelBatchUpdate = new ParallelBatchingUpdater.ParallelBatchUpdate() {
            @Override
            public void parallelUpdate() {
                Profile profile = null;
                if (ProfilerV2.isActive()) {
                    profile = ProfilerV2.pushProfile("Material: " + StringUtils.getFileName(materialPointer.file) + " - dynamic batching");
                }
                bakeEntry.update();
                if (bakeEntry.hasRenderableBake()) {
                    hasRenderableBake.set(true);
                    synchronized (renderableBakes) {
                        renderableBakes.add(bakeEntry.getRenderableBake());
                        bakeEntry.removeFromFrame(materialPointer);
                    }
                }
                ProfilerV2.pop(profile);
            }
        };
        GraphicsEngine.Utils.parallelBatchingUpdater.add(bakeEntry.parallelBatchUpdate);
        dynamicVertexBatchingList.add(bakeEntry);
        return bakeEntry;
    }

    /**
     * General batching eligibility for either kind: the renderer must be set to render, belong to
     * a live object, cast shadows, not be wireframe or dual-faced, have batching enabled, and have
     * a model whose vertex has triangles.
     */
    private boolean checkRenderer(ModelRenderer modelRenderer) {
        if (modelRenderer == null) {
            return false;
        }
        if (!modelRenderer.allowRender || !ObjectUtils.notGarbage(modelRenderer.gameObject)) {
            return false;
        }
        if (modelRenderer.disableStaticBatching || !modelRenderer.castShadow || modelRenderer.wireFrame || modelRenderer.dualFaceRenderer || modelRenderer.getBatchingChannel() == ModelRenderer.BatchingChannel.Disabled) {
            return false;
        }
        if (!modelRenderer.hasModel()) {
            return false;
        }
        if (modelRenderer.getVertex() == null || modelRenderer.getVertex().getTrianglesCount() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * A renderer that ModelRenderer forces out of static batching (under an ignore-parent-matrix
     * transform or a model-type VehicleWheel) never passes. Otherwise the Static channel always
     * passes, Automatic passes only when the transform is static or forced, and Dynamic never
     * passes. The vertex count must then be between 4 and 49,999.
     */
    private boolean checkRendererForStatic(ModelRenderer modelRenderer) {
        boolean tPass = false;
        if (modelRenderer.forcedDisableStaticBatching) {
            return false;
        }
        switch (modelRenderer.getBatchingChannel()) {
            case Dynamic:
                break;
            case Static:
                tPass = true;
                break;
            case Automatic:
                if (modelRenderer.gameObject.transform.isStaticOrForced()) {
                    tPass = true;
                }
                break;
        }
        if (tPass) {
            Vertex vertex = modelRenderer.getVertex();
            if (vertex == null || vertex.getVerticesCount() <= 3 || vertex.getVerticesCount() >= MAX_STATIC_VERTEX_VERTICES_COUNT) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Mirrors the static check without the forced-disable test: Dynamic passes, Static does not,
     * Automatic follows the transform, and the vertex count must be between 4 and 2,499.
     */
    private boolean checkRendererForDynamic(ModelRenderer modelRenderer) {
        boolean tPass = false;
        switch (modelRenderer.getBatchingChannel()) {
            case Static:
                break;
            case Dynamic:
                tPass = true;
                break;
            case Automatic:
                if (modelRenderer.gameObject.transform.isDynamicOrForced()) {
                    tPass = true;
                }
                break;
        }
        if (tPass) {
            Vertex vertex = modelRenderer.getVertex();
            if (vertex == null || vertex.getVerticesCount() <= 3 || vertex.getVerticesCount() >= MAX_DYNAMIC_VERTEX_VERTICES_COUNT) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * One batch of renderers; totalVertices is the sum of its members' vertex counts, kept by
     * addRenderer and recalculateTotal and compared against the limiters.
     */
    static class BakeEntry {

        ParallelBatchingUpdater.ParallelBatchUpdate parallelBatchUpdate;
        private final VertexBatching vertexBatching;
        private final List<ModelRenderer> renderers = new ArrayList<>();
        /**
         * Scratch set of members to drop, filled and emptied within one pass of
         * updateBakeRenderers.
         */
        private final Set<ModelRenderer> toDeleteRenderers = new HashSet<>();
        private int totalVertices = 0;

        BakeEntry(VertexBatching vertexBatching) {
            this.vertexBatching = vertexBatching;
        }

        boolean isActive() {
            return !renderers.isEmpty();
        }

        int renderersCount() {
            return renderers.size();
        }

        int getTotalVertices() {
            return totalVertices;
        }

        void addRenderer(ModelRenderer modelRenderer) {
            renderers.add(modelRenderer);
            totalVertices += modelRenderer.getVertex().getVerticesCount();
        }

        void clearRenderers() {
            renderers.clear();
            totalVertices = 0;
        }

        /**
         * update and updateAsync both pass the current member list to the entry's VertexBatching,
         * through its matching method.
         */
        void update() {
            vertexBatching.update(renderers);
        }

        void updateAsync() {
            vertexBatching.updateAsync(renderers);
        }

        void recalculateTotal() {
            totalVertices = 0;
            for (int i = 0;i < renderers.size();i++) {
                ModelRenderer modelRenderer = renderers.get(i);
                Vertex vertex = modelRenderer.getVertex();
                totalVertices += vertex.getVerticesCount();
            }
        }

        boolean hasRenderableBake() {
            return vertexBatching.hasRenderableBake();
        }

        Vertex getRenderableBake() {
            return vertexBatching.getBakeVertex();
        }

        /**
         * The renderers the bake draws leave the material's frame list, so each is drawn once.
         */
        void removeFromFrame(Material material) {
            List<ModelRenderer> baked = vertexBatching.getBakeRenderers();
            for (int i = 0;i < baked.size();i++) {
                material.removeFrameMR(baked.get(i));
            }
        }
    }

    /**
     * Decides whether a renderer belongs in an entry of one kind; the dynamic version can also
     * switch the renderer's rendering off.
     */
    interface UpdateCompare {
        boolean compare(ModelRenderer modelRenderer);
    }

    /**
     * Decides whether an entry may take another renderer, based on its current vertex total.
     */
    interface LimitComparator {
        boolean allowAdd(BakeEntry bakeEntry);
    }

}
