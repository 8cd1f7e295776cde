/*
 * Draws height-mapped terrains through two shader pipelines: a simple one with up to four layer
 * slots per chunk, and a normal-map one with up to two. preRender must run first. It caches shared
 * lighting shader snippets, picks a GL wrapper from engine settings and builds both render passes
 * from asset shader text. render finds which pipelines the visible terrains need and opens each
 * one once, which sets the world lighting conditions and the global uniforms. It then draws every
 * chunk with a plane chosen by distance and closes the pipeline. The shaderAttached flag is shared
 * by both pipelines, so each must be released with endDraw before the next attaches.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.STerrain.Renderer;

import JAVARuntime.OGLES;
import JAVARuntime.OGLES2;
import JAVARuntime.OGLES3;
import JAVARuntime.OGLES31;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.evvolia.needforspeed.Activities.Main.Main;
import com.evvolia.needforspeed.Core.Components.ClassExporter;
import com.evvolia.needforspeed.Core.Core;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Light.Light;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.STerrain.Chunk.LayerChannel;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.STerrain.Chunk.LayerMap;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.STerrain.Chunk.TerrainChunk;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.STerrain.Utils.TerrainPlane;
import com.evvolia.needforspeed.Engines.Engine.Engine;
import com.evvolia.needforspeed.Engines.Engine.Texture.Manager.TextureManager;
import com.evvolia.needforspeed.Engines.Engine.Texture.TextureInstance;
import com.evvolia.needforspeed.Engines.Engine.Vector.Matrix4;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector3;
import com.evvolia.needforspeed.Engines.Engine.World.Settings.LigthSettings;
import com.evvolia.needforspeed.Engines.Engine.World.WorldController;
import com.evvolia.needforspeed.Engines.Graphics.Generic.RenderPass;
import com.evvolia.needforspeed.Engines.Graphics.Generic.ShaderAttributes;
import com.evvolia.needforspeed.Engines.Graphics.GraphicsEngine;
import com.evvolia.needforspeed.Engines.Graphics.OGL.GL;
import com.evvolia.needforspeed.Engines.Graphics.RTCC.RTCCCondition;
import com.evvolia.needforspeed.Engines.Graphics.RTCC.RTCCInt;
import com.evvolia.needforspeed.Engines.Graphics.RTCC.RealtimeConditionalCompiler;
import com.evvolia.needforspeed.Engines.Graphics.RuntimeShading.Shader;
import com.evvolia.needforspeed.Engines.Graphics.Utils.GPUPlatform;
import com.evvolia.needforspeed.Engines.Native.Base.NativeIntBuffer;
import com.evvolia.needforspeed.Engines.Utils.Mathematicals.Mathf;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the GL wrapper, the two passes and scratch vectors per instance, while the light snippets
 * and DEBUG are static and shared by every instance.
 */
public class TerrainRenderer {

    /**
     * Shared base shader wrappers; load splices each pipeline's own vertex and fragment text into
     * them at the [INSERT_CODE] placeholder.
     */
    public static final String BASE_FRAGMENT_SHADER_FILE = "Engine/Graphics/Shaders/Material/Material/Terrain/baseFragment.fshader";
    public static final String BASE_VERTEX_SHADER_FILE = "Engine/Graphics/Shaders/Material/Material/Terrain/baseVertex.vshader";
    public static final String VERTEX_PIPE_A_SHADER_FILE = "Engine/Graphics/Shaders/Material/Material/Terrain/PipeA/vertex.vshader";
    public static final String FRAGMENT_PIPE_A_SHADER_FILE = "Engine/Graphics/Shaders/Material/Material/Terrain/PipeA/fragment.fshader";
    public static final String VERTEX_PIPE_B_SHADER_FILE = "Engine/Graphics/Shaders/Material/Material/Terrain/PipeB/vertex.vshader";
    public static final String FRAGMENT_PIPE_B_SHADER_FILE = "Engine/Graphics/Shaders/Material/Material/Terrain/PipeB/fragment.fshader";
    /**
     * These names fill the condition lists below and are passed to setCondition in bindConditions,
     * so both places must use identical strings.
     */
    private static final String enableGGXCondition = "enableGGX";
    private static final String enableBRDFCondition = "enableBRDF";
    private static final String enableDotSpecularCondition = "enableDotSpecular";
    private static final String enableTonemapCondition = "enableTonemap";
    private static final String enableUncharted2Condition = "enableUncharted2";
    private static final String enableACESCondition = "enableACES";
    private static final String enableFogCondition = "enableFog";
    private static final String fogSQRTCondition = "fogSQRT";
    /**
     * Relative to Engine/Graphics/Shaders/Material/, which loadFile prepends.
     */
    private static final String LIGHT_MODULE = "Light/Module";
    /**
     * Static cache filled on the first preRender and shared by all instances; lostContext does not
     * clear it, so the text is read from assets once while the class stays loaded.
     */
    private static String LIGHT_MODULE_CODE = null;
    private static final String LIGHT_EXT = "Light/LightExt";
    private static String LIGHT_EXT_CODE = null;
    /**
     * When true, load switches on the pass's RTCC position debug and shader error debug flags for
     * passes built afterwards.
     */
    public static boolean DEBUG = false;
    /**
     * One condition per name above; load runs this list through cloneConditions when building each
     * pass, and bindConditions sets the values before every attach.
     */
    private final List<RTCCCondition> typeAConditions = new ArrayList<RTCCCondition>() {{
        add(new RTCCCondition(enableGGXCondition));
        add(new RTCCCondition(enableBRDFCondition));
        add(new RTCCCondition(enableDotSpecularCondition));
        add(new RTCCCondition(enableTonemapCondition));
        add(new RTCCCondition(enableUncharted2Condition));
        add(new RTCCCondition(enableACESCondition));
        add(new RTCCCondition(enableFogCondition));
        add(new RTCCCondition(fogSQRTCondition));
    }};
    private final List<RTCCCondition> typeBConditions = new ArrayList<RTCCCondition>() {{
        add(new RTCCCondition(enableGGXCondition));
        add(new RTCCCondition(enableBRDFCondition));
        add(new RTCCCondition(enableDotSpecularCondition));
        add(new RTCCCondition(enableTonemapCondition));
        add(new RTCCCondition(enableUncharted2Condition));
        add(new RTCCCondition(enableACESCondition));
        add(new RTCCCondition(enableFogCondition));
        add(new RTCCCondition(fogSQRTCondition));
    }};
    /**
     * Nothing in this class adds to either integer list, so passes are built with empty integer
     * lists.
     */
    private final List<RTCCInt> typeAIntegers = new ArrayList<>();
    private final List<RTCCInt> typeBIntegers = new ArrayList<>();
    /**
     * Built by loadShader: A serves Simple terrains, B serves NormalMap terrains.
     */
    private RenderPass renderPassA, renderPassB;
    /**
     * Shader bound by the last attach; drawTriangles tests each per-light uniform for presence
     * against it.
     */
    private Shader activeShader;
    /**
     * Guards loadShader; lostContext clears it so the passes are rebuilt on the next preRender.
     */
    private boolean shadersLoaded = false;
    /**
     * Wrapper used by every draw method; it is only set in preRender, so render requires preRender
     * to have run first.
     */
    private OGLES2 ogles;
    /**
     * Chosen once from the configured GL version and kept across context loss.
     */
    private OGLES oglesRunt = null;
    /**
     * Scratch objects overwritten for each terrain, chunk or layer; they carry no state between
     * calls.
     */
    private final Matrix4 matrix4 = new Matrix4();
    private final Vector3 chunkCenter = new Vector3();
    private final Vector3 chunkDir = new Vector3();
    private final Vector3 sizes = new Vector3();
    private final Vector3 specular = new Vector3();
    /**
     * True between a successful attach and endDraw; one flag serves both pipelines.
     */
    private boolean shaderAttached = false;

    /**
     * The light snippets are loaded before the shaders because load splices them in with
     * String.replace, which throws on a null replacement.
     */
    public void preRender() {
        if (LIGHT_MODULE_CODE == null)
            LIGHT_MODULE_CODE = loadFile(LIGHT_MODULE);
        if (LIGHT_EXT_CODE == null)
            LIGHT_EXT_CODE = loadFile(LIGHT_EXT);
        if (oglesRunt == null) {
            // A version not listed here throws IllegalArgumentException, and nothing is cached, so
            // every later preRender throws again.
            switch (Core.settingsController.engine.oglVersion) {
                case GL2:
                    oglesRunt = new OGLES2(null);
                    break;
                case GL3:
                    oglesRunt = new OGLES3(null);
                    break;
                case GL31:
                    oglesRunt = new OGLES31(null);
                    break;
                default:
                    throw new IllegalArgumentException("The OGL Version: " + Core.settingsController.engine.oglVersion + " was not registered here!");
            }
        }
        // Every wrapper (OGLES3 and OGLES31 extend OGLES2) loads the shaders and assigns the ogles
        // field used by every draw method.
        if (oglesRunt instanceof OGLES2)
            preRender((OGLES2) oglesRunt);
    }

    /**
     * Stores the wrapper and builds the passes; loadShader returns at once when they already
     * exist, so repeated preRender calls only cost the null checks.
     */
    private void preRender(OGLES2 ogles) {
        this.ogles = ogles;
        loadShader();
    }

    /**
     * Nothing is drawn when the camera skips terrains, when no world is loaded, or when a pipeline
     * fails to attach. Terrains whose shader is neither Simple nor NormalMap are never drawn.
     */
    public void render(List<STerrain> terrains, Camera camera, float[] frustum, float[] view, List<Light> cameraLights) {
        if (!camera.renderTerrains())
            return;
        // This first pass only records which pipelines are needed, so a pipeline is never attached
        // in a frame where no visible terrain uses it.
        boolean hasPipeA = false, hasPipeB = false;
        for (int i = 0; i < terrains.size(); i++) {
            STerrain terrain = terrains.get(i);
            if (validateRenderOf(terrain, camera)) {
                if (terrain.shader == STerrain.Shader.Simple)
                    hasPipeA = true;
                else if (terrain.shader == STerrain.Shader.NormalMap)
                    hasPipeB = true;
            }
        }
        // bindConditions and bindAttributes read loadedWorld without a null check, so this guard
        // also protects them.
        if (WorldController.loadedWorld != null) {
            LigthSettings ligthSettings = WorldController.loadedWorld.getLigthSettings();
            if (hasPipeA) {
                if (beginDrawPipeA(frustum, camera)) {
                    // The finally block ends the pass and releases the shader even if a draw
                    // throws, which leaves shaderAttached false before pipeline B starts.
                    try {
                        ShaderAttributes shaderAttributes = renderPassA.getShaderAttributes();
                        renderPassA.getShaderCache();
                        for (int i = 0; i < terrains.size(); i++) {
                            STerrain terrain = terrains.get(i);
                            if (terrain.shader == STerrain.Shader.Simple) {
                                // The filter runs again here because the first loop kept only
                                // flags, not the filtered terrains.
                                if (!validateRenderOf(terrain, camera))
                                    continue;
                                float[] model = terrain.getRenderMatrix();
                                drawImmediate(terrain, view, model, camera, camera.getRenderCameraPosition(), shaderAttributes, cameraLights, ligthSettings);
                            }
                        }
                    } finally {
                        renderPassA.endRender();
                        endDraw();
                    }
                }
            }
            // Runs after pipeline A's endDraw. attachShaderB binds pass B only when shaderAttached
            // is false, so without that release these terrains would be drawn with pass A's
            // shader.
            if (hasPipeB) {
                if (beginDrawPipeB(frustum, camera)) {
                    try {
                        ShaderAttributes shaderAttributes = renderPassB.getShaderAttributes();
                        renderPassB.getShaderCache();
                        for (int i = 0; i < terrains.size(); i++) {
                            STerrain terrain = terrains.get(i);
                            if (terrain.shader == STerrain.Shader.NormalMap) {
                                if (!validateRenderOf(terrain, camera))
                                    continue;
                                float[] model = terrain.getRenderMatrix();
                                drawImmediate(terrain, view, model, camera, camera.getRenderCameraPosition(), shaderAttributes, cameraLights, ligthSettings);
                            }
                        }
                    } finally {
                        renderPassB.endRender();
                        endDraw();
                    }
                }
            }
        }
    }

    /**
     * Per-terrain uniforms are set once here. Each chunk then binds its own chunk matrix, plane,
     * height map and layer textures, and is drawn once per light batch.
     */
    private void drawImmediate(STerrain terrain, float[] view, float[] model, Camera camera, Vector3 cameraGP, ShaderAttributes shaderAttributes, List<Light> cameraLights, LigthSettings ligthSettings) {
        ogles.uniformMatrix4("u_VMatrix", view);
        ogles.uniformMatrix4("u_MMatrix", model);
        ogles.uniformFloat("u_near", camera.getNearPlane());
        ogles.uniformFloat("u_far", camera.getFarPlane());
        ogles.uniformFloat("maxHeight", terrain.getMaxHeight());
        ogles.uniformColor("u_ambientColor", ligthSettings.ambientColor.toJAVARuntime());
        // Loads the terrain model matrix so chunk centers can be moved from terrain-local space
        // into world space below.
        matrix4.setCollumMajorQuick(model);
        // Texture unit count left over from pipeline setup; each chunk's textures are bound
        // starting from this unit.
        int startTexturesCount = ogles.getShaderTextureQuantity();
        for (int i = terrain.chunksCount() - 1; i >= 0; i--) {
            TerrainChunk chunk = terrain.chunkAt(i);
            // Rewinds the unit counter so every chunk reuses the same texture units instead of
            // each chunk claiming new ones.
            ogles.setShaderTextureQuantity(startTexturesCount);
            ogles.uniformMatrix4("u_ChunkMatrix", chunk.getRenderMatrix());
            // Local center of a square chunk, with the chunk's Y position used as Z. Example:
            // position (64, 128) and width 32 give (80, 0, 144) before the model transform.
            this.chunkCenter.set(chunk.getPositionX() + chunk.getChunkWidth() / 2f, 0, chunk.getPositionY() + chunk.getChunkWidth() / 2f);
            matrix4.multQuick(chunkCenter, chunkCenter);
            // Passing the camera's own Y makes this a horizontal distance. Example: camera at (0,
            // 5, 0) and center (30, 0, 40) give 50.
            float distance = cameraGP.distance(chunkCenter.getX(), cameraGP.getY(), chunkCenter.getZ());
            // Horizontal unit direction from the camera to the chunk; its dot with the view
            // direction is positive only when the chunk lies less than 90 degrees off the view.
            chunkDir.set(chunkCenter.getX(), 0, chunkCenter.getZ());
            chunkDir.subLocal(cameraGP.getX(), 0, cameraGP.getZ());
            chunkDir.normalizeLocal();
            float dot = camera.getRenderCameraDirection().dot(chunkDir);
            // Skip chunks that are behind the camera, far away and outside the view
            if (dot <= 0 && distance > chunk.getChunkWidth() && !camera.isSphereVisible(chunkCenter, chunk.getChunkWidth()))
                continue;
            // The plane chosen by distance supplies both the vertex attributes bound next and the
            // index buffer drawn in drawTriangles.
            TerrainPlane plane = determinePlaneToRender(terrain, distance);
            bindPlane(plane);
            // Chunks without a height map get the black texture, so the heightMap sampler always
            // has a texture bound.
            if (chunk.getHeightMapTexture() != null)
                ogles.uniformTextureSafe("heightMap", chunk.getHeightMapTexture().toJAVARuntime());
            else
                ogles.uniformTexture("heightMap", TextureManager.blackTexture.toJAVARuntime());
            // Clears the rendered flag on every channel of this chunk. bindChannel sets it again,
            // and the layer loops skip a map once all of its present channels are marked.
            for (int m = 0; m < chunk.mapCount(); m++) {
                LayerMap map = chunk.mapAt(m);
                LayerChannel channelR = map.getR();
                LayerChannel channelG = map.getG();
                LayerChannel channelB = map.getB();
                if (channelR != null)
                    channelR.setRendered(false);
                if (channelG != null)
                    channelG.setRendered(false);
                if (channelB != null)
                    channelB.setRendered(false);
            }
            // A terrain's shader picks the layer binding that matches the pipeline now attached.
            if (terrain.shader == STerrain.Shader.Simple)
                renderShaderSimple(terrain, plane, chunk, shaderAttributes, camera, cameraLights);
            else if (terrain.shader == STerrain.Shader.NormalMap)
                renderShaderNormalMap(terrain, plane, chunk, shaderAttributes, camera, cameraLights);
        }
    }

    /**
     * Fills layer slots 1 to 4 from the chunk's maps in order. A map is skipped when it has no
     * influence, when its texture is not renderable, or when none of its non-null channels is
     * still unrendered. A map whose three channels are all null is therefore always skipped.
     */
    private void renderShaderSimple(STerrain terrain, TerrainPlane plane, TerrainChunk chunk, ShaderAttributes shaderAttributes, Camera camera, List<Light> cameraLights) {
        // Next free slot number, used in uniform names such as layer1Map, albedo1R and
        // layer1Sizes.
        int layers = 1;
        for (int i = 0; i < chunk.mapCount(); i++) {
            LayerMap map = chunk.mapAt(i);
            if (map.hasAnyInfluence()) {
                TextureInstance mapTexture = map.getTexture();
                if (!TextureInstance.isRenderable(mapTexture))
                    continue;
                LayerChannel channelR = map.getR();
                LayerChannel channelG = map.getG();
                LayerChannel channelB = map.getB();
                // Becomes true when at least one non-null channel has not yet been bound in this
                // chunk.
                boolean renderMap = false;
                if (channelR != null) {
                    if (!channelR.isRendered())
                        renderMap = true;
                }
                if (channelG != null) {
                    if (!channelG.isRendered())
                        renderMap = true;
                }
                if (channelB != null) {
                    if (!channelB.isRendered())
                        renderMap = true;
                }
                if (!renderMap)
                    continue;
                // The map texture and the channel uniforms all share the current slot number.
                ogles.uniformTextureSafe("layer" + (layers) + "Map", mapTexture.toJAVARuntime());
                bindChannel(channelR, (layers) + "R");
                bindChannel(channelG, (layers) + "G");
                bindChannel(channelB, (layers) + "B");
                // Zeroed first so a missing channel reports size 0. Example: R size 2, G null and
                // B size 8 give (2, 0, 8).
                sizes.set(0);
                if (channelR != null)
                    sizes.setX(channelR.getSize());
                if (channelG != null)
                    sizes.setY(channelG.getSize());
                if (channelB != null)
                    sizes.setZ(channelB.getSize());
                ogles.uniformVector("layer" + (layers) + "Sizes", sizes.toJAVARuntime());
                // Same rule as the sizes: a missing channel leaves 0 in its component.
                specular.set(0);
                if (channelR != null)
                    specular.setX(channelR.getSpecular());
                if (channelG != null)
                    specular.setY(channelG.getSpecular());
                if (channelB != null)
                    specular.setZ(channelB.getSpecular());
                ogles.uniformVector("layer" + (layers) + "Specular", specular.toJAVARuntime());
                layers++;
                // After the fourth map is bound layers is 5 and the loop stops, so at most four
                // maps are used per chunk.
                if (layers > 4)
                    break;
            }
        }
        // layers is one past the last filled slot. Example: two maps bound leaves layers at 3,
        // giving map2Present 1 and map3Present 0.
        ogles.uniformFloat("map2Present", layers > 2 ? 1 : 0);
        ogles.uniformFloat("map3Present", layers > 3 ? 1 : 0);
        ogles.uniformFloat("map4Present", layers > 4 ? 1 : 0);
        drawTriangles(terrain, plane, shaderAttributes, camera, cameraLights);
    }

    /**
     * Same map selection as renderShaderSimple, but channels also bind normal maps and only slots
     * 1 and 2 exist.
     */
    private void renderShaderNormalMap(STerrain terrain, TerrainPlane plane, TerrainChunk chunk, ShaderAttributes shaderAttributes, Camera camera, List<Light> cameraLights) {
        int layers = 1;
        for (int i = 0; i < chunk.mapCount(); i++) {
            LayerMap map = chunk.mapAt(i);
            if (map.hasAnyInfluence()) {
                TextureInstance mapTexture = map.getTexture();
                if (!TextureInstance.isRenderable(mapTexture))
                    continue;
                LayerChannel channelR = map.getR();
                LayerChannel channelG = map.getG();
                LayerChannel channelB = map.getB();
                boolean renderMap = false;
                if (channelR != null) {
                    if (!channelR.isRendered())
                        renderMap = true;
                }
                if (channelG != null) {
                    if (!channelG.isRendered())
                        renderMap = true;
                }
                if (channelB != null) {
                    if (!channelB.isRendered())
                        renderMap = true;
                }
                if (!renderMap)
                    continue;
                ogles.uniformTextureSafe("layer" + (layers) + "Map", mapTexture.toJAVARuntime());
                bindChannelNormalMap(channelR, (layers) + "R");
                bindChannelNormalMap(channelG, (layers) + "G");
                bindChannelNormalMap(channelB, (layers) + "B");
                sizes.set(0);
                if (channelR != null)
                    sizes.setX(channelR.getSize());
                if (channelG != null)
                    sizes.setY(channelG.getSize());
                if (channelB != null)
                    sizes.setZ(channelB.getSize());
                ogles.uniformVector("layer" + (layers) + "Sizes", sizes.toJAVARuntime());
                specular.set(0);
                if (channelR != null)
                    specular.setX(channelR.getSpecular());
                if (channelG != null)
                    specular.setY(channelG.getSpecular());
                if (channelB != null)
                    specular.setZ(channelB.getSpecular());
                ogles.uniformVector("layer" + (layers) + "Specular", specular.toJAVARuntime());
                layers++;
                // The first bind makes layers 2 and the loop goes on; the second makes it 3 and
                // the loop stops, so at most two maps are used.
                if (layers > 2)
                    break;
            }
        }
        // Only map2Present exists here: one map bound gives 0, two give 1.
        ogles.uniformFloat("map2Present", layers > 2 ? 1 : 0);
        drawTriangles(terrain, plane, shaderAttributes, camera, cameraLights);
    }

    /**
     * Binds albedo plus slot plus channel, as in albedo2G. A null channel or one without influence
     * gets the empty texture, an influencing channel gets its layer's albedo, or white when that
     * albedo is not renderable. Only non-null channels are marked rendered.
     */
    private void bindChannel(LayerChannel channel, String attribute) {
        String albedoAttribute = "albedo" + attribute;
        if (channel != null) {
            channel.setRendered(true);
            if (channel.hasInfluence()) {
                TextureInstance albedo = channel.getLayer().getAlbedo();
                if (TextureInstance.isRenderable(albedo))
                    ogles.uniformTextureSafe(albedoAttribute, albedo.toJAVARuntime());
                else
                    ogles.uniformTexture(albedoAttribute, TextureManager.whiteTexture.toJAVARuntime());
            } else
                ogles.uniformTexture(albedoAttribute, TextureManager.emptyTexture.toJAVARuntime());
        } else
            ogles.uniformTexture(albedoAttribute, TextureManager.emptyTexture.toJAVARuntime());
    }

    /**
     * Works like bindChannel and also binds nm plus slot plus channel: the layer's normal map when
     * it is renderable, otherwise the empty texture.
     */
    private void bindChannelNormalMap(LayerChannel channel, String attribute) {
        String albedoAttribute = "albedo" + attribute;
        String nmAttribute = "nm" + attribute;
        if (channel != null) {
            channel.setRendered(true);
            if (channel.hasInfluence()) {
                TextureInstance albedo = channel.getLayer().getAlbedo();
                if (TextureInstance.isRenderable(albedo))
                    ogles.uniformTextureSafe(albedoAttribute, albedo.toJAVARuntime());
                else
                    ogles.uniformTexture(albedoAttribute, TextureManager.whiteTexture.toJAVARuntime());
                TextureInstance nm = channel.getLayer().getNormal();
                if (TextureInstance.isRenderable(nm))
                    ogles.uniformTexture(nmAttribute, nm.toJAVARuntime());
                else
                    ogles.uniformTexture(nmAttribute, TextureManager.emptyTexture.toJAVARuntime());
            } else {
                ogles.uniformTexture(albedoAttribute, TextureManager.emptyTexture.toJAVARuntime());
                ogles.uniformTexture(nmAttribute, TextureManager.emptyTexture.toJAVARuntime());
            }
        } else {
            ogles.uniformTexture(albedoAttribute, TextureManager.emptyTexture.toJAVARuntime());
            ogles.uniformTexture(nmAttribute, TextureManager.emptyTexture.toJAVARuntime());
        }
    }

    /**
     * Forward lighting is done in batches. Each light passing the camera filters is written to
     * uniform array index batchCount. One draw is issued: when the batch reaches
     * getMaxNoShadowsLightsForward (later lights are left out), else with the partial batch. In
     * wireframe mode lines are drawn and no light uniforms are set.
     */
    private void drawTriangles(STerrain terrain, TerrainPlane plane, ShaderAttributes shaderAttributes, Camera camera, List<Light> cameraLights) {
        // The plane's triangle count is added once here, and each draw below also adds the index
        // count divided by three.
        GraphicsEngine.Statistic.totalTriangles += plane.getTrianglesCount();
        ogles.uniformFloat("u_verticeOffset", plane.getHeightmapVerticeOffset());
        if (!terrain.wireframeMode) {
            NativeIntBuffer indicesBuffer = plane.getTriangles();
            Shader shader = activeShader;
            int totalLights = 0;
            int batchCount = 0;
            int drawCount = 0;
            int bindedTexturesOnPass = 0;
            // First texture unit after the chunk's layer textures; shadow maps are bound from here
            // upward.
            int texturesAllocated = ogles.getShaderTextureQuantity();
            for (int lightIndex = 0; lightIndex < cameraLights.size(); lightIndex++) {
                Light light = cameraLights.get(lightIndex);
                // Lights rejected by the camera filter or not visible take no batch slot.
                if (!camera.filterLight(light))
                    continue;
                if (!camera.isLightVisible(light))
                    continue;
                switch (light.type) {
                    case Sun:
                        // A sun has no position, so the negated light direction goes in the
                        // position slot, and all four of its settings are zero.
                        if (shaderAttributes.lightPos.present(shader, batchCount))
                            GL.glUniform3f(shaderAttributes.lightPos.get(batchCount), -light.getLightDirection().getX(), -light.getLightDirection().getY(), -light.getLightDirection().getZ());
                        if (shaderAttributes.lightSettings.present(shader, batchCount))
                            GL.glUniform4f(shaderAttributes.lightSettings.get(batchCount), 0, 0, 0, 0);
                        // Shadow uniforms exist only for batch slots 0 and 1; lights in later
                        // slots get no shadow uniforms.
                        if (batchCount < 2) {
                            if (light.allowShadow) {
                                if (shaderAttributes.lightSpaceMatrix.present(shader, batchCount))
                                    GL.glUniformMatrix4fv(shaderAttributes.lightSpaceMatrix.get(batchCount), 1, false, light.lightSpaceMatrix, 0);
                                // Shadow config holds min bias, max bias, blur divided by 100, and
                                // 1; a blur of 50 gives 0.5.
                                if (shaderAttributes.lightShadowConfig.present(shader, batchCount))
                                    GL.glUniform4f(shaderAttributes.lightShadowConfig.get(batchCount), light.getMinBias(), light.getMaxBias(), light.getShadowBlur() / 100f, 1f);
                                if (shaderAttributes.lightShadowStrength.present(shader, batchCount))
                                    GL.glUniform1f(shaderAttributes.lightShadowStrength.get(batchCount), light.getShadowStrength());
                                if (shaderAttributes.shadowMap.present(shader, batchCount)) {
                                    // A missing or unrenderable depth texture is replaced by the
                                    // empty texture, so the sampler still points at a bound unit;
                                    // either way the unit counter advances.
                                    if (light.shadowMaping != null && TextureInstance.isRenderable(light.shadowMaping.getDepth())) {
                                        texturesAllocated = bindTexture(texturesAllocated, light.shadowMaping.getDepth(), shaderAttributes.shadowMap.get(batchCount));
                                        bindedTexturesOnPass++;
                                    } else {
                                        texturesAllocated = bindTexture(texturesAllocated, TextureManager.emptyTexture, shaderAttributes.shadowMap.get(batchCount));
                                        bindedTexturesOnPass++;
                                    }
                                }
                            } else {
                                // A light without shadows only has its shadow config zeroed.
                                if (shaderAttributes.lightShadowConfig.present(shader, batchCount))
                                    GL.glUniform4f(shaderAttributes.lightShadowConfig.get(batchCount), 0, 0, 0, 0);
                            }
                        }
                        break;
                    case Spot:
                        if (shaderAttributes.lightPos.present(shader, batchCount))
                            GL.glUniform3f(shaderAttributes.lightPos.get(batchCount), light.getGlobalPosition().getX(), light.getGlobalPosition().getY(), light.getGlobalPosition().getZ());
                        if (shaderAttributes.lightDirection.present(shader, batchCount))
                            GL.glUniform3f(shaderAttributes.lightDirection.get(batchCount), light.getLightDirection().getX(), light.getLightDirection().getY(), light.getLightDirection().getZ());
                        // Spot settings carry the range, the min and max angles as dot values, and
                        // 0.25 in the last component, where a sun has 0 and a point light 0.5.
                        if (shaderAttributes.lightSettings.present(shader, batchCount))
                            GL.glUniform4f(shaderAttributes.lightSettings.get(batchCount), light.getDistance(), light.getMinAngleInDotScalar(), light.getMaxAngleInDotScalar(), 0.25f);
                        if (batchCount < 2) {
                            if (light.allowShadow) {
                                if (shaderAttributes.lightSpaceMatrix.present(shader, batchCount))
                                    GL.glUniformMatrix4fv(shaderAttributes.lightSpaceMatrix.get(batchCount), 1, false, light.lightSpaceMatrix, 0);
                                if (shaderAttributes.lightShadowConfig.present(shader, batchCount))
                                    GL.glUniform4f(shaderAttributes.lightShadowConfig.get(batchCount), light.getMinBias(), light.getMaxBias(), light.getShadowBlur() / 100f, 1f);
                                if (shaderAttributes.lightShadowStrength.present(shader, batchCount))
                                    GL.glUniform1f(shaderAttributes.lightShadowStrength.get(batchCount), light.getShadowStrength());
                                if (shaderAttributes.shadowMap.present(shader, batchCount)) {
                                    if (light.shadowMaping != null && TextureInstance.isRenderable(light.shadowMaping.getDepth())) {
                                        texturesAllocated = bindTexture(texturesAllocated, light.shadowMaping.getDepth(), shaderAttributes.shadowMap.get(batchCount));
                                        bindedTexturesOnPass++;
                                    } else {
                                        texturesAllocated = bindTexture(texturesAllocated, TextureManager.emptyTexture, shaderAttributes.shadowMap.get(batchCount));
                                        bindedTexturesOnPass++;
                                    }
                                }
                            } else {
                                if (shaderAttributes.lightShadowConfig.present(shader, batchCount))
                                    GL.glUniform4f(shaderAttributes.lightShadowConfig.get(batchCount), 0, 0, 0, 0);
                            }
                        }
                        break;
                    case Point:
                        if (shaderAttributes.lightPos.present(shader, batchCount))
                            GL.glUniform3f(shaderAttributes.lightPos.get(batchCount), light.getGlobalPosition().getX(), light.getGlobalPosition().getY(), light.getGlobalPosition().getZ());
                        // The radius is half the diameter, so a diameter of 10 gives 5. Point
                        // lights never get shadow uniforms.
                        if (shaderAttributes.lightSettings.present(shader, batchCount))
                            GL.glUniform4f(shaderAttributes.lightSettings.get(batchCount), light.getDiameter() / 2f, 0, 0, 0.5f);
                        break;
                }
                // Intensity is folded into alpha: color alpha 1 with intensity 2.5 uploads 2.5.
                // This runs for every light type.
                if (shaderAttributes.lightColor.present(shader, batchCount)) {
                    float intensity = light.intensity;
                    GL.glUniform4f(shaderAttributes.lightColor.get(batchCount), light.color.getFRed(), light.color.getFGreen(),
                            light.color.getFBlue(), light.color.getFAlpha() * intensity);
                }
                totalLights++;
                batchCount++;
                // Example: with a limit of 4 and six visible lights, the first four are drawn and
                // the fifth and sixth never reach the shader.
                if (batchCount >= GPUPlatform.getMaxNoShadowsLightsForward()) {
                    if (shaderAttributes.u_lightsCount >= 0)
                        GL.glUniform1f(shaderAttributes.u_lightsCount, batchCount);
                    batchCount = 0;
                    drawCount++;
                    GraphicsEngine.Statistic.totalTriangles += (indicesBuffer.capacity() / 3);
                    indicesBuffer.drawElements(GL.GL_TRIANGLES);
                    Engine.tempDrawCalls++;
                    break;
                }
            }
            // Reached with a nonzero count only when the loop ran out of lights before filling a
            // batch, since a full batch resets batchCount to 0.
            if (batchCount > 0) {
                if (shaderAttributes.u_lightsCount >= 0)
                    GL.glUniform1f(shaderAttributes.u_lightsCount, batchCount);
                totalLights++;
                GraphicsEngine.Statistic.totalTriangles += (indicesBuffer.capacity() / 3);
                indicesBuffer.drawElements(GL.GL_TRIANGLES);
                Engine.tempDrawCalls++;
            }
            // No light passed the filters: draw once with a lights count of 0 so the chunk still
            // appears.
            if (totalLights == 0) {
                if (shaderAttributes.u_lightsCount >= 0)
                    GL.glUniform1f(shaderAttributes.u_lightsCount, 0);
                GraphicsEngine.Statistic.totalTriangles += (indicesBuffer.capacity() / 3);
                indicesBuffer.drawElements(GL.GL_TRIANGLES);
                Engine.tempDrawCalls++;
            }
        } else
            ogles.drawLines(plane.getTriangles().toJAVARuntime());
    }

    /** Binds the texture to the given texture unit and returns the next free unit. */
    public static int bindTexture(int SHANDER_TEXTURE_QUANTITY, TextureInstance texture, int attributeLocation) {
        // A null texture throws a RuntimeException instead of leaving the sampler unbound.
        if (texture == null)
            throw new RuntimeException("the texture can't be null");
        // Example: called with 3, the sampler uniform is set to 3, unit GL_TEXTURE0 + 3 is made
        // active, the texture is bound there and 4 is returned for the next bind.
        GL.glUniform1i(attributeLocation, SHANDER_TEXTURE_QUANTITY);
        GL.glActiveTexture(GL.GL_TEXTURE0 + SHANDER_TEXTURE_QUANTITY);
        texture.bind();
        return ++SHANDER_TEXTURE_QUANTITY;
    }

    /**
     * Picks a plane by distance: plane 0 below the minimum distance, the last plane above the
     * maximum, otherwise one of the inner planes. The two-plane and many-plane branches run the
     * same tests.
     */
    private TerrainPlane determinePlaneToRender(STerrain terrain, float distance) {
        if (terrain.planeCount() == 1)
            return terrain.planeAt(0);
        else if (terrain.planeCount() == 2) {
            if (distance < terrain.getMinDistance())
                return terrain.planeAt(0);
            else if (distance > terrain.getMaxDistance())
                return terrain.planeAt(terrain.planeCount() - 1);
        } else {
            if (distance < terrain.getMinDistance())
                return terrain.planeAt(0);
            else if (distance > terrain.getMaxDistance())
                return terrain.planeAt(terrain.planeCount() - 1);
        }
        // The offset from the minimum distance is divided by the maximum distance and passed to
        // Mathf.clamp with bounds 0 and 1. Example: min 10, max 110 and distance 60 give 50/110,
        // about 0.45.
        float clamp = Mathf.clamp(0, (distance - terrain.getMinDistance()) / terrain.getMaxDistance(), 1f);
        float allowedPlanes = (terrain.planeCount() - 3f);
        // Continuing with five planes: allowedPlanes is 2, 2 times 0.45 is about 0.91, which
        // rounds to 1, and adding 1 gives plane 2. With three or more planes the level runs from 1
        // to planeCount - 2.
        int level = (int) Mathf.round(allowedPlanes * clamp) + 1; // the zero element is ignored.
        // If planeAt throws IndexOutOfBoundsException, the trace is printed and plane 0 is used
        // instead.
        try {
            return terrain.planeAt(level);
        } catch ( IndexOutOfBoundsException e ) {
            e.printStackTrace();
            return terrain.planeAt(0);
        }
    }

    /**
     * Points the vertex attributes at the plane's positions and per-vertex height factors, and
     * adds its vertices to the statistics.
     */
    private void bindPlane(TerrainPlane plane) {
        GraphicsEngine.Statistic.totalVertices += plane.getVerticesCount();
        ogles.attributeVector3("a_vertice", plane.getVertices().toJAVARuntime());
        ogles.attributeFloat("a_verticeFactor", plane.getHeightFactor().toJAVARuntime());
    }

    /**
     * Visibility is decided only by the camera's terrain filter; both loops in render call it.
     */
    private boolean validateRenderOf(STerrain terrain, Camera camera) {
        return camera.filterTerrain(terrain);
    }

    /**
     * Attribute errors are switched off before attaching, and the projection is uploaded once per
     * pipeline rather than once per terrain.
     */
    private boolean beginDrawPipeA(float[] frustum, Camera camera) {
        ogles.setIgnoreAttributeException(true);
        boolean wasAttached = attachShaderA(ogles, camera);
        if (wasAttached) {
            ogles.uniformMatrix4("u_PMatrix", frustum);
            return true;
        }
        return false;
    }

    /**
     * Same steps as beginDrawPipeA, using pass B.
     */
    private boolean beginDrawPipeB(float[] frustum, Camera camera) {
        ogles.setIgnoreAttributeException(true);
        boolean wasAttached = attachShaderB(ogles, camera);
        if (wasAttached) {
            ogles.uniformMatrix4("u_PMatrix", frustum);
            return true;
        }
        return false;
    }

    /**
     * Releases only when something is attached, and clears the flag so the next attach does the
     * full setup again.
     */
    public void endDraw() {
        if (shaderAttached) {
            shaderAttached = false;
            ogles.releaseShader();
        }
    }

    /**
     * When nothing is attached, sets the pass conditions, prepares the pass, binds its shader,
     * uploads the global uniforms and hands the program to the wrapper. Returns false only when
     * prepareRender fails or the wrapper is null. If a shader is already attached, it returns true
     * without binding pass A.
     */
    private boolean attachShaderA(OGLES2 ogles, Camera camera) {
        if (!shaderAttached) {
            RenderPass renderPass = renderPassA;
            bindConditions(renderPass);
            if (!renderPass.prepareRender())
                return false;
            activeShader = renderPass.bindShader();
            // bindAttributes checks each uniform against the shader just returned by bindShader,
            // so it must come after that call.
            bindAttributes(renderPass, activeShader, camera);
            shaderAttached = true;
            ogles.withShader(activeShader.toJAVARuntime());
            shaderAttached = true;
        }
        return ogles != null;
    }

    /**
     * Same as attachShaderA, using pass B.
     */
    private boolean attachShaderB(OGLES2 ogles, Camera camera) {
        if (!shaderAttached) {
            RenderPass renderPass = renderPassB;
            bindConditions(renderPass);
            if (!renderPass.prepareRender())
                return false;
            activeShader = renderPass.bindShader();
            bindAttributes(renderPass, activeShader, camera);
            shaderAttached = true;
            ogles.withShader(activeShader.toJAVARuntime());
            shaderAttached = true;
        }
        return ogles != null;
    }

    /**
     * Maps the world lighting settings onto the eight pass conditions. Example: specular mode
     * BRDF_GGX turns on both enableGGX and enableBRDF, while Simple turns on only
     * enableDotSpecular.
     */
    private void bindConditions(RenderPass renderPass) {
        ShaderAttributes shaderAttributes = renderPass.getShaderAttributes();
        LigthSettings ligthSettings = WorldController.loadedWorld.getLigthSettings();
        // Bind conditions
        renderPass.setCondition(enableGGXCondition, ligthSettings.specularModeV3 == LigthSettings.SpecularShader.GGX || ligthSettings.specularModeV3 == LigthSettings.SpecularShader.BRDF_GGX);
        renderPass.setCondition(enableBRDFCondition, ligthSettings.specularModeV3 == LigthSettings.SpecularShader.BRDF || ligthSettings.specularModeV3 == LigthSettings.SpecularShader.BRDF_GGX);
        renderPass.setCondition(enableDotSpecularCondition, ligthSettings.specularModeV3 == LigthSettings.SpecularShader.Simple);
        // Every tonemap mode except Disabled turns this on; Uncharted2 and ACES also turn on their
        // own condition below.
        renderPass.setCondition(enableTonemapCondition, ligthSettings.tonemapV2 != LigthSettings.Tonemap.Disabled);
        renderPass.setCondition(enableUncharted2Condition, ligthSettings.tonemapV2 == LigthSettings.Tonemap.Uncharted2);
        renderPass.setCondition(enableACESCondition, ligthSettings.tonemapV2 == LigthSettings.Tonemap.ACES);
        // Fog needs both the enable switch and a fog color alpha above zero, while fogSQRT follows
        // the fog type alone.
        boolean hasFog = ligthSettings.enableFog && ligthSettings.fogColor.getFAlpha() > 0;
        renderPass.setCondition(enableFogCondition, hasFog);
        renderPass.setCondition(fogSQRTCondition, ligthSettings.fogType == LigthSettings.FogType.LinearSqrt);
    }

    /**
     * Uploads the per-pipeline uniforms, skipping any the shader lacks (location below 0 or
     * present false). It reads loadedWorld without a null check, so a world must be loaded.
     */
    public static void bindAttributes(RenderPass renderPass, Shader shader, Camera camera) {
        ShaderAttributes shaderAttributes = renderPass.getShaderAttributes();
        LigthSettings ligthSettings = WorldController.loadedWorld.getLigthSettings();
        // The five ACES curve parameters are uploaded only in ACES mode.
        if (ligthSettings.tonemapV2 == LigthSettings.Tonemap.ACES) {
            if (shaderAttributes.slope.present(shader))
                GL.glUniform1f(shaderAttributes.slope.get(), ligthSettings.slope);
            if (shaderAttributes.toe.present(shader))
                GL.glUniform1f(shaderAttributes.toe.get(), ligthSettings.toe);
            if (shaderAttributes.shoulder.present(shader))
                GL.glUniform1f(shaderAttributes.shoulder.get(), ligthSettings.shoulder);
            if (shaderAttributes.blackClip.present(shader))
                GL.glUniform1f(shaderAttributes.blackClip.get(), ligthSettings.blackClip);
            if (shaderAttributes.whiteClip.present(shader))
                GL.glUniform1f(shaderAttributes.whiteClip.get(), ligthSettings.whiteClip);
        }
        // Camera exposure times world exposure, passed through Mathf.clampMin with bound 0. Gamma
        // is a plain product, so 2.0 and 1.1 give 2.2.
        if (shaderAttributes.u_exposure >= 0)
            GL.glUniform1f(shaderAttributes.u_exposure, Mathf.clampMin(0, camera.getExposure() * ligthSettings.getExposure()));
        if (shaderAttributes.u_gamma >= 0)
            GL.glUniform1f(shaderAttributes.u_gamma, camera.getGamma() * ligthSettings.getGamma());
        // With fog on for this camera, the color and start/end values are uploaded only when the
        // shader also has u_fogLengths. With fog off, the color is set to all zeros.
        if (shaderAttributes.u_fogColor >= 0)
            if (camera.renderFog()) {
                if (shaderAttributes.u_fogLengths >= 0) {
                    GL.glUniform4f(shaderAttributes.u_fogColor, ligthSettings.fogColor.getFRed(), ligthSettings.fogColor.getFGreen(), ligthSettings.fogColor.getFBlue(), ligthSettings.fogColor.getFAlpha());
                    float fogStart = (ligthSettings.getFogStart());
                    float fogEnd = (ligthSettings.getFogEnd());
                    if (shaderAttributes.u_fogLengths >= 0)
                        GL.glUniform2f(shaderAttributes.u_fogLengths, fogStart, fogEnd);
                }
            } else
                GL.glUniform4f(shaderAttributes.u_fogColor, 0, 0, 0, 0);
        // Indirect light is premultiplied by its alpha: (0.5, 0.4, 0.2) with alpha 0.5 gives
        // (0.25, 0.2, 0.1).
        if (shaderAttributes.u_baseNormalsLight >= 0)
            GL.glUniform3f(shaderAttributes.u_baseNormalsLight, ligthSettings.indirectLight.getFRed() * ligthSettings.indirectLight.getFAlpha(), ligthSettings.indirectLight.getFGreen() * ligthSettings.indirectLight.getFAlpha(), ligthSettings.indirectLight.getFBlue() * ligthSettings.indirectLight.getFAlpha());
        if (shaderAttributes.u_cameraPosition >= 0) {
            Vector3 cameraPosition = camera.getRenderCameraPosition();
            GL.glUniform3f(shaderAttributes.u_cameraPosition, cameraPosition.getX(), cameraPosition.getY(), cameraPosition.getZ());
        }
    }

    /**
     * Builds both passes once. Both share the same base vertex and fragment wrappers, which are
     * read a single time.
     */
    private void loadShader() {
        if (!shadersLoaded) {
            Context context = Main.getContext();
            String vertexC = ClassExporter.loadJson("@@ASSET@@" + BASE_VERTEX_SHADER_FILE, context);
            String fragmentC = ClassExporter.loadJson("@@ASSET@@" + BASE_FRAGMENT_SHADER_FILE, context);
            renderPassA = load(VERTEX_PIPE_A_SHADER_FILE, FRAGMENT_PIPE_A_SHADER_FILE, context, vertexC, fragmentC);
            renderPassB = load(VERTEX_PIPE_B_SHADER_FILE, FRAGMENT_PIPE_B_SHADER_FILE, context, vertexC, fragmentC);
            log("Terrain shader loaded");
            shadersLoaded = true;
        }
    }

    /**
     * Assembles shader text by placeholder replacement: the pipeline file goes into the base at
     * [INSERT_CODE], then the light snippets, engine precision qualifiers and the forward light
     * limit are filled in. These come after the [INSERT_CODE] step, so placeholders inside the
     * pipeline code are replaced too.
     */
    private RenderPass load(String vertexLoc, String fragmentLoc, Context context, String vertexBase, String fragmentBase) {
        Shader.Builder builder = new Shader.Builder();
        builder.createProgram();
        String vertex = ClassExporter.loadJson("@@ASSET@@" + vertexLoc, context);
        vertex = vertexBase.replace("[INSERT_CODE]", vertex);
        vertex = vertex.replace("[INSERT_LIGHT_EXT]", LIGHT_EXT_CODE);
        vertex = vertex.replace("[INSERT_LIGHT_MODULE]", LIGHT_MODULE_CODE);
        vertex = vertex.replace("[highp]", Core.settingsController.engine.HIGH_PRECISION);
        vertex = vertex.replace("[mediump]", Core.settingsController.engine.MEDIUM_PRECISION);
        vertex = vertex.replace("[lowp]", Core.settingsController.engine.LOW_PRECISION);
        // The same limit sets the batch size in drawTriangles, so the shader and the batching use
        // one value.
        vertex = vertex.replace("[MAX_NO_SHADOWS_LIGHTS]", GPUPlatform.getMaxNoShadowsLightsForward() + "");
        builder.setVertexCode(vertex);
        String fragment = ClassExporter.loadJson("@@ASSET@@" + fragmentLoc, context);
        fragment = fragmentBase.replace("[INSERT_CODE]", fragment);
        fragment = fragment.replace("[INSERT_LIGHT_EXT]", LIGHT_EXT_CODE);
        fragment = fragment.replace("[INSERT_LIGHT_MODULE]", LIGHT_MODULE_CODE);
        fragment = fragment.replace("[highp]", Core.settingsController.engine.HIGH_PRECISION);
        fragment = fragment.replace("[mediump]", Core.settingsController.engine.MEDIUM_PRECISION);
        fragment = fragment.replace("[lowp]", Core.settingsController.engine.LOW_PRECISION);
        fragment = fragment.replace("[MAX_NO_SHADOWS_LIGHTS]", GPUPlatform.getMaxNoShadowsLightsForward() + "");
        builder.setFragmentCode(fragment);
        // The pass is built from the final vertex and fragment text plus the condition and integer
        // lists run through RealtimeConditionalCompiler's clone helpers.
        RenderPass pass = new RenderPass(new RealtimeConditionalCompiler(RealtimeConditionalCompiler.cloneConditions(typeAConditions), RealtimeConditionalCompiler.cloneIntegers(typeAIntegers), vertex, null, fragment));
        if (DEBUG) {
            pass.DEBUG_POS_RTCC = DEBUG;
            pass.DEBUG_SHADER_ERRORS = DEBUG;
        }
        return pass;
    }

    private boolean supportGeometry() {
        return GPUPlatform.isSupportGeometryShader();
    }

    /**
     * The passes' programs died with the context: the next preRender builds them again.
     */
    public void lostContext() {
        // oglesRunt and the static light snippets are kept, so only the passes are rebuilt.
        shadersLoaded = false;
    }

    /**
     * The default listener turns a missing asset into a NullPointerException naming the full path,
     * so preRender stops before building shaders without the snippet.
     */
    private String loadFile(String file) {
        return loadFile(file, new OnErrorListener() {

            @Override
            public void onFileNotFound(String file) {
                throw new NullPointerException("The file (" + file + ") was not found!");
            }
        });
    }

    /**
     * Reads an asset as text under Engine/Graphics/Shaders/Material/. Example: Light/Module is
     * read from Engine/Graphics/Shaders/Material/Light/Module.
     */
    private String loadFile(String file, OnErrorListener onErrorListener) {
        Context context = Main.getContext();
        AssetManager assetManager = context.getAssets();
        BufferedReader br;
        StringBuilder txt = new StringBuilder();
        String finalFile = "Engine/Graphics/Shaders/Material/" + file;
        try {
            br = new BufferedReader(new InputStreamReader(assetManager.open(finalFile)));
            String nextLine;
            // Every line, including the last, is followed by a newline, so the snippet ends
            // cleanly wherever it is spliced.
            while ((nextLine = br.readLine()) != null) {
                txt.append(nextLine);
                txt.append('\n');
            }
            br.close();
            String txtC = txt.toString();
            // Precision placeholders are filled here as well as in load.
            txtC = txtC.replace("[highp]", Core.settingsController.engine.HIGH_PRECISION);
            txtC = txtC.replace("[mediump]", Core.settingsController.engine.MEDIUM_PRECISION);
            txtC = txtC.replace("[lowp]", Core.settingsController.engine.LOW_PRECISION);
            return txtC;
        } catch ( FileNotFoundException e ) {
            // The listener receives the full prefixed path; if it returns without throwing, an
            // empty string is used.
            onErrorListener.onFileNotFound(finalFile);
            return "";
        } catch ( IOException e ) {
            // Other read errors are printed and an empty string is returned.
            e.printStackTrace();
        }
        return "";
    }

    private void log(String log) {
        Log.d("TerrainRenderer", log);
    }

    /**
     * Callback for a missing asset, given the full prefixed path.
     */
    interface OnErrorListener {

        void onFileNotFound(String file);
    }
}
