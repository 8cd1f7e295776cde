/*
 * Attaches a mesh and a material to a game object, loads them from the file names in meshFile and
 * materialFile, and builds distance-based levels of detail (LOD). Each frame preUpdate clears
 * allowRender. parallelUpdate then installs any model or material given to a constructor, and
 * calls makeScheduledChanges, which compares each file name with the last one loaded and imports
 * only on a change. After that it recomputes allowRender, the static batching flag, the render
 * matrix and the wireframe, and may queue an LOD build. addLink and removeLink calls are paired
 * across setModel, setMaterial, clearLods and onDetach, so vertices and materials know which
 * renderers use them.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer;

import JAVARuntime.GizmoObjectMatrix;

import android.content.Context;

import com.evvolia.needforspeed.Activities.Main.Main;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer.Primitives.Model;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer.Utils.GLCache;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Vehicle.VehicleWheel;
import com.evvolia.needforspeed.Engines.Engine.Engine;
import com.evvolia.needforspeed.Engines.Engine.Material.BakeQueue;
import com.evvolia.needforspeed.Engines.Engine.Material.Material;
import com.evvolia.needforspeed.Engines.Engine.Material.MaterialManager;
import com.evvolia.needforspeed.Engines.Engine.ObjController.ObjController;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.evvolia.needforspeed.Engines.Engine.Vector.AABB;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector3;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Manager.LODVertexManager;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Manager.VertexManager;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex;
import com.evvolia.needforspeed.Engines.Engine.Wireframe.Wireframe;
import com.evvolia.needforspeed.Engines.Engine.World.AWLL;
import com.evvolia.needforspeed.Engines.Utils.Mathematicals.MatrixUtils;
import com.evvolia.needforspeed.Engines.Utils.Mathematicals.RandomF;
import com.evvolia.needforspeed.Engines.Utils.StringFunctions.StringUtils;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ModelRenderer extends Component implements Serializable {

    /**
     * Carries import progress out of updateMesh. Only loadAsync passes one; makeScheduledChanges
     * passes null, so no ImportProgress is built for per-frame reloads.
     */
    private interface UpdateMeshListener {
        void setProgress(float value);
    }

    public static final int CIRCLE = 460;
    public static final int CONE = 458;
    public static final int CUBE = 456;
    public static final int CYLINDER = 459;
    public static final String SERIALIZED_NAME = "ModelRenderer";
    public static final int SPHERE = 457;
    public static final int SQUARE = 462;
    public static final int SQUARE90 = 463;
    public static final int TORUS = 461;
    public static final Class SERIALIZED_CLASS_TYPE = ModelRenderer.class;

    static {
        // Runs once when the class is initialized, registering the class, its serialized name and
        // the "Model" menu label with ComponentDictionary.
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }

            @Override
            public String getDisplayMenu() {
                return "Model";
            }
        });
    }

    /**
     * Both conversions map by constant name through valueOf, so the two enums must keep the same
     * constant names; valueOf throws IllegalArgumentException for a name the target enum lacks.
     */
    public static BatchingChannel convertBatchingChannel(JAVARuntime.ModelRenderer.BatchingChannel runtimeChannel) {
        return BatchingChannel.valueOf(runtimeChannel.toString());
    }

    public static JAVARuntime.ModelRenderer.BatchingChannel convertBatchingChannel(BatchingChannel channel) {
        return JAVARuntime.ModelRenderer.BatchingChannel.valueOf(channel.toString());
    }

    public enum BatchingChannel {
        Automatic,
        Dynamic,
        Static,
        Disabled
    }

    @Expose
    public char version = 0;
    @Expose
    public String meshFile = null;
    @Expose
    @Deprecated
    public boolean meshFileFromAssets = false; //Replaced by the @@ASSET@@ prefix on meshFile.
    @Expose
    public InspectorEditor materialEditor = new InspectorEditor(false);
    /**
     * Loaded through MaterialManager.tryLoad by updateMaterial whenever it differs from
     * loadedMaterialF.
     */
    @Expose
    public String materialFile;
    @Expose
    public boolean castShadow = true;
    @Expose
    public boolean wireFrame = false;
    @Expose
    public boolean dualFaceRenderer = false;
    @Expose
    public String tag = null;

    @Expose
    public BatchingChannel batchingChannel = BatchingChannel.Automatic;

    @Expose
    public InspectorEditor lodEditor = new InspectorEditor();
    @Expose
    public boolean allowLodV3 = false; //Flag to enable LOD
    @Expose
    public float lodStartDistance = 10.0F; //Starting distance to display first LOD //camera must be this distance or greater away
    @Expose
    public float lodEndDistance = 50.0F; //End distance // distance at which the lowest LOD starts
    @Expose
    public int lodLevelsV2 = 2; //INCLUDE DEFAULT FIRST LOD
    @Expose
    public float minimalLodQuality = 0.1F; //minimal 10% quality of model
    @Expose
    public float lodAgressiveness = 8.0F;

    public boolean disableGraphicsFovTesting;
    /**
     * disableStaticBatching is a plain user setting, while forcedDisableStaticBatching is
     * recomputed by parallelUpdate on every frame in which the renderer can draw.
     */
    public boolean disableStaticBatching = false;
    public boolean forcedDisableStaticBatching = false;
    JAVARuntime.Component run;
    /**
     * The meshFile value updateMesh last acted on; an equal meshFile skips the import, and null
     * forces the next non-empty meshFile to load.
     */
    public String loadedMeshF;
    public String loadedMaterialF = null;
    public boolean allowRender = true;
    /**
     * Filled by transform.updateMirrorMatrix in each parallelUpdate, or copied in by
     * setRenderMatrix; the wireframe reads the same array.
     */
    private final float[] renderMatrix = new float[16];
    /**
     * Handed to updateMirrorMatrix each frame and replaced by what it returns; setRenderMatrix
     * sets it to a random value in -999999..999999 instead.
     */
    public int matrixFrameID = -1;
    public final float[] staticBatchingMatrix = new float[16];
    public Vertex staticBatchingVertex = null;
    public boolean overrideReload = false;
    public final GizmoObjectMatrix blueWireframeGizmo = new GizmoObjectMatrix();
    public final GizmoObjectMatrix wireframeGizmo = new GizmoObjectMatrix();
    public boolean renderHasGizmo = false;
    public Camera cameraAttachment = null;
    public boolean overideWireFramePixels = false;
    public int wireFramePixels = 1;
    /**
     * Starts true. Set by each LOD setter when its value changes and by both model setters, and
     * cleared when a build is queued, so one change causes one rebuild.
     */
    private boolean pendingLodBuild = true;
    /**
     * True from the moment a build is queued until its levels are appended or the job finds no
     * vertex; compareAndSet lets only one build be in flight.
     */
    private final AtomicBoolean lodGenerating = new AtomicBoolean();
    /**
     * Index 0 has the highest quality and nearest start distance; each later index has lower
     * quality and a farther start.
     */
    private final List<Lod> lods = new ArrayList<>();
    /**
     * Scratch vector reused by determineLodForCamera, so no Vector3 is allocated per call.
     */
    private final Vector3 dlc_center = new Vector3();
    private Wireframe wireframe;

    public ModelRenderer() {
        super(SERIALIZED_NAME);
        allowRender = true;
        meshFile = null;
        castShadow = true;
    }

    /**
     * Model and material are set directly and also kept as pending, so the first parallelUpdate
     * adds this renderer's links. A loadedMaterialF equal to materialFile makes updateMaterial
     * skip loading the file.
     */
    public ModelRenderer(char version, String meshFile, String materialFile, boolean castShadow, Model model, Material material, String loadedMaterialF, boolean allowRender) {
        super(SERIALIZED_NAME);
        this.version = version;
        this.meshFile = meshFile;
        this.materialFile = materialFile;
        this.castShadow = castShadow;
        this.model = model;
        this.material = material;
        this.loadedMaterialF = loadedMaterialF;
        this.allowRender = allowRender;
        this.constructorPendingModel = model;
        this.constructorPendingMaterial = material;
    }

    /**
     * meshFile stays null and loadedMeshF stays null, so updateMesh returns early and leaves this
     * vertex's model in place.
     */
    public ModelRenderer(Vertex vertex) {
        super(SERIALIZED_NAME);
        constructorPendingModel = this.model = new Model(vertex);
    }

    /**
     * @param meshF File to set as mesh asset
     * @param assets If the mesh was loaded from assets (prefix will be added)
     * @deprecated
     */
    @Deprecated
    public ModelRenderer(String meshF, Boolean assets) {
        super(SERIALIZED_NAME);
        meshFile = meshF;
        allowRender = true;
        castShadow = true;
        // Adds the asset prefix only once: "car.obj" with assets true becomes "@@ASSET@@car.obj",
        // and an already prefixed name is kept as is.
        if (meshF != null && assets && !meshFile.startsWith("@@ASSET@@")) {
            meshFile = "@@ASSET@@" + meshF;
        }
    }

    /**
     * @param meshF File to set as mesh asset
     * @param assets If the mesh was loaded from assets (prefix will be added)
     * @param materialF Material to set
     * @deprecated
     */
    @Deprecated
    public ModelRenderer(String meshF, Boolean assets, String materialF) {
        super(SERIALIZED_NAME);
        meshFile = meshF;
        castShadow = true;
        if (meshF != null && assets && !meshFile.startsWith("@@ASSET@@")) {
            meshFile = "@@ASSET@@" + meshF;
        }
        materialFile = materialF;
        allowRender = true;
    }

    /**
     * @param meshF File to set as mesh asset
     * @param assets If the mesh was loaded from assets (prefix will be added)
     * @param materialF Material to set
     * @param render Allow render
     * @deprecated
     */
    @Deprecated
    public ModelRenderer(String meshF, Boolean assets, String materialF, boolean render) {
        super(SERIALIZED_NAME);
        meshFile = meshF;
        castShadow = true;
        if (meshF != null && assets && !meshFile.startsWith("@@ASSET@@")) {
            meshFile = "@@ASSET@@" + meshF;
        }
        materialFile = materialF;
        allowRender = render;
    }

    /**
     * @param meshF File to set as mesh asset
     * @param assets If the mesh was loaded from assets (prefix will be added)
     * @param materialF Material to set
     * @param render Allow render
     * @deprecated
     */
    @Deprecated
    public ModelRenderer(String meshF, Boolean assets, String materialF, boolean render, boolean cast) {
        super(SERIALIZED_NAME);
        meshFile = meshF;
        castShadow = cast;
        if (meshF != null && assets && !meshFile.startsWith("@@ASSET@@")) {
            meshFile = "@@ASSET@@" + meshF;
        }
        materialFile = materialF;
        allowRender = render;
    }

    /**
     * @param meshF File to set as mesh asset
     * @param materialF Material to set
     */
    public ModelRenderer(String meshF, String materialF) {
        super(SERIALIZED_NAME);
        meshFile = meshF;
        castShadow = true;
        materialFile = materialF;
        allowRender = true;
    }

    /**
     * @param meshF File to set as mesh asset
     * @param assets If the mesh was loaded from assets (prefix will be added)
     * @param materialF Material to set
     * @deprecated
     */
    @Deprecated
    public ModelRenderer(String meshF, boolean assets, String materialF, boolean cast) {
        // allowRender is not assigned here and keeps its field default of true.
        super(SERIALIZED_NAME);
        meshFile = meshF;
        materialFile = materialF;
        castShadow = cast;
        if (meshF != null && assets && !meshFile.startsWith("@@ASSET@@")) {
            meshFile = "@@ASSET@@" + meshF;
        }
    }

    /**
     * @param meshF File to set as mesh asset
     */
    public ModelRenderer(String meshF) {
        // The String cast selects the (String, String) constructor rather than the deprecated
        // (String, Boolean) one.
        this(meshF, (String) null);
    }


    @Override
    public void preUpdate(GameObject object, boolean isEditor) {
        super.preUpdate(object, isEditor);
        // Cleared before each frame; only parallelUpdate sets it back, so a renderer that skips
        // parallelUpdate keeps it false.
        allowRender = false;
    }

    @Override
    public void disabledPreUpdate(GameObject object, boolean isEditor) {
        super.disabledPreUpdate(object, isEditor);
        // A disabled component also keeps allowRender false.
        allowRender = false;
    }

    @Override
    public void update(GameObject object, boolean isEditor) {
        super.update(object, isEditor);
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean isEditor) {
        super.parallelUpdate(gameObject, isEditor);
        // Pending constructor values are installed once, on the first parallelUpdate; the vertex
        // is linked only if the model is loaded.
        if (constructorPendingModel != null) {
            model = constructorPendingModel; //Manual set without controller.
            if (constructorPendingModel.isLoaded()) {
                model.getVertex().addLink(this);
            }
            constructorPendingModel = null;
        }
        if (constructorPendingMaterial != null){
            material = constructorPendingMaterial;
            constructorPendingMaterial.addLink(this);
            constructorPendingMaterial = null;
        }
        // Runs after the pending model is installed, so updateMesh compares file names against the
        // model actually in use.
        makeScheduledChanges();
        // Drawing needs a loaded model and a material; wireframe mode turns normal drawing off.
        allowRender = hasModel() && material != null;
        if (wireFrame)
            allowRender = false;

        if (allowRender) {
            forcedDisableStaticBatching = false;
            // Walks from this object up through its parents, stopping at the first one with no
            // transform. Static batching is forced off if any of them ignores its parent matrix or
            // holds a VehicleWheel of type Model.
            for (GameObject current = gameObject; current != null && current.transform != null; current = current.parent) {
                if (current.transform.isIgnoreParentMatrix()) {
                    forcedDisableStaticBatching = true;
                    break;
                }

                VehicleWheel vehicleWheel = (VehicleWheel) current.findComponent(Component.Type.VehicleWheel);
                if (vehicleWheel != null && vehicleWheel.type == VehicleWheel.Type.Model) {
                    forcedDisableStaticBatching = true;
                    break;
                }
            }
        }

        matrixFrameID = gameObject.transform.updateMirrorMatrix(renderMatrix, matrixFrameID);
        // With wireFrame on, WireframeRenderer draws the mesh's edges this frame instead.
        if (wireFrame && hasModel()) {
            if (wireframe == null) wireframe = new Wireframe();
            wireframe.setVertex(getVertex());
            wireframe.setRenderMatrix(renderMatrix);
            wireframe.setLineWidth(overideWireFramePixels ? wireFramePixels : 1);
            wireframe.update();
        }
        if (allowLodV3) {
            // Levels are built only for models with at least 250 vertices outside the editor;
            // otherwise any existing levels are dropped each frame.
            if (hasModel() && getVertex().getVerticesCount() >= 250 && !isEditor && gameObject != null && !gameObject.isEditor()) {
                // pendingLodBuild is cleared only when the flag is won, so a change made during a
                // running build waits and is picked up on a later frame.
                if (pendingLodBuild && lodGenerating.compareAndSet(false, true)) {
                    // Old levels are unlinked and removed on this thread before the new build is
                    // queued.
                    clearLods();
                    pendingLodBuild = false;
                    LodGenQueue.add(new BakeQueue() {
                        @Override
                        public void execute() {
                            // The vertex is read when the job runs, not when it is queued, so a
                            // model replaced in between is used, or null if it was removed.
                            Vertex vertex = ModelRenderer.this.getVertex();

                            if (vertex != null) {
                                final List<Lod> newLods = new ArrayList<>();

                                for (int i = 0; i < lodLevelsV2; i++) {
                                    // k runs from 0 for the first level to 1 for the last, spacing
                                    // levels evenly. With the defaults (2 levels, 10 to 50,
                                    // minimum 0.1) the levels start at 10 and 50 with quality 1.0
                                    // and 0.1. With 3 levels they start at 10, 30 and 50 with
                                    // quality 1.0, 0.55 and 0.1. A single level starts at 10
                                    // with quality 1.0.
                                    float k = lodLevelsV2 > 1 ? i / (lodLevelsV2 - 1.0F) : 0;
                                    float startDistance = (lodEndDistance - lodStartDistance) * k + lodStartDistance;
                                    float quality = 1.0F - (1.0F - minimalLodQuality) * k;
                                    // Each level gets a reduced copy from LODVertexManager at the
                                    // computed quality. It is linked to this renderer and
                                    // registered in VertexManager under its own file name.
                                    Vertex lodVertex = LODVertexManager.requestLODOf(vertex, quality, lodAgressiveness);

                                    lodVertex.addLink(ModelRenderer.this);
                                    VertexManager.addVertex(lodVertex.file, lodVertex);
                                    Lod lod = new Lod(lodVertex, startDistance);
                                    lod.quality = quality;
                                    newLods.add(lod);
                                }

                                // The new list is appended on the engine thread through
                                // runOnEngine, so only that thread adds to lods. The flag is
                                // released there after the append, so the next build's clearLods
                                // comes after it.
                                Engine.runOnEngine(new JAVARuntime.Runnable() {
                                    @Override
                                    public void run() {
                                        lods.addAll(newLods);
                                        lodGenerating.set(false);
                                    }
                                });
                            } else {
                                // The model went before the job ran: no levels, and the flag is
                                // free for the next build.
                                lodGenerating.set(false);
                            }
                        }
                    });
                }
            } else {
                clearLods();
            }
        }
    }

    @Override
    public Component clone() {
        // newClone supplies the instance, then only the settings are copied. The model, material,
        // LOD levels and matrices are not copied; the clone loads its own from meshFile and
        // materialFile in its first parallelUpdate.
        ModelRenderer c = newClone();
        c.meshFile = meshFile;
        c.meshFileFromAssets = meshFileFromAssets;
        c.materialFile = materialFile;
        c.castShadow = castShadow;
        c.batchingChannel = batchingChannel;
        c.wireFrame = wireFrame;
        c.dualFaceRenderer = dualFaceRenderer;
        c.tag = tag;
        c.allowLodV3 = allowLodV3;
        c.lodStartDistance = lodStartDistance;
        c.lodEndDistance = lodEndDistance;
        c.lodLevelsV2 = lodLevelsV2;
        c.minimalLodQuality = minimalLodQuality;
        c.lodAgressiveness = lodAgressiveness;
        c.lodEditor = InspectorEditor.clone(lodEditor);
        return c;
    }

    /**
     * The new renderer clone fills: a subclass gives one of its own class.
     */
    protected ModelRenderer newClone() {
        return new ModelRenderer();
    }

    @Override
    public void onDetach() {
        // Releases every link this renderer holds: wireframe, model vertex, each LOD vertex and
        // the material. It then clears the loaded names, so a later reattach reloads both files.
        blueWireframeGizmo.setVertex(null);
        if (wireframe != null) wireframe.removeFromController();

        if (model != null && model.isLoaded()) {
            model.getVertex().removeLink(this);
        }

        clearLods();

        model = null;

        if (material != null) {
            material.removeLink(this);
        }

        material = null;
        loadedMaterialF = null;
        loadedMeshF = null;
        staticBatchingVertex = null;
        super.onDetach();
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Type getType() {
        return Type.ModelRenderer;
    }

    /**
     * Returns this so calls can be chained.
     */
    public ModelRenderer setRenderHasGizmo(boolean renderHasGizmo) {
        this.renderHasGizmo = renderHasGizmo;
        return this;
    }

    public ModelRenderer setCameraAttachment(Camera cameraAttachment) {
        this.cameraAttachment = cameraAttachment;
        return this;
    }

    public boolean isDisableGraphicsFovTesting() {
        return disableGraphicsFovTesting;
    }

    public void setDisableGraphicsFovTesting(boolean disableGraphicsFovTesting) {
        this.disableGraphicsFovTesting = disableGraphicsFovTesting;
    }

    public boolean isDisableStaticBatching() {
        return disableStaticBatching;
    }

    public void setDisableStaticBatching(boolean disableStaticBatching) {
        this.disableStaticBatching = disableStaticBatching;
    }

    public BatchingChannel getBatchingChannel() {
        return batchingChannel;
    }

    public ModelRenderer setBatchingChannel(BatchingChannel batchingChannel) {
        this.batchingChannel = batchingChannel;
        return this;
    }

    public boolean isAllowLod() {
        return allowLodV3;
    }

    public void setAllowLod(boolean allowLod) {
        // Float and int comparisons are exact, so setting an equal value does not queue a rebuild.
        if (allowLodV3 != allowLod) {
            pendingLodBuild = true;
        }

        allowLodV3 = allowLod;
    }

    public float getLodStartDistance() {
        return lodStartDistance;
    }

    public void setLodStartDistance(float lodStartDistance) {
        if (this.lodStartDistance != lodStartDistance) {
            pendingLodBuild = true;
        }

        this.lodStartDistance = lodStartDistance;
    }

    public float getLodEndDistance() {
        return lodEndDistance;
    }

    public void setLodEndDistance(float lodEndDistance) {
        if (this.lodEndDistance != lodEndDistance) {
            pendingLodBuild = true;
        }

        this.lodEndDistance = lodEndDistance;
    }

    public int getLodLevels() {
        return lodLevelsV2;
    }

    public void setLodLevels(int lodLevels) {
        if (lodLevelsV2 != lodLevels) {
            pendingLodBuild = true;
        }

        lodLevelsV2 = lodLevels;
    }

    public float getMinimalLodQuality() {
        return minimalLodQuality;
    }

    public void setMinimalLodQuality(float minimalLodQuality) {
        if (this.minimalLodQuality != minimalLodQuality) {
            pendingLodBuild = true;
        }

        this.minimalLodQuality = minimalLodQuality;
    }

    public float getLodAgressiveness() {
        return lodAgressiveness;
    }

    public void setLodAgressiveness(float lodAgressiveness) {
        if (this.lodAgressiveness != lodAgressiveness) {
            pendingLodBuild = true;
        }

        this.lodAgressiveness = lodAgressiveness;
    }

    private void clearLods() {
        // Each level's vertex drops its link to this renderer before the list is emptied; an empty
        // list is a no-op.
        if (!lods.isEmpty()) {

            for (int i = 0; i < lods.size(); i++) {
                Lod lod = lods.get(i);
                if (lod.getVertex() != null) {
                    lod.getVertex().removeLink(this);
                }
            }

            lods.clear();
        }
    }

    public String getTag() {
        return tag;
    }

    public ModelRenderer setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * The mesh is resolved before the material, and both compare against the last loaded name, so
     * repeated calls with unchanged files do no work.
     */
    public void makeScheduledChanges() {
        updateMesh(null);
        updateMaterial();
    }

    private void updateMesh(final UpdateMeshListener listener) {
        // With no mesh file, the model is removed only if one came from a file. A model set while
        // loadedMeshF is null, as by the Vertex constructor, stays.
        if (meshFile == null || meshFile.isEmpty()) {
            if (loadedMeshF != null) {
                setModelInternal(null);
                loadedMeshF = null;
            }
            return;
        }

        if (loadedMeshF != null && loadedMeshF.equals(meshFile)) return;

        // Recorded before importing, so a ".vertex" file whose import throws OutOfMemoryError is
        // not retried on later frames.
        loadedMeshF = meshFile;

        VertexManager.ImportProgress importProgress = null;

        if(listener != null) {
            importProgress = new VertexManager.ImportProgress() {
                @Override
                public void setProgress(float progress) {
                    listener.setProgress(progress);
                }
            };
        }

        Context ctx = Main.getContext();
        String file = meshFile;
        boolean isAsset = false;

        if (file.startsWith("@@ASSET@@")) {
            isAsset = true;
            // "@@ASSET@@models/car.vertex" becomes "models/car.vertex" with isAsset true.
            file = file.replace("@@ASSET@@", "");
        }


        // For ".obj", a vertex already registered under the full name, prefix included, is reused
        // before any import is attempted.
        if (file.endsWith(".obj")) {
            String oFile = file;
            if (isAsset)
                oFile = "@@ASSET@@" + oFile;

            Vertex fv = VertexManager.findVertex(oFile);
            if (fv != null) {
                setModelInternal(new Model(fv));
            } else {
                Vertex vertex = ObjController.importObj(file, isAsset);
                setModelInternal(new Model(vertex));
            }
        } else if (file.endsWith(".vertex")) {
            Vertex vertex;

            try {
                vertex = VertexManager.importVertex(file, isAsset, ctx, false, importProgress);
                setModelInternal(new Model(vertex));
            } catch (OutOfMemoryError err) {
                err.printStackTrace();
            }
        } else {
            // An unknown extension, such as "car.fbx", goes through setModelInternal(null), which
            // also sets meshFile to null.
            setModelInternal(null);
        }
    }

    private void updateMaterial() {
        // With no material file, the current material is unlinked and dropped; loadedMaterialF is
        // left as it was.
        if (materialFile == null || materialFile.isEmpty()) {
            if (material != null)
                material.removeLink(this);
            material = null;
            return;
        }

        if (loadedMaterialF != null && loadedMaterialF.equals(materialFile)) {
            return;
        }

        // The material of the old file no longer lists this renderer.
        if (material != null)
            material.removeLink(this);
        // tryLoad may return null. loadedMaterialF is still recorded below, so a file that fails
        // to load is not retried each frame.
        material = MaterialManager.tryLoad(materialFile);
        if (material != null) {
            material.addLink(this);
        }

        loadedMaterialF = materialFile;
        reloadInspector();
    }

    public GLCache getGlCache() {
        // Created on first request and kept for the life of the renderer.
        if (glCache == null) {
            glCache = new GLCache();
        }
        return glCache;
    }

    public boolean hasModel() {
        // getModel never returns null because it creates an empty Model, so this returns whether
        // that model is loaded.
        if(getModel().isLoaded())
            return true;
        return false;
    }

    public Vertex getVertex() {
        if(getModel().isLoaded())
            return getModel().getVertex();
        return null;
    }

    /**
     * Returns null, meaning the model itself is drawn, when LOD is off, no levels exist yet, or
     * the camera is inside the scaled bounding sphere. Otherwise levels are scanned from the last
     * to the first, and the first whose start distance is at most the camera's distance to that
     * level's sphere surface is returned. With levels at 10 and 50: surface distance 30 fails
     * level 1, passes level 0 and returns it; distance 5 passes neither and returns null.
     */
    public Lod determineLodForCamera(Camera camera, Vector3 cameraPos) {
        if (!allowLodV3) return null;
        if (lods.isEmpty()) return null;

        //Cached vectors
        Vector3 center = dlc_center;

        Vertex vertex = getVertex();
        AABB boundingBox = vertex.getBoundingBox();

        boundingBox.getCenter(center);
        // The box center is in model space; it is moved to world space before measuring against
        // the camera position.
        gameObject.transform.transformPoint(center, center);
        float dis = center.distance(cameraPos);

        if ((dis - boundingBox.getRadius() * gameObject.transform.getGlobalScaleRadius()) <= 0)
            return null;


        for (int i = lods.size() - 1; i >= 0; i--) {
            Lod lod = lods.get(i);

            AABB lodBoundingBox = lod.getVertex().getBoundingBox();
            lodBoundingBox.getCenter(center);
            gameObject.transform.transformPoint(center, center);
            float dis1 = center.distance(cameraPos);

            dis1 -= lodBoundingBox.getRadius() * gameObject.transform.getGlobalScaleRadius();


            if (lod.startDistance <= dis1) {
                return lod;
            }
        }

        return null;
    }

    /**
     * One generated mesh level: its vertex, the camera distance from which it applies, and its
     * quality factor, which is set after construction.
     */
    public static class Lod {
        float quality;
        Vertex vertex;
        float startDistance;

        public Lod(Vertex vertex, float startDistance) {
            this.vertex = vertex;
            this.startDistance = startDistance;
        }

        public Vertex getVertex() {
            return vertex;
        }
    }

    /**
     * Returns the list itself, not a copy; it is appended to on the engine thread by the LOD
     * build.
     */
    public List<Lod> getLods() {
        return lods;
    }

    //V2 controllers

    private Model model;

    public Model getModel() {
        // Never returns null: an empty, unloaded Model is created on first access.
        if (model == null) {
            model = new Model();
        }
        return model;
    }

    private void setModelInternal(Model setTo) {
        // Giving the same vertex again returns before any link changes, so its link count is not
        // changed.
        if (model != null && setTo != null && model.isLoaded() && setTo.isLoaded() && model.getVertex() == setTo.getVertex())
            return;

        // Used by updateMesh. Unlike setModel it keeps meshFile and copies it into loadedMeshF; an
        // unloaded or null model clears meshFile, model and loadedMeshF.
        if (model != null && model.isLoaded()) {
            model.getVertex().removeLink(this);
        }

        if (setTo != null && setTo.isLoaded()) {
            model = setTo;
            loadedMeshF = meshFile;
            if (setTo.getVertex() != null) {
                setTo.getVertex().addLink(this);
            }

            // A vertex that VertexManager does not yet hold is registered under a random UUID.
            if (!VertexManager.contains(setTo.getVertex())) {
                VertexManager.addVertex(StringUtils.randomUUID(), setTo.getVertex());
            }
        } else {
            meshFile = null;
            model = null;
            loadedMeshF = null;
        }

        pendingLodBuild = true;
    }

    public void setModel(Vertex setTo) {
        setModel(new Model(setTo));
    }

    public void setModel(Model setTo) {
        // The public path. Its meshFile comes from the vertex's own file name and is copied into
        // loadedMeshF, so the next updateMesh sees the names match and does not reimport.
        if (model != null && setTo != null && model.isLoaded() && setTo.isLoaded() && model.getVertex() == setTo.getVertex())
            return;

        if (model != null && model.isLoaded()) {
            model.getVertex().removeLink(this);
        }

        if (setTo != null && setTo.isLoaded()) {
            meshFile = setTo.getVertex().file;
            loadedMeshF = setTo.getVertex().file;
            model = setTo;
            if (setTo.getVertex() != null) {
                setTo.getVertex().addLink(this);
            }

            if (!VertexManager.contains(setTo.getVertex())) {
                VertexManager.addVertex(StringUtils.randomUUID(), setTo.getVertex());

            }
        } else {
            meshFile = null;
            model = null;
            loadedMeshF = null;
        }

        // As in setModelInternal, LODs are rebuilt from the new vertex.
        pendingLodBuild = true;
    }


    public Material material;
    private Model constructorPendingModel;
    private Material constructorPendingMaterial;

    public void setMaterial(Material material) {
        // Passing the current instance does nothing. Passing null unlinks the old material but
        // leaves both file names, so updateMaterial finds them equal and does not load it again.
        if (this.material == material) {
            return;
        }

        if (this.material != null) {
            this.material.removeLink(this);
        }

        this.material = material;

        if (this.material != null) {
            this.material.addLink(this);
            // Copying the file name into both fields makes updateMaterial treat this material as
            // already loaded.
            loadedMaterialF = material.getFile();
            materialFile = material.getFile();
            overrideReload = true;
            // A material not yet held by MaterialManager is added to it.
            if (!material.isOnController) MaterialManager.addMaterial(material);
        }
    }

    private GLCache glCache;

    @Override
    public int countAsync() {
        return 2;
    }

    @Override
    public void loadAsync(final AWLL listener) {
        // Each step calls notifyFinish even when it is skipped, so the finished count always
        // reaches countAsync.
        if (meshFile != null && !meshFile.isEmpty()) {
            listener.setMessage("(" + gameObject.getName() + "),(ModelRenderer),(Loading Model),(" + meshFile + ")");
            updateMesh(new UpdateMeshListener() {
                @Override
                public void setProgress(float value) {
                    listener.setStepProgress(value);
                }
            });
        }

        listener.notifyFinish();

        if (materialFile != null && !materialFile.isEmpty()) {
            listener.setMessage("(" + gameObject.getName() + "),(ModelRenderer),(Loading Material),(" + materialFile + ")");
            listener.setStepProgress(0.0f);
            updateMaterial();
            listener.setStepProgress(1.0f);
        }

        listener.notifyFinish();
    }

    //JAVARuntime Serialization

    @Override
    public void setRuntime(JAVARuntime.Component run) {
        this.run = run;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        // Built once and reused; setRuntime can replace the stored wrapper.
        if (run == null) {
            return run = new JAVARuntime.ModelRenderer(this);
        }

        return run;
    }

    @Override
    public void onDeserialized() {
        // Moves the deprecated flag into the prefix: "car.obj" with the flag set becomes
        // "@@ASSET@@car.obj", and the flag is cleared.
        if (meshFile != null && meshFileFromAssets && !meshFile.startsWith("@@ASSET@@")) {
            meshFile = "@@ASSET@@" + meshFile;
            meshFileFromAssets = false;
        }
    }

    public float[] getRenderMatrix() {
        return renderMatrix;
    }

    public void setRenderMatrix(float[] matrix) {
        // Copies into the existing array and then changes matrixFrameID.
        MatrixUtils.copy(matrix, renderMatrix);
        matrixFrameID = RandomF.intRange(-999999, 999999);
    }
}
