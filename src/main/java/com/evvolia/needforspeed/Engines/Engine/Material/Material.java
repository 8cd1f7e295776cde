/*
 * Defines a material: a shader name, the shader values kept with it, a lazily compiled
 * DeferredMaterialShader, and the set of model and skinned renderers that draw with it.
 * updateShader resolves the name to a template and compiles it, falling back to a converted name
 * and then to the default template. Typed get and set calls go to the live shader binder when one
 * exists, and otherwise to serializedShaderEntries. The entries are flushed from the shader before
 * a shader swap and before JSON export, and restored after each compile. Each frame, preRender
 * prepares the shader, then parallelPreRender rebuilds the per-frame renderer and vertex lists,
 * updates the batcher and updates the shader, in that order.
 */
package com.evvolia.needforspeed.Engines.Engine.Material;

import android.content.Context;
import android.util.Log;

import com.evvolia.needforspeed.Activities.Editor.Panels.Profiler.Profile;
import com.evvolia.needforspeed.Activities.Editor.Panels.Profiler.ProfilerV2;
import com.evvolia.needforspeed.Activities.Main.Main;
import com.evvolia.needforspeed.Core.Components.ClassExporter;
import com.evvolia.needforspeed.Engines.Engine.Batching.Native.MaterialBatcherController;
import com.evvolia.needforspeed.Engines.Engine.Color.ColorINT;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer.ModelLinkReference;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.evvolia.needforspeed.Engines.Engine.Texture.FileTexture;
import com.evvolia.needforspeed.Engines.Engine.Texture.TextureInstance;
import com.evvolia.needforspeed.Engines.Engine.Vector.Matrix4;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector2;
import com.evvolia.needforspeed.Engines.Engine.Vertex.References.SkinnedLinkReference;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex;
import com.evvolia.needforspeed.Engines.Graphics.Generic.ShaderBinder;
import com.evvolia.needforspeed.Engines.Graphics.GraphicsEngine;
import com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Deferred.SerializableShaderEntry;
import com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Dictionary.ShaderNotFoundException;
import com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Material.DeferredMaterialShader;
import com.evvolia.needforspeed.Engines.Graphics.ShaderConstructor.ShaderConstructor;
import com.evvolia.needforspeed.Engines.Utils.GUIDHashObject;
import com.evvolia.needforspeed.Engines.Utils.StringFunctions.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The state has three layers: persisted fields (shader name and entries), the compiled shader and
 * batcher, and per-frame lists that refreshFrameData rebuilds from the renderer links.
 */
public class Material extends GUIDHashObject implements Serializable {
    public transient String loadedShaderName;
    /**
     * Default template name; updateShader may overwrite it with the resolved template's own name.
     */
    @Expose
    private String shaderName = "PBR/Standard";
    /**
     * Holds shader values while no compiled shader exists. saveData writes into it before a shader
     * is dropped or the material is exported, and restoreData reads it after each compile.
     */
    @Expose
    private final List<SerializableShaderEntry> serializedShaderEntries = new ArrayList<>();
    @Expose
    private String beforeLiteShader = null;
    public boolean isOnController;
    /**
     * Stays null until updateShader compiles a template. It goes back to null when the shader name
     * changes or compilation throws, and the typed accessors then use serializedShaderEntries
     * instead.
     */
    public DeferredMaterialShader deferredMaterialShader = null;
    /**
     * Used as the profiler label source through StringUtils.getFileName and returned by getFile.
     */
    public String file = "";
    public transient boolean saveable = false;
    /**
     * When true, updateBakeData runs the full batcher update even if the shader binder orders by
     * Z.
     */
    public boolean forceBakingWithZOrderedShaders = false;
    public boolean ignoreOrderByZ = false;

    /**
     * Gives each new material a placeholder name ending in the value returned by
     * StringUtils.randomUUID, until setFile replaces it.
     */
    public Material() {
        file = "New material " + StringUtils.randomUUID();
    }

    /**
     * updateShader runs first, so a shader name changed since the last frame is compiled before
     * the shader's own preRender. The field is copied to a local so the null check and the call
     * see the same object.
     */
    public void preRender() {
        updateShader();
        DeferredMaterialShader _deferredMaterialShader = deferredMaterialShader;

        if (_deferredMaterialShader != null) {
            _deferredMaterialShader.preRender();
        }
    }

    /**
     * Runs three stages in a fixed order: rebuild frame data, update the bake, then update the
     * shader. The batcher and shader then work on this frame's renderer lists. Each stage opens a
     * profiler section only while ProfilerV2 is active.
     */
    public void parallelPreRender() {
        {
            Profile cacheRenderables = null;
            if (ProfilerV2.isActive()) {
                cacheRenderables = ProfilerV2.pushProfile("Material: " + StringUtils.getFileName(file) + " - frame data");
            }
            // Must come before updateBakeData, because the batcher reads the renderer and pack
            // lists that this call rebuilds.
            refreshFrameData();
            ProfilerV2.pop(cacheRenderables);
        }

        Profile updateBake = null;
        if (ProfilerV2.isActive()) {
            updateBake = ProfilerV2.pushProfile("Material: " + StringUtils.getFileName(file) + " - update bake");
        }
        updateBakeData();
        ProfilerV2.pop(updateBake);

        // An exception from the shader's parallel update is printed and not rethrown. The catch
        // also pops the profiler section, so every push is matched by a pop.
        if (deferredMaterialShader != null) {
            Profile profileSection = null;
            try {
                if (ProfilerV2.isActive()) {
                    profileSection = ProfilerV2.pushProfile("Material: " + StringUtils.getFileName(file) + " - shader update");
                }

                deferredMaterialShader.parallelPreRender();
                ProfilerV2.pop(profileSection);
            } catch (Exception e) {
                e.printStackTrace();
                ProfilerV2.pop(profileSection);
            }
        }
    }

    /**
     * Chooses between a full and a disabled batcher update. Full needs a live shader with a
     * binder, and either a binder not ordered by Z or forceBakingWithZOrderedShaders set. For
     * example, no shader gives disabledUpdate, and a Z-ordered binder with the flag false also
     * gives disabledUpdate.
     */
    public void updateBakeData() {
        boolean enableUpdate = false;

        if (deferredMaterialShader != null) {
            // Local copy, so the binder is read from the same shader instance even if the field is
            // replaced meanwhile.
            DeferredMaterialShader matShader = deferredMaterialShader;
            ShaderBinder shaderBinder = matShader.getShaderBinder();

            if (shaderBinder != null){
                if (!shaderBinder.isOrderedByZ()){
                    enableUpdate = true;
                }else {
                    if (forceBakingWithZOrderedShaders) {
                        enableUpdate = true;
                    }
                }
            }
        }

        if (enableUpdate) {
            Profile profileSection = null;
            if (ProfilerV2.isActive()) {
                profileSection = ProfilerV2.pushProfile("Material: " + StringUtils.getFileName(file) + " - update bake");
            }
            batcher.update();
            ProfilerV2.pop(profileSection);
        } else {
            Profile profileSection = null;
            if (ProfilerV2.isActive()) {
                profileSection = ProfilerV2.pushProfile("Material: " + StringUtils.getFileName(file) + " - disabled update bake");
            }
            batcher.disabledUpdate();
            ProfilerV2.pop(profileSection);
        }
    }

    /**
     * First drops a compiled shader whose name no longer matches shaderName, saving its values
     * into the entry list. If no shader remains, it resolves the name in three steps: find, then
     * tryConvert, then the default template. It then compiles the template and restores the saved
     * values into the new shader.
     */
    public void updateShader() {
        if (deferredMaterialShader != null) {
            // The comparison ignores case, so "pbr/standard" against a shader named "PBR/Standard"
            // keeps the current shader and does not recompile.
            if (!deferredMaterialShader.shaderName.equalsIgnoreCase(shaderName)) {
                // Saving before dropping keeps values set on the old shader in the entry list that
                // the next compile restores from.
                deferredMaterialShader.saveData(serializedShaderEntries);
                deferredMaterialShader = null;
            }
        }

        if (deferredMaterialShader == null) {
            ShaderConstructor shaderConstructor;
            try {
                shaderConstructor = GraphicsEngine.Utils.shaderTemplates.find(shaderName);
                // Writes back the template's own name, so the comparison at the top of this method
                // matches on the next call and does not trigger another recompile.
                shaderName = shaderConstructor.getName();
            } catch (ShaderNotFoundException ex) {
                try {
                    // Second attempt for names that find rejects.
                    shaderConstructor = GraphicsEngine.Utils.shaderTemplates.tryConvert(shaderName);
                    shaderName = shaderConstructor.getName();
                } catch (ShaderNotFoundException ex1) {
                    Log.e("Material", "ShaderNotFound:" + shaderName);
                    // Last resort. shaderName is overwritten with the default template's name, so
                    // the unresolved name is no longer held by the material and is not exported
                    // afterwards.
                    shaderConstructor = GraphicsEngine.Utils.shaderTemplates.getDefault();
                    shaderName = shaderConstructor.getName();
                }
            }

            try {
                deferredMaterialShader = shaderConstructor.compile();
                //Shader entries need to be contained on the material level and restored each time.
                deferredMaterialShader.restoreData(serializedShaderEntries);
            } catch (Exception e) {
                System.out.println("FAILED SHADER:" + shaderName);
                e.printStackTrace();

                // Leaving the field null sends the typed accessors to the entry list and makes the
                // next updateShader call try to compile again.
                deferredMaterialShader = null;
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so the batcher exists for every
     * instance. It receives this material and owns the bake data returned by the methods below.
     */
    private final MaterialBatcherController batcher = new MaterialBatcherController(this);

    /**
     * The bake accessors below forward to the batcher that updateBakeData refreshes each frame.
     */
    public boolean hasRenderableBake() {
        return batcher.hasRenderableBake();
    }

    public int bakeVertexCount() {
        return batcher.bakeVertexCount();
    }

    public Vertex getRenderableBake(int index) {
        return batcher.getRenderableBake(index);
    }

    /**
     * Returns the identity matrix in place of a null from the batcher, so callers get a matrix for
     * any index the batcher has no transform for.
     */
    public float[] getRenderableBakeMatrix(int index) {
        float[] out = batcher.getRenderableBakeMatrix(index);
        if (out == null) {
            out = Matrix4.getIdentityMatrix();
        }
        return out;
    }

    /**
     * Groups, for one Vertex, the renderers that draw it this frame and the LOD vertices gathered
     * from them. Each list has a companion set for duplicate checks while the list keeps insertion
     * order. Packs are cleared and refilled across frames instead of being recreated.
     */
    public static class VertexPack {
        public final Vertex vertex;
        public final List<Vertex> lods = new ArrayList<>();
        public final Set<Vertex> lodsSet = new HashSet<>();
        public final List<ModelRenderer> modelRenderers = new ArrayList<>();
        public final Set<ModelRenderer> modelRenderersSet = new HashSet<>();
        public final List<SkinnedModelRenderer> skinnedModelRenderers = new ArrayList<>();
        public final Set<SkinnedModelRenderer> skinnedModelRenderersSet = new HashSet<>();

        public VertexPack(Vertex vertex) {
            this.vertex = vertex;
        }
    }

    /**
     * Link references to the renderers using this material. The two link lists also serve as locks
     * shared by addLink, removeLink and refreshFrameData.
     */
    private final List<ModelLinkReference> modelRendersLink = new ArrayList<>(10);
    private final List<SkinnedLinkReference> skinnedModelRendersLink = new ArrayList<>(10);
    /**
     * The second delete list plays the same scratch role for skinned links.
     */
    private final List<ModelLinkReference> modelLinkReferencesToDelete = new ArrayList<>();// temporal objects just used to not recreate on loops for save gc time
    private final List<SkinnedLinkReference> skinnedModelLinkReferencesToDelete = new ArrayList<>();

    /**
     * Distinct vertices with at least one triangle across this frame's renderers; the set mirrors
     * the list for membership checks.
     */
    private final List<Vertex> vertexes = new ArrayList<>();
    private final Set<Vertex> vertexesSet = new HashSet<>();

    /**
     * Renderers accepted in the latest refreshFrameData. The sets mirror the lists and back
     * isMRPresentInFrameData and the duplicate checks.
     */
    private final List<ModelRenderer> modelRenderers = new ArrayList<>();
    private final Set<ModelRenderer> modelRenderersSet = new HashSet<>();
    private final List<SkinnedModelRenderer> skinnedModelRenderers = new ArrayList<>();
    private final Set<SkinnedModelRenderer> skinnedModelRenderersSet = new HashSet<>();
    /**
     * Two pack lists that swap roles on every refresh: one holds last frame's packs and the other
     * is filled for the current frame.
     */
    private final List<VertexPack> vertexPackListA = new ArrayList<>();
    private final List<VertexPack> vertexPackListB = new ArrayList<>();
    /**
     * Flips on each refresh. While false, the refresh reads A as last frame's list and fills B.
     */
    private boolean invertedPackList = false;
    /**
     * Points at whichever list the latest refresh filled. It is null before the first refresh,
     * which framePackCount handles by returning 0.
     */
    private List<VertexPack> frameVertexPackList;
    /**
     * Keeps a pack per vertex across frames, so a mesh drawn on consecutive frames reuses the same
     * VertexPack object. Entries are removed for packs not reached in a frame.
     */
    private final Map<Vertex, VertexPack> vertexPackMap = new HashMap<>();
    /**
     * Packs already placed in this frame's list; it prevents adding a pack twice when several
     * renderers share a vertex.
     */
    private final Set<VertexPack> activeVertexPackSet = new HashSet<>();

    //Rebuilds the per-frame vertex, renderer and pack lists from the renderer links
    public void refreshFrameData() {
        // Locks are taken in the order model links, then skinned links. addLink and removeLink
        // each take only one of them, so neither can wait on the other lock while holding its own.
        synchronized (modelRendersLink) {
            synchronized (skinnedModelRendersLink) {
                //Reused data
                vertexes.clear();
                vertexesSet.clear();
                modelRenderers.clear();
                modelRenderersSet.clear();
                skinnedModelRenderers.clear();
                skinnedModelRenderersSet.clear();

                //Packs batch system, the two pack lists alternate each frame
                List<VertexPack> frameVertexPackList;
                // Trace: with invertedPackList false, last = A and current = B, then the flag
                // becomes true. The next call reads B as last and fills A.
                List<VertexPack> lastFrameVertexPackList = (invertedPackList ? vertexPackListB : vertexPackListA);
                frameVertexPackList = (!invertedPackList ? vertexPackListB : vertexPackListA);
                // The current list still holds packs from two frames ago, so it is emptied before
                // filling.
                frameVertexPackList.clear();
                this.frameVertexPackList = frameVertexPackList;
                invertedPackList = !invertedPackList;
                activeVertexPackSet.clear();
                // Empties the contents of last frame's packs. Packs reused through vertexPackMap
                // are among them, so they start this frame with no renderers or LODs.
                for (int i = 0; i < lastFrameVertexPackList.size(); i++) {
                    VertexPack vertexPack = lastFrameVertexPackList.get(i);
                    vertexPack.lods.clear();
                    vertexPack.lodsSet.clear();
                    vertexPack.modelRenderers.clear();
                    vertexPack.modelRenderersSet.clear();
                    vertexPack.skinnedModelRenderers.clear();
                    vertexPack.skinnedModelRenderersSet.clear();
                }

                // One index variable is shared by all the loops below.
                int i;

                //Pack model renderers
                //noinspection ForLoopReplaceableByForEach
                for (i = 0; i < modelRendersLink.size(); i++) {
                    ModelLinkReference linkReference = modelRendersLink.get(i);
                    // A null slot is skipped but stays in the link list.
                    if (linkReference == null) {
                        continue;
                    }

                    // Failing references are collected and removed after the loop, so the list is
                    // not shifted while it is being indexed.
                    if (!linkReference.validate()) {
                        modelLinkReferencesToDelete.add(linkReference);
                        continue;
                    }

                    ModelRenderer renderer = linkReference.get();
                    // Renderers with allowRender false stay linked but are left out of this
                    // frame's data.
                    if (renderer == null || !renderer.allowRender) {
                        continue;
                    }

                    if (renderer.gameObject != null) {
                        renderer.gameObject.getEditor();
                    }

                    Vertex vertex = renderer.getVertex();
                    // A renderer is only packed if its vertex has both triangle and vertex data.
                    if (vertex == null || vertex.getTriangles() == null || vertex.getVertices() == null) {
                        continue;
                    }

                    // A renderer reached through two link references aborts the rebuild with a
                    // RuntimeException. The synchronized blocks release their locks as the
                    // exception unwinds, but the lists are left partly filled.
                    if (modelRenderersSet.contains(renderer)) {
                        throw new RuntimeException("Duplicate entry");
                    }

                    modelRenderers.add(renderer);
                    modelRenderersSet.add(renderer);

                    // A mesh shared by several renderers is listed once. For example, two
                    // renderers on one mesh give one vertexes entry and one pack holding both
                    // renderers. A vertex with zero triangles is not listed, but still gets a pack
                    // below.
                    if (!vertexesSet.contains(vertex)) {
                        //Vertices without triangles are not listed
                        if (vertex.getTrianglesCount() > 0) {
                            vertexes.add(vertex);
                            vertexesSet.add(vertex);
                        }
                    }

                    // Reuses the pack from earlier frames when the vertex is still mapped,
                    // otherwise creates and maps a new one.
                    VertexPack pack = vertexPackMap.get(vertex);
                    if (pack == null) {
                        pack = new VertexPack(vertex);
                        vertexPackMap.put(vertex, pack);
                    }

                    if (!pack.modelRenderersSet.contains(renderer)) {
                        pack.modelRenderersSet.add(renderer);
                        pack.modelRenderers.add(renderer);
                    }

                    // The pack enters this frame's list only the first time any renderer brings it
                    // in.
                    if (!activeVertexPackSet.contains(pack)) {
                        frameVertexPackList.add(pack);
                        activeVertexPackSet.add(pack);
                    }

                    //.add all vertexes to lod for now-------------------------------
                    if (!renderer.allowLodV3) {
                    } else {
                        // For renderers with allowLodV3, each LOD's vertex is added to the pack
                        // once, deduplicated through lodsSet across all renderers sharing the
                        // pack.
                        List<ModelRenderer.Lod> lods = renderer.getLods();

                        if (lods != null) {
                            for (int a = 0; a < lods.size(); a++) {
                                ModelRenderer.Lod lod = lods.get(a);
                                if (!pack.lodsSet.contains(lod.getVertex())) {
                                    pack.lods.add(lod.getVertex());
                                    pack.lodsSet.add(lod.getVertex());
                                }
                            }
                        }
                    }
                    //---------------------------------------------------------------
                    if (renderer.allowLodV3) {
                        List<ModelRenderer.Lod> lods = renderer.getLods();

                        if (lods != null) {
                            for (int a = 0; a < lods.size(); a++) {
                                ModelRenderer.Lod lod = lods.get(a);
                                if (!pack.lodsSet.contains(lod.getVertex())) {//pack.lods will contain all pack vertexes so there is enough to check that
                                    pack.lods.add(lod.getVertex());
                                    pack.lodsSet.add(lod.getVertex());
                                }
                            }
                        }
                    }
                }

                // List.remove(Object) removes the first equal reference; the scratch list is then
                // cleared for the next frame.
                if (!modelLinkReferencesToDelete.isEmpty()) {
                    for (i = 0; i < modelLinkReferencesToDelete.size(); i++) {
                        ModelLinkReference linkReference = modelLinkReferencesToDelete.get(i);
                        modelRendersLink.remove(linkReference);
                    }
                    modelLinkReferencesToDelete.clear();
                }

                //Pack skinned model renderer
                //noinspection ForLoopReplaceableByForEach
                for (i = 0; i < skinnedModelRendersLink.size(); i++) {
                    SkinnedLinkReference linkReference = skinnedModelRendersLink.get(i);

                    if (linkReference == null) {
                        continue;
                    }

                    if (!linkReference.validate()) {
                        skinnedModelLinkReferencesToDelete.add(linkReference);
                        continue;
                    }

                    SkinnedModelRenderer renderer = linkReference.get();
                    if (renderer == null || !renderer.allowRender) {
                        continue;
                    }

                    Vertex vertex = renderer.getVertex();
                    if (vertex == null || vertex.getTriangles() == null || vertex.getVertices() == null) {
                        continue;
                    }

                    // Same abort rule as for model renderers, checked against the skinned set.
                    if (skinnedModelRenderersSet.contains(renderer)) {
                        throw new RuntimeException("Duplicate entry");
                    }

                    skinnedModelRenderersSet.add(renderer);
                    skinnedModelRenderers.add(renderer);

                    if (!vertexesSet.contains(vertex)) {
                        //Vertices without triangles are not listed
                        if (vertex.getTrianglesCount() > 0) {
                            vertexes.add(vertex);
                            vertexesSet.add(vertex);
                        }
                    }

                    VertexPack pack = vertexPackMap.get(vertex);
                    if (pack == null) {
                        pack = new VertexPack(vertex);
                        vertexPackMap.put(vertex, pack);
                    }

                    if (!pack.skinnedModelRenderersSet.contains(renderer)) {
                        pack.skinnedModelRenderers.add(renderer);
                        pack.skinnedModelRenderersSet.add(renderer);
                    }

                    if (!activeVertexPackSet.contains(pack)) {
                        frameVertexPackList.add(pack);
                        activeVertexPackSet.add(pack);
                    }
                }

                // Invalid skinned links are removed only after the loop has finished indexing the
                // list.
                if (!skinnedModelLinkReferencesToDelete.isEmpty()) {
                    for (i = 0; i < skinnedModelLinkReferencesToDelete.size(); i++) {
                        SkinnedLinkReference linkReference = skinnedModelLinkReferencesToDelete.get(i);
                        skinnedModelRendersLink.remove(linkReference);
                    }
                    skinnedModelLinkReferencesToDelete.clear();
                }

                //Remove unused packs
                for (i = 0; i < lastFrameVertexPackList.size(); i++) {
                    VertexPack pack = lastFrameVertexPackList.get(i);
                    if (!activeVertexPackSet.contains(pack)) {//Packs not used on this frame are dropped from the map
                        vertexPackMap.remove(pack.vertex);
                    }
                }
                // Last frame's list is emptied and reused as the scratch list for packs to drop.
                // It becomes next frame's target and is cleared again at the start of that
                // refresh.
                lastFrameVertexPackList.clear();

                List<VertexPack> deletePacks = lastFrameVertexPackList;//To not create a new list but use already created and cleaned up.
                // Packs left without any model or skinned renderer are removed from this frame's
                // list and the active set; their vertexPackMap entry is left in place.
                for (i = 0; i < frameVertexPackList.size(); i++) {
                    VertexPack pack = frameVertexPackList.get(i);

                    if (pack.modelRenderers.isEmpty() && pack.skinnedModelRenderers.isEmpty()) {
                        deletePacks.add(pack);
                    }
                }
                for (i = 0; i < deletePacks.size(); i++) {
                    VertexPack pack = deletePacks.get(i);
                    frameVertexPackList.remove(pack);
                    activeVertexPackSet.remove(pack);
                }
                deletePacks.clear();
            }
        }
    }

    public void onLoaded() {}

    /**
     * A skinned renderer is redirected to the skinned overload. Otherwise, the renderer is linked
     * once: a scan by identity over references that pass weakTest returns early if it is already
     * present. References failing weakTest are not compared.
     */
    public void addLink(ModelRenderer modelRenderer) {
        if (modelRenderer == null) {
            throw new NullPointerException("renderer can't be null");
        }
        // A skinned renderer loads its material as a ModelRenderer does, but is kept with the
        // skinned ones.
        if (modelRenderer instanceof SkinnedModelRenderer) {
            addLink((SkinnedModelRenderer) modelRenderer);
            return;
        }

        // Holding this lock stops links from changing while refreshFrameData is iterating them.
        synchronized (modelRendersLink) {
            for (int i = 0; i < modelRendersLink.size(); i++) {
                ModelLinkReference reference = modelRendersLink.get(i);
                if (reference == null || !reference.weakTest()) {
                    continue;
                }
                ModelRenderer checking = reference.get();
                if (checking == modelRenderer) {
                    return;
                }
            }
            ModelLinkReference reference = new ModelLinkReference(modelRenderer);
            modelRendersLink.add(reference);
        }
    }

    /**
     * Removes the first reference pointing to this exact renderer. Unknown renderers are ignored.
     * Removing inside the loop is followed by an immediate return, so iteration never continues
     * over a shifted list.
     */
    public void removeLink(ModelRenderer modelRenderer) {
        if (modelRenderer == null) {
            throw new NullPointerException("renderer can't be null");
        }
        if (modelRenderer instanceof SkinnedModelRenderer) {
            removeLink((SkinnedModelRenderer) modelRenderer);
            return;
        }

        synchronized (modelRendersLink) {
            for (int i = 0; i < modelRendersLink.size(); i++) {
                ModelLinkReference reference = modelRendersLink.get(i);
                if (reference == null || !reference.weakTest()) {
                    continue;
                }
                ModelRenderer checking = reference.get();
                if (checking == modelRenderer) {
                    modelRendersLink.remove(reference);
                    return;
                }
            }
        }
    }

    /**
     * Identity-checked add for skinned renderers, mirroring the model overload under the skinned
     * lock.
     */
    public void addLink(SkinnedModelRenderer modelRenderer) {
        if (modelRenderer == null) {
            throw new NullPointerException("renderer can't be null");
        }

        synchronized (skinnedModelRendersLink) {
            for (int i = 0; i < skinnedModelRendersLink.size(); i++) {
                SkinnedLinkReference reference = skinnedModelRendersLink.get(i);
                if (reference == null || !reference.weakTest()) {
                    continue;
                }
                SkinnedModelRenderer checking = reference.get();
                if (checking == modelRenderer) {
                    return;
                }
            }
            skinnedModelRendersLink.add(new SkinnedLinkReference(modelRenderer));
        }
    }

    /**
     * Removes the first skinned reference to this renderer; does nothing when none matches.
     */
    public void removeLink(SkinnedModelRenderer modelRenderer) {
        if (modelRenderer == null) {
            throw new NullPointerException("renderer can't be null");
        }

        synchronized (skinnedModelRendersLink) {
            for (int i = 0; i < skinnedModelRendersLink.size(); i++) {
                SkinnedLinkReference reference = skinnedModelRendersLink.get(i);
                if (reference == null || !reference.weakTest()) {
                    continue;
                }
                SkinnedModelRenderer checking = reference.get();
                if (checking == modelRenderer) {
                    skinnedModelRendersLink.remove(reference);
                    return;
                }
            }
        }
    }

    /**
     * The frame accessors read the lists from the latest refreshFrameData without taking the link
     * locks, so indexes are meaningful only against that refresh.
     */
    public int frameVertexCount() {
        return vertexes.size();
    }

    public Vertex frameVertexAt(int i) {
        return vertexes.get(i);
    }

    /**
     * Reads the field once, so the null check and size() use the same list.
     */
    public int framePackCount() {
        List<VertexPack> frameVertexPackList = this.frameVertexPackList;
        return frameVertexPackList != null ? frameVertexPackList.size() : 0;
    }

    /**
     * Needs at least one prior refreshFrameData; before that the list field is null.
     */
    public VertexPack framePackAt(int i) {
        return frameVertexPackList.get(i);
    }

    public int frameMRCount() {
        return modelRenderers.size();
    }

    /**
     * Removes a renderer from this frame's data and from its pack, for the current frame only.
     * Links are untouched, so the next refresh packs it again unless its link fails or it is
     * filtered out. The pack stays in the frame list even if it becomes empty.
     */
    public void removeFrameMR(ModelRenderer modelRenderer) {
        if (modelRenderersSet.contains(modelRenderer)) {
            modelRenderers.remove(modelRenderer);
            modelRenderersSet.remove(modelRenderer);

            Vertex vertex = modelRenderer.getVertex();
            if (vertex != null) {
                VertexPack pack = vertexPackMap.get(vertex);
                if (pack != null && pack.modelRenderersSet.contains(modelRenderer)) {
                    pack.modelRenderers.remove(modelRenderer);
                    pack.modelRenderersSet.remove(modelRenderer);
                }
            }
        }
    }

    public boolean isMRPresentInFrameData(ModelRenderer modelRenderer) {
        return modelRenderersSet.contains(modelRenderer);
    }

    public ModelRenderer frameMRAt(int i) {
        return modelRenderers.get(i);
    }

    public int frameSMRCount() {
        return skinnedModelRenderers.size();
    }

    public SkinnedModelRenderer frameSMRAt(int i) {
        return skinnedModelRenderers.get(i);
    }

    /**
     * The link accessors return raw references, which may be null or fail validate, and they do
     * not take the link locks.
     */
    public int linkSMRCount() {
        return skinnedModelRendersLink.size();
    }

    public SkinnedLinkReference linkSMRAt(int i) {
        return skinnedModelRendersLink.get(i);
    }

    public int linkMRCount() {
        return modelRendersLink.size();
    }

    public ModelLinkReference linkMRAt(int i) {
        return modelRendersLink.get(i);
    }

    /**
     * Pattern shared by the typed getters: the name must be non-null and non-empty. With a live
     * binder, the binder answers. Otherwise the entry of type "Boolean" is looked up in
     * serializedShaderEntries, and a missing entry throws EntryNotFoundException carrying the
     * name.
     */
    public boolean findBoolean(String name) {
        if (name == null || name.isEmpty()) {
            throw new RuntimeException("Invalid entry name");
        }

        DeferredMaterialShader _deferredMaterialShader = deferredMaterialShader;
        if (_deferredMaterialShader != null && _deferredMaterialShader.shaderBinder != null) {
            ShaderBinder shaderBinder = _deferredMaterialShader.shaderBinder;

            try{
                return shaderBinder.findBoolean(name);
            }catch (EntryNotFoundException e){
                throw new EntryNotFoundException(e.getMessage());
            }
        } else {
            SerializableShaderEntry entry = SerializableShaderEntry.find(name, "Boolean", serializedShaderEntries);
            if (entry == null) {
                throw new EntryNotFoundException(name);
            }

            return SerializableShaderEntry.booleanFromData(entry);
        }
    }

    /**
     * Offline, findOrCreate means setting always succeeds by adding an entry, while findBoolean on
     * an unknown name throws. Values set on a live binder reach serializedShaderEntries only when
     * saveData runs, which happens on a shader swap or in serialize.
     */
    public void setBoolean(String name, boolean value) {
        if (name == null || name.isEmpty()) {
            throw new RuntimeException("Invalid entry name");
        }

        DeferredMaterialShader _deferredMaterialShader = deferredMaterialShader;
        if (_deferredMaterialShader != null && _deferredMaterialShader.shaderBinder != null) {
            ShaderBinder shaderBinder = _deferredMaterialShader.shaderBinder;

            try{
                shaderBinder.setBoolean(name, value);
            }catch (EntryNotFoundException e){
                throw new EntryNotFoundException(e.getMessage());
            }

        } else {
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate(name, "Boolean", serializedShaderEntries);
            SerializableShaderEntry.setData(entry, value);
        }
    }

    /**
     * Same lookup as findBoolean against entries of type "Float". For example, setFloat("x", 1)
     * with no compiled shader, then findFloat("x"), returns 1 from the stored entry.
     */
    public float findFloat(String name) {
        if (name == null || name.isEmpty()) {
            throw new RuntimeException("Invalid entry name");
        }

        DeferredMaterialShader _deferredMaterialShader = deferredMaterialShader;
        if (_deferredMaterialShader != null && _deferredMaterialShader.shaderBinder != null) {
            ShaderBinder shaderBinder = _deferredMaterialShader.shaderBinder;

            try{
                return shaderBinder.findFloat(name);
            }catch (EntryNotFoundException e){
                throw new EntryNotFoundException(e.getMessage());
            }
        } else {
            SerializableShaderEntry entry = SerializableShaderEntry.find(name, "Float", serializedShaderEntries);
            if (entry == null) {
                throw new EntryNotFoundException(name);
            }

            return SerializableShaderEntry.floatFromData(entry);
        }
    }

    /**
     * With no live binder, creates or updates the "Float" entry, which restoreData hands to the
     * next compiled shader.
     */
    public void setFloat(String name, float value) {
        if (name == null || name.isEmpty()) {
            throw new RuntimeException("Invalid entry name");
        }

        DeferredMaterialShader _deferredMaterialShader = deferredMaterialShader;
        if (_deferredMaterialShader != null && _deferredMaterialShader.shaderBinder != null) {
            ShaderBinder shaderBinder = _deferredMaterialShader.shaderBinder;

            try{
                shaderBinder.setFloat(name, value);
            }catch (EntryNotFoundException e){
                throw new EntryNotFoundException(e.getMessage());
            }
        } else {
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate(name, "Float", serializedShaderEntries);
            SerializableShaderEntry.setData(entry, value);
        }
    }

    /**
     * Reads a "Color" entry when no live binder exists.
     */
    public ColorINT findColor(String name) {
        if (name == null || name.isEmpty()) {
            throw new RuntimeException("Invalid entry name");
        }

        DeferredMaterialShader _deferredMaterialShader = deferredMaterialShader;
        if (_deferredMaterialShader != null && _deferredMaterialShader.shaderBinder != null) {
            ShaderBinder shaderBinder = _deferredMaterialShader.shaderBinder;

            try {
                return shaderBinder.findColor(name);
            }catch (EntryNotFoundException e){
                throw new EntryNotFoundException(e.getMessage());
            }
        }
        else {
            SerializableShaderEntry entry = SerializableShaderEntry.find(name, "Color", serializedShaderEntries);
            if (entry == null) {
                throw new EntryNotFoundException(name);
            }

            return SerializableShaderEntry.colorFromData(entry);
        }
    }

    /**
     * A null color is rejected before either path, so neither the binder nor an entry ever
     * receives null.
     */
    public void setColor(String name, ColorINT value) {
        if (name == null || name.isEmpty()) {
            throw new RuntimeException("Invalid entry name");
        }

        if (value == null) {
            throw new NullPointerException("Color can't be null");
        }

        DeferredMaterialShader _deferredMaterialShader = deferredMaterialShader;
        if (_deferredMaterialShader != null && _deferredMaterialShader.shaderBinder != null) {
            ShaderBinder shaderBinder = _deferredMaterialShader.shaderBinder;

            try{
                shaderBinder.setColor(name, value);
            }catch (EntryNotFoundException e){
                throw new EntryNotFoundException(e.getMessage());
            }
        } else {
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate(name, "Color", serializedShaderEntries);
            SerializableShaderEntry.setData(entry, value);
        }
    }

    /**
     * Reads a "Vector2" entry when no live binder exists.
     */
    public Vector2 findVector2(String name) {
        if (name == null || name.isEmpty()) {
            throw new RuntimeException("Invalid entry name");
        }

        DeferredMaterialShader _deferredMaterialShader = deferredMaterialShader;
        if (_deferredMaterialShader != null && _deferredMaterialShader.shaderBinder != null) {
            ShaderBinder shaderBinder = _deferredMaterialShader.shaderBinder;

            try{
                return shaderBinder.findVector2(name);
            }catch (EntryNotFoundException e){
                throw new EntryNotFoundException(e.getMessage());
            }
        } else {
            SerializableShaderEntry entry = SerializableShaderEntry.find(name, "Vector2", serializedShaderEntries);
            if (entry == null) {
                throw new EntryNotFoundException(name);
            }

            return SerializableShaderEntry.vec2FromData(entry);
        }
    }

    /**
     * A null vector is rejected before either path.
     */
    public void setVector2(String name, Vector2 value) {
        if (name == null || name.isEmpty()) {
            throw new RuntimeException("Invalid entry name");
        }

        if (value == null) {
            throw new NullPointerException("Vector can't be null");
        }

        DeferredMaterialShader _deferredMaterialShader = deferredMaterialShader;
        if (_deferredMaterialShader != null && _deferredMaterialShader.shaderBinder != null) {
            ShaderBinder shaderBinder = _deferredMaterialShader.shaderBinder;
            try{
                shaderBinder.setVector2(name, value);
            }catch (EntryNotFoundException e){
                throw new EntryNotFoundException(e.getMessage());
            }
        } else {
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate(name, "Vector2", serializedShaderEntries);
            SerializableShaderEntry.setData(entry, value);
        }
    }

    /**
     * Offline, the texture is rebuilt from the stored "Texture" entry by textureFromData.
     */
    public TextureInstance findTexture(String name) {
        if (name == null || name.isEmpty()) {
            throw new RuntimeException("Invalid entry name");
        }

        DeferredMaterialShader _deferredMaterialShader = deferredMaterialShader;
        if (_deferredMaterialShader != null && _deferredMaterialShader.shaderBinder != null) {
            ShaderBinder shaderBinder = _deferredMaterialShader.shaderBinder;
            try{
                return shaderBinder.findTexture(name);
            }catch (EntryNotFoundException e){
                throw new EntryNotFoundException(e.getMessage());
            }
        } else {
            SerializableShaderEntry entry = SerializableShaderEntry.find(name, "Texture", serializedShaderEntries);
            if (entry == null) {
                throw new EntryNotFoundException(name);
            }

            return SerializableShaderEntry.textureFromData(entry);
        }
    }

    /**
     * Offline, returns the raw data string of the "Texture" entry instead of building a texture.
     */
    public String findTextureFile(String name) {
        if (name == null || name.isEmpty()) {
            throw new RuntimeException("Invalid entry name");
        }

        DeferredMaterialShader _deferredMaterialShader = deferredMaterialShader;
        if (_deferredMaterialShader != null && _deferredMaterialShader.shaderBinder != null) {
            ShaderBinder shaderBinder = _deferredMaterialShader.shaderBinder;

            try{
                return shaderBinder.findTextureFile(name);
            }catch (EntryNotFoundException e){
                throw new EntryNotFoundException(e.getMessage());
            }
        } else {
            SerializableShaderEntry entry = SerializableShaderEntry.find(name, "Texture", serializedShaderEntries);
            if (entry == null) {
                throw new EntryNotFoundException(name);
            }

            return entry.data;
        }
    }

    /**
     * textureFile is not checked for null on either path.
     */
    public void setTextureFile(String name, String textureFile) {
        if (name == null || name.isEmpty()) {
            throw new RuntimeException("Invalid entry name");
        }

        DeferredMaterialShader _deferredMaterialShader = deferredMaterialShader;
        if (_deferredMaterialShader != null && _deferredMaterialShader.shaderBinder != null) {
            ShaderBinder shaderBinder = _deferredMaterialShader.shaderBinder;

            try {
                shaderBinder.setTextureFile(name, textureFile);
            }catch (EntryNotFoundException e){
                throw new EntryNotFoundException(e.getMessage());
            }
        } else {
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate(name, "Texture", serializedShaderEntries);
            SerializableShaderEntry.setData(entry, textureFile);
        }
    }

    /**
     * Offline, a "Texture" entry can only hold a file reference. A FileTexture or null is stored,
     * and any other texture type throws IllegalArgumentException. With a live binder, any
     * TextureInstance is passed through.
     */
    public void setTexture(String name, TextureInstance value) {
        if (name == null || name.isEmpty()) {
            throw new RuntimeException("Invalid entry name");
        }

        DeferredMaterialShader _deferredMaterialShader = deferredMaterialShader;
        if (_deferredMaterialShader != null && _deferredMaterialShader.shaderBinder != null) {
            ShaderBinder shaderBinder = _deferredMaterialShader.shaderBinder;

            try{
                shaderBinder.setTexture(name, value);
            }catch (EntryNotFoundException e){
                throw new EntryNotFoundException(e.getMessage());
            }
        } else {
            if (value instanceof FileTexture) {
                SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate(name, "Texture", serializedShaderEntries);
                SerializableShaderEntry.setData(entry, (FileTexture) value);

            } else if (value != null) {
                throw new IllegalArgumentException("Only textures loaded from a file can be serialized on a material that is not running on world");
            } else {
                SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate(name, "Texture", serializedShaderEntries);
                SerializableShaderEntry.setData(entry, (FileTexture) null);
            }
        }
    }

    public String getShaderName() {
        return shaderName;
    }

    /**
     * Compiles at once on the caller's thread. An unknown name may be replaced by a converted or
     * default template name, so getShaderName can return something other than the argument.
     */
    public void setShaderName(String shaderFile) {
        this.shaderName = shaderFile;
        this.updateShader();
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    /**
     * Returns false whatever the arguments.
     */
    @Deprecated
    public boolean identical(Material mat2, boolean strict) {
        return false;
    }

    public Camera renderOnlyToCamera = null;
    public boolean isGizmo = false;

    /**
     * Uses the application context from Main; the overload below takes an explicit context.
     */
    public String serializeToString(){
        return serialize(Main.getContext()).toString();
    }

    public String serializeToString(Context context){
        return serialize(context).toString();
    }

    /**
     * Flushes the live shader's values into serializedShaderEntries first, so the JSON carries
     * current values and not the last saved ones. The builder comes from ClassExporter.
     */
    public JsonElement serialize(Context context) {
        DeferredMaterialShader _deferredMaterialShader = deferredMaterialShader;
        if (_deferredMaterialShader != null) {
            _deferredMaterialShader.saveData(serializedShaderEntries);
        }

        JsonElement json = ClassExporter.getBuilder().toJsonTree(this);
        JsonObject object = (JsonObject) json;

        return json;
    }

    /**
     * Returns null when the text is not valid JSON; the JsonSyntaxException is printed and not
     * rethrown.
     */
    public static Material deserialize(String data) {
        Gson gson = ClassExporter.getBuilder();
        Material mat = null;

        try {
            mat = gson.fromJson(data, Material.class);
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
        }

        return mat;
    }

    /**
     * Cached scripting wrapper, created on first request.
     */
    JAVARuntime.Material run;

    /**
     * Creates the wrapper once and returns the same instance afterwards; the null check and
     * assignment are not synchronized.
     */
    public JAVARuntime.Material toJAVARuntime(){
        if(run == null){
            run = new JAVARuntime.Material(this);
        }
        return run;
    }
}
