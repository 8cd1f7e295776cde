/*
 * Holds the settings of a PBR material and turns them into shader state for each frame. preRender
 * runs first and, when both the alpha and albedo textures are set and writable, builds and caches
 * one texture that puts the albedo colour and the alpha map together. parallelPreRender then
 * switches the deferred pass's conditions using these fields and the loaded world's light
 * settings. bindDeffered binds every sampler the shader declares and uploads the uniforms, passing
 * a running texture-unit count along. saveData and restoreData turn the fields into a list of
 * named entries and back, and the nested UVs class does the same for its tiling and offset vectors
 * by reflection on its field names.
 */
package com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.PBR;

import JAVARuntime.Color;
import JAVARuntime.FloatSlider;
import JAVARuntime.Order;
import JAVARuntime.Texture;

import com.evvolia.needforspeed.Engines.Engine.ClassInspector.InternalDisplayableClass;
import com.evvolia.needforspeed.Engines.Engine.Color.ColorINT;
import com.evvolia.needforspeed.Engines.Engine.Material.EntryNotFoundException;
import com.evvolia.needforspeed.Engines.Engine.Material.Material;
import com.evvolia.needforspeed.Engines.Engine.Texture.Manager.TextureManager;
import com.evvolia.needforspeed.Engines.Engine.Texture.ScratchTexture;
import com.evvolia.needforspeed.Engines.Engine.Texture.TextureInstance;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector2;
import com.evvolia.needforspeed.Engines.Engine.World.Settings.LigthSettings;
import com.evvolia.needforspeed.Engines.Engine.World.WorldController;
import com.evvolia.needforspeed.Engines.Graphics.Generic.ShaderAttributes;
import com.evvolia.needforspeed.Engines.Graphics.Generic.ShaderBinder;
import com.evvolia.needforspeed.Engines.Graphics.GraphicsEngine;
import com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Deferred.SerializableShaderEntry;
import com.evvolia.needforspeed.Engines.Graphics.OGL.GL;
import com.evvolia.needforspeed.Engines.Graphics.RuntimeShading.Shader;
import com.evvolia.needforspeed.Engines.Utils.Mathematicals.Mathf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@InternalDisplayableClass
public class PBRBinder extends ShaderBinder {

    /**
     * Base colour map; bindDeffered uses it only when no combined albedo-alpha texture is
     * renderable.
     */
    @Order(idx =  1)
    public Texture albedo;
    /**
     * Tint colour, set to opaque white by the constructor and uploaded as a four-float uniform of
     * red, green, blue and alpha.
     */
    @Order(idx =  0)
    public Color diffuse;
    @Order(idx =  2)
    public Texture normal;
    @Order(idx =  3)
    public Texture roughness;
    @Order(idx =  5)
    public Texture metallic;
    /**
     * Slider from 0 to 1 with a default of 0.8; its value goes to the u_roughnessIntensity uniform
     * and is saved under the key "specularIntensity".
     */
    @Order(idx =  4)
    public FloatSlider specular;
    @Order(idx =  6)
    public Texture ao;
    @Order(idx =  7)
    public Texture height;
    @Order(idx =  10)
    public Texture emissive;
    /**
     * When false, the normal, roughness and metallic conditions are forced off, but the AO and
     * emissive conditions are not affected.
     */
    @Order(idx = -3)
    public boolean receiveLight = true;
    /**
     * The cutout condition is true only while this is above 0, and parallelPreRender clamps it to
     * the range 0 to 1 after the conditions are set.
     */
    @Order(idx = -1)
    public float alphaCutout = 0.05f;
    /**
     * Only the red channel of this map is read, in preRender, to make the alpha of the combined
     * albedo texture.
     */
    @Order(idx = 11)
    public Texture alpha;
    /**
     * Divided by 100 before upload, so the default 1.0 reaches the shader as 0.01; a value of 0
     * turns the height condition off.
     */
    @Order(idx = 8)
    public float heightIntensity = 1.0f;
    @Order(idx = 9)
    public boolean discardEdges = false;
    /**
     * Added to the alpha map's red value before clamping: with 0.5, red 0.0 gives alpha 0.5 and
     * red 0.7 gives alpha 1.0, so no pixel drops below 0.5.
     */
    @Order(idx = 12)
    public float minimalAlphaIntensity = 0.5f;
    /**
     * Saved by enum name and restored with UV.valueOf; World sets the useWorldUV condition.
     */
    @Order(idx = 13)
    public UV uvSource = UV.Vertex;
    @Order(idx = 14)
    public float uvSize = 1;
    /**
     * Per-map tiling and offset vectors, sent to the shader in bindDeffered.
     */
    @Order(idx = 99)
    public UVs uv;

    /**
     * copy() depends on this constructor making a new slider and a new UVs, since it fills them in
     * rather than replacing them.
     */
    public PBRBinder() {
        super();

        diffuse = new Color(255, 255, 255);
        specular = new FloatSlider(0.8f, 0, 1);

        uv = new UVs();
    }


    /**
     * Names of shader conditions set in parallelPreRender; each must match the name the shader
     * program checks.
     */
    private static final String hasAlbedoCondition = "hasAlbedo";
    private static final String hasNormalCondition = "hasNormal";
    private static final String hasRoughnessCondition = "hasRoughness";
    private static final String hasMetallicCondition = "hasMetallic";
    private static final String hasAOCondition = "hasAO";
    private static final String hasEmissiveCondition = "hasEmissive";
    private static final String enableAlphaCutoutCondition = "enableAlphaCutout";
    private static final String receiveLightCondition = "receiveLight";
    private static final String hasHeightCondition = "hasHeight";
    private static final String useWorldUVCondition = "useWorldUV";
    private static final String discardEdgesCondition = "discardEdges";


    /**
     * Cache of the combined texture, plus the inputs it was last built from; preRender compares
     * these to decide whether to rebuild it.
     */
    private ScratchTexture albedoAlphaMap = null;
    private Texture lastAlpha, lastAlbedo;
    private float lastAI = 0;
    /**
     * Set again on every preRender, and true only when both alpha and albedo are set but at least
     * one of them is not writable.
     */
    private boolean emitWritableAlert = false;

    /**
     * These conditions, and the tonemap and fog ones below, come from the world's light settings,
     * not from this material.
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
     * Must run before bindDeffered so that the combined albedo-alpha texture exists, or has been
     * dropped, by the time the textures are bound.
     */
    @Override
    public void preRender() {
        super.preRender();


        emitWritableAlert = false;
        // The combined map is made only when both textures are present; if either is null, the
        // else branch clears the cache.
        if (alpha != null && albedo != null) {
            // When either texture is not writable its pixels are not read, so the combine step is
            // skipped.
            if (!alpha.isWritable() || !albedo.isWritable()) {
                emitWritableAlert = true;
            } else {
                // Texture changes are found by reference: drawing new pixels into the same Texture
                // object does not cause a rebuild.
                if (lastAlpha != alpha || lastAlbedo != albedo || lastAI != minimalAlphaIntensity) {
                    albedoAlphaMap = null;
                }

                if (albedoAlphaMap == null) {
                    // The inputs are recorded before building, so the next frame with the same
                    // inputs reuses the cached map.
                    lastAlpha = alpha; lastAlbedo = albedo;
                    lastAI = minimalAlphaIntensity;

                    // The output takes the larger size on each axis: an alpha of 256x256 and an
                    // albedo of 512x128 give a 512x256 map.
                    int width = Mathf.max(alpha.getWidth(), albedo.getWidth());
                    int height = Mathf.max(alpha.getHeight(), albedo.getHeight());

                    albedoAlphaMap = new ScratchTexture(width, height);
                    for (int x = 0; x < width; x++) {
                        // Each output pixel is mapped to a fraction of the width and height, then
                        // sampled from both sources at their own sizes (nearest pixel). At x=300
                        // of 512, the fraction is about 0.586, which reads albedo column 300 and
                        // alpha column 150.
                        float offX = x / (float) width;

                        for (int y = 0; y < height; y++) {
                            float offY = y / (float) height;

                            Color pixel = albedo.getPixel((int) (albedo.getWidth() * offX), (int) (albedo.getHeight() * offY));
                            Color alphaPixel = alpha.getPixel((int) (alpha.getWidth() * offX), (int) (alpha.getHeight() * offY));
                            // The albedo pixel's RGB is kept and its alpha is replaced by the
                            // alpha map's red value plus minimalAlphaIntensity, clamped to the
                            // range 0 to 1.
                            pixel.setFloatAlpha(
                                    Mathf.clamp01(
                                            alphaPixel.getFloatRed() + minimalAlphaIntensity
                                    )
                            );
                            albedoAlphaMap.set(x, y, pixel.instance);
                        }
                    }

                    // Called once, after every pixel has been written.
                    albedoAlphaMap.apply();
                }
            }

        } else {
            // Clearing the last-used inputs here means that when both textures are set again, the
            // combined map is built fresh.
            albedoAlphaMap = null;
            lastAlpha = null; lastAlbedo = null;
        }



        // A cached map that is not yet renderable gets apply() called on it again, including on
        // frames where it was not rebuilt.
        if (albedoAlphaMap != null) {
            if (!albedoAlphaMap.isRenderable())
                albedoAlphaMap.apply();
        }
    }

    /**
     * The texture conditions also require isVIPForMaterials(), so a subclass that returns false
     * there turns off all maps except albedo.
     */
    @Override
    public void parallelPreRender(ParallelPreRenderArgument args) {
        super.parallelPreRender(args);

        args.deferredPass.setCondition(hasAlbedoCondition, albedo != null);
        // Normal, roughness and metallic also need receiveLight; AO and emissive, two lines below,
        // do not.
        args.deferredPass.setCondition(hasNormalCondition, normal != null && receiveLight && isVIPForMaterials());
        args.deferredPass.setCondition(hasRoughnessCondition, roughness != null && receiveLight && isVIPForMaterials());
        args.deferredPass.setCondition(hasMetallicCondition, metallic != null && receiveLight && isVIPForMaterials());
        args.deferredPass.setCondition(hasAOCondition, ao != null && isVIPForMaterials());
        args.deferredPass.setCondition(hasEmissiveCondition, emissive != null && isVIPForMaterials());
        args.deferredPass.setCondition(enableAlphaCutoutCondition, alphaCutout > 0);
        args.deferredPass.setCondition(receiveLightCondition, receiveLight);
        // Height also needs a non-zero intensity, so a map with intensity 0 costs nothing in the
        // shader.
        args.deferredPass.setCondition(hasHeightCondition, height != null && heightIntensity != 0 && isVIPForMaterials());
        args.deferredPass.setCondition(discardEdgesCondition, discardEdges);
        args.deferredPass.setCondition(useWorldUVCondition, uvSource == UV.World);

        // With no world loaded, the specular, tonemap and fog conditions are not set in this call.
        if (WorldController.loadedWorld != null) {
            LigthSettings ls = WorldController.loadedWorld.getLigthSettings();

            // BRDF_GGX turns on both the GGX and the BRDF conditions; Simple turns on only the
            // dot-specular condition.
            args.deferredPass.setCondition(enableGGXCondition, ls.specularModeV3 == LigthSettings.SpecularShader.GGX || ls.specularModeV3 == LigthSettings.SpecularShader.BRDF_GGX);
            args.deferredPass.setCondition(enableBRDFCondition, ls.specularModeV3 == LigthSettings.SpecularShader.BRDF || ls.specularModeV3 == LigthSettings.SpecularShader.BRDF_GGX);
            args.deferredPass.setCondition(enableDotSpecularCondition, ls.specularModeV3 == LigthSettings.SpecularShader.Simple);


            // Disabled turns off all three tonemap conditions; Uncharted2 or ACES turns on the
            // general tonemap condition and its own specific one.
            args.deferredPass.setCondition(enableTonemapCondition, ls.tonemapV2 != LigthSettings.Tonemap.Disabled);
            args.deferredPass.setCondition(enableUncharted2Condition, ls.tonemapV2 == LigthSettings.Tonemap.Uncharted2);
            args.deferredPass.setCondition(enableACESCondition, ls.tonemapV2 == LigthSettings.Tonemap.ACES);


            // Fog is turned on only when it is enabled and the fog colour has an alpha above zero,
            // so fully transparent fog is skipped.
            args.deferredPass.setCondition(enableFogCondition, ls.enableFog && ls.fogColor.getFAlpha() > 0);


            args.deferredPass.setCondition(fogSQRTCondition, ls.fogType == LigthSettings.FogType.LinearSqrt);
        }

        // The clamp comes after the cutout condition, so a value of -0.2 turns cutout off for this
        // frame and is then stored as 0.
        alphaCutout = Mathf.clamp(0.0f, alphaCutout, 1.0f);
    }

    /**
     * Takes the number of texture units already in use and returns the new count; each
     * GraphicsEngine.bindTexture call takes the current count and returns the next one. Every
     * sampler the shader declares gets a texture, using a white or black fallback when the map is
     * missing or not renderable.
     */
    @Override
    public int bindDeffered(Material material, Shader shader, int textureCount, ShaderAttributes shaderAttributes) {
        int texturesActivated = super.bindDeffered(material, shader, textureCount, shaderAttributes);

        // Albedo takes, in this order: the combined albedo-alpha map, then the plain albedo, then
        // white.
        if (shaderAttributes.albedoAttribute.present(shader)) {
            if (TextureInstance.isRenderable(albedoAlphaMap))
                texturesActivated = GraphicsEngine.bindTexture(texturesActivated, albedoAlphaMap, shaderAttributes.albedoAttribute.get());
            else if (Texture.isRenderable(albedo))
                texturesActivated = GraphicsEngine.bindTexture(texturesActivated, albedo.instance, shaderAttributes.albedoAttribute.get());
            else
                texturesActivated = GraphicsEngine.bindTexture(texturesActivated, TextureManager.whiteTexture, shaderAttributes.albedoAttribute.get());
        }

        // Normal, roughness, metallic, emissive and height fall back to the black texture; only
        // albedo and AO fall back to white.
        if (shaderAttributes.normalAttribute.present(shader)) {
            if (Texture.isRenderable(normal) && isVIPForMaterials())
                texturesActivated = GraphicsEngine.bindTexture(texturesActivated, normal.instance, shaderAttributes.normalAttribute.get());
            else
                texturesActivated = GraphicsEngine.bindTexture(texturesActivated, TextureManager.blackTexture, shaderAttributes.normalAttribute.get());
        }

        if (shaderAttributes.roughnessAttribute.present(shader)) {
            if (Texture.isRenderable(roughness) && isVIPForMaterials())
                texturesActivated = GraphicsEngine.bindTexture(texturesActivated, roughness.instance, shaderAttributes.roughnessAttribute.get());
            else
                texturesActivated = GraphicsEngine.bindTexture(texturesActivated, TextureManager.blackTexture, shaderAttributes.roughnessAttribute.get());
        }

        // Only a metallic map that is really bound is counted, both in the per-camera statistic
        // and in the global one.
        if (shaderAttributes.metallicAttribute.present(shader)) {
            if (Texture.isRenderable(metallic) && isVIPForMaterials()) {
                GraphicsEngine.Statistic.PerCameraStatistic.metallicCount++;
                GraphicsEngine.Statistic.metallicCount++;
                texturesActivated = GraphicsEngine.bindTexture(texturesActivated, metallic.instance, shaderAttributes.metallicAttribute.get());
            } else
                texturesActivated = GraphicsEngine.bindTexture(texturesActivated, TextureManager.blackTexture, shaderAttributes.metallicAttribute.get());
        }

        if (shaderAttributes.emissiveAttribute.present(shader)) {
            if (Texture.isRenderable(emissive) && isVIPForMaterials())
                texturesActivated = GraphicsEngine.bindTexture(texturesActivated, emissive.instance, shaderAttributes.emissiveAttribute.get());
            else
                texturesActivated = GraphicsEngine.bindTexture(texturesActivated, TextureManager.blackTexture, shaderAttributes.emissiveAttribute.get());
        }

        // AO falls back to white instead of black.
        if (shaderAttributes.aoAttribute.present(shader)) {
            if (Texture.isRenderable(ao) && isVIPForMaterials())
                texturesActivated = GraphicsEngine.bindTexture(texturesActivated, ao.instance, shaderAttributes.aoAttribute.get());
            else
                texturesActivated = GraphicsEngine.bindTexture(texturesActivated, TextureManager.whiteTexture, shaderAttributes.aoAttribute.get());
        }

        if (shaderAttributes.heightAttribute.present(shader)) {
            if (Texture.isRenderable(height) && isVIPForMaterials())
                texturesActivated = GraphicsEngine.bindTexture(texturesActivated, height.instance, shaderAttributes.heightAttribute.get());
            else
                texturesActivated = GraphicsEngine.bindTexture(texturesActivated, TextureManager.blackTexture, shaderAttributes.heightAttribute.get());
        }

        // Uploaded whether or not a height map is bound; the value is scaled down by 100.
        if (shaderAttributes.heightIntensityAttribute.present(shader)) {
            GL.glUniform1f(shaderAttributes.heightIntensityAttribute.get(), heightIntensity / 100.0f);
        }

        if (shaderAttributes.diffuseAttribute.present(shader)) {
            GL.glUniform4f(shaderAttributes.diffuseAttribute.get(), diffuse.getFloatRed(), diffuse.getFloatGreen(), diffuse.getFloatBlue(), diffuse.getFloatAlpha());
        }

        // Each map's tiling and offset pair is uploaded only if the shader declares that uniform;
        // the "Tilling" spelling must match the attribute names.
        if (shaderAttributes.albedoTillingAttribute.present(shader)) {
            GL.glUniform2f(shaderAttributes.albedoTillingAttribute.get(), uv.albedoTilling.instance.x, uv.albedoTilling.instance.y);
        }
        if (shaderAttributes.albedoOffsetAttribute.present(shader)) {
            GL.glUniform2f(shaderAttributes.albedoOffsetAttribute.get(), uv.albedoOffset.instance.x, uv.albedoOffset.instance.y);
        }

        if (shaderAttributes.normalTillingAttribute.present(shader)) {
            GL.glUniform2f(shaderAttributes.normalTillingAttribute.get(), uv.normalTilling.instance.x, uv.normalTilling.instance.y);
        }
        if (shaderAttributes.normalOffsetAttribute.present(shader)) {
            GL.glUniform2f(shaderAttributes.normalOffsetAttribute.get(), uv.normalOffset.instance.x, uv.normalOffset.instance.y);
        }


        if (shaderAttributes.roughnessTillingAttribute.present(shader)) {
            GL.glUniform2f(shaderAttributes.roughnessTillingAttribute.get(), uv.roughnessTilling.instance.x, uv.roughnessTilling.instance.y);
        }
        if (shaderAttributes.roughnessOffsetAttribute.present(shader)) {
            GL.glUniform2f(shaderAttributes.roughnessOffsetAttribute.get(), uv.roughnessOffset.instance.x, uv.roughnessOffset.instance.y);
        }


        if (shaderAttributes.metallicTillingAttribute.present(shader)) {
            GL.glUniform2f(shaderAttributes.metallicTillingAttribute.get(), uv.metallicTilling.instance.x, uv.metallicTilling.instance.y);
        }
        if (shaderAttributes.metallicOffsetAttribute.present(shader)) {
            GL.glUniform2f(shaderAttributes.metallicOffsetAttribute.get(), uv.metallicOffset.instance.x, uv.metallicOffset.instance.y);
        }


        if (shaderAttributes.aoTillingAttribute.present(shader)) {
            GL.glUniform2f(shaderAttributes.aoTillingAttribute.get(), uv.aoTilling.instance.x, uv.aoTilling.instance.y);
        }
        if (shaderAttributes.aoOffsetAttribute.present(shader)) {
            GL.glUniform2f(shaderAttributes.aoOffsetAttribute.get(), uv.aoOffset.instance.x, uv.aoOffset.instance.y);
        }


        if (shaderAttributes.emissiveTillingAttribute.present(shader)) {
            GL.glUniform2f(shaderAttributes.emissiveTillingAttribute.get(), uv.emissiveTilling.instance.x, uv.emissiveTilling.instance.y);
        }
        if (shaderAttributes.emissiveOffsetAttribute.present(shader)) {
            GL.glUniform2f(shaderAttributes.emissiveOffsetAttribute.get(), uv.emissiveOffset.instance.x, uv.emissiveOffset.instance.y);
        }


        if (shaderAttributes.heightTillingAttribute.present(shader)) {
            GL.glUniform2f(shaderAttributes.heightTillingAttribute.get(), uv.heightTilling.instance.x, uv.heightTilling.instance.y);
        }
        if (shaderAttributes.heightOffsetAttribute.present(shader)) {
            GL.glUniform2f(shaderAttributes.heightOffsetAttribute.get(), uv.heightOffset.instance.x, uv.heightOffset.instance.y);
        }


        // Uses the value clamped in parallelPreRender, or the raw field if that method has not run
        // yet.
        if (shaderAttributes.alphaCutoutAttribute.present(shader)) {
            GL.glUniform1f(shaderAttributes.alphaCutoutAttribute.get(), alphaCutout);
        }

        // This location is tested with >= 0 rather than present(shader); the slider's value is
        // what gets uploaded.
        if (shaderAttributes.u_roughnessIntensity >= 0) {
            GL.glUniform1f(shaderAttributes.u_roughnessIntensity, specular.getValue());
        }

        if (shaderAttributes.uvSizeAttribute.present(shader))
            GL.glUniform1f(shaderAttributes.uvSizeAttribute.get(), uvSize);

        // A subclass that binds more textures must start from this returned count.
        return texturesActivated;
    }

    /**
     * Each entry is looked up in the old list by findOrCreate, so existing entries are reused. The
     * list's contents are then replaced with only the entries written here, so any other key,
     * including the legacy "color" and "texture" keys, is dropped.
     */
    @Override
    public void saveData(List<SerializableShaderEntry> data) {
        List<SerializableShaderEntry> entryList = new ArrayList<>();
        SerializableShaderEntry e = SerializableShaderEntry.findOrCreate("discardEdges", "Boolean", data);
        entryList.add(e);
        SerializableShaderEntry.setData(e, this.discardEdges);
        e = SerializableShaderEntry.findOrCreate("receiveLight", "Boolean", data);
        entryList.add(e);
        SerializableShaderEntry.setData(e, this.receiveLight);
        e = SerializableShaderEntry.findOrCreate("alphaCutout", "Float", data);
        entryList.add(e);
        SerializableShaderEntry.setData(e, this.alphaCutout);
        e = SerializableShaderEntry.findOrCreate("minimalAlphaIntensity", "Float", data);
        entryList.add(e);
        SerializableShaderEntry.setData(e, this.minimalAlphaIntensity);
        e = SerializableShaderEntry.findOrCreate("specularIntensity", "Float", data);
        entryList.add(e);
        // Stored under "specularIntensity", and restoreData reads it back under the same key.
        SerializableShaderEntry.setData(e, this.specular.getValue());
        e = SerializableShaderEntry.findOrCreate("diffuse", "Color", data);
        entryList.add(e);
        SerializableShaderEntry.setData(e, this.diffuse.instance);
        e = SerializableShaderEntry.findOrCreate("albedo", "Texture", data);
        entryList.add(e);
        SerializableShaderEntry.setData(e, this.albedo);
        e = SerializableShaderEntry.findOrCreate("normalMap", "Texture", data);
        entryList.add(e);
        SerializableShaderEntry.setData(e, this.normal);
        e = SerializableShaderEntry.findOrCreate("roughnessMap", "Texture", data);
        entryList.add(e);
        SerializableShaderEntry.setData(e, this.roughness);
        e = SerializableShaderEntry.findOrCreate("aoMap", "Texture", data);
        entryList.add(e);
        SerializableShaderEntry.setData(e, this.ao);
        e = SerializableShaderEntry.findOrCreate("metallicMap", "Texture", data);
        entryList.add(e);
        SerializableShaderEntry.setData(e, this.metallic);
        e = SerializableShaderEntry.findOrCreate("emissiveMap", "Texture", data);
        entryList.add(e);
        SerializableShaderEntry.setData(e, this.emissive);
        e = SerializableShaderEntry.findOrCreate("heightMap", "Texture", data);
        entryList.add(e);
        SerializableShaderEntry.setData(e, this.height);
        e = SerializableShaderEntry.findOrCreate("alphaMap", "Texture", data);
        entryList.add(e);
        SerializableShaderEntry.setData(e, this.alpha);
        e = SerializableShaderEntry.findOrCreate("heightIntensity", "Float", data);
        entryList.add(e);
        SerializableShaderEntry.setData(e, this.heightIntensity);
        e = SerializableShaderEntry.findOrCreate("uvSource", "String", data);
        entryList.add(e);
        // Written as the enum constant's name, which restoreData passes to UV.valueOf.
        SerializableShaderEntry.setData(e, this.uvSource.toString());
        e = SerializableShaderEntry.findOrCreate("uvSize", "Float", data);
        entryList.add(e);
        SerializableShaderEntry.setData(e, this.uvSize);
        // Adds the UV entries to entryList while data still holds the old entries, so they can be
        // found and reused.
        this.uv.saveData(data, entryList);

        // The clear has to come after every findOrCreate call, since those calls search data.
        data.clear();
        data.addAll(entryList);
    }

    /**
     * Each key is optional: a missing entry, or a null decoded colour or texture, leaves the field
     * as it is. A missing texture entry does not clear a texture that is already set.
     */
    @Override
    public void restoreData(List<SerializableShaderEntry> data) {
        SerializableShaderEntry e = SerializableShaderEntry.find("discardEdges", "Boolean", data);
        if (e != null) {
            this.discardEdges = SerializableShaderEntry.booleanFromData(e);
        }
        e = SerializableShaderEntry.find("receiveLight", "Boolean", data);
        if (e != null) {
            this.receiveLight = SerializableShaderEntry.booleanFromData(e);
        }
        e = SerializableShaderEntry.find("alphaCutout", "Float", data);
        if (e != null) {
            this.alphaCutout = SerializableShaderEntry.floatFromData(e);
        }
        e = SerializableShaderEntry.find("minimalAlphaIntensity", "Float", data);
        if (e != null) {
            this.minimalAlphaIntensity = SerializableShaderEntry.floatFromData(e);
        }
        e = SerializableShaderEntry.find("specularIntensity", "Float", data);
        if (e != null) {
            this.specular.setValue(SerializableShaderEntry.floatFromData(e));
        }
        // The legacy "color" key is read only when no "diffuse" entry exists; a "diffuse" entry
        // that decodes to null does not fall back to it.
        e = SerializableShaderEntry.find("diffuse", "Color", data);
        if (e != null) {
            ColorINT c = SerializableShaderEntry.colorFromData(e);
            if (c != null)
                this.diffuse = c.toJAVARuntime();
        } else {
            // legacy key
            e = SerializableShaderEntry.find("color", "Color", data);
            if (e != null) {
                ColorINT c = SerializableShaderEntry.colorFromData(e);
                if (c != null)
                    this.diffuse = c.toJAVARuntime();
            }
        }
        // The legacy "texture" key is used the same way, only when there is no "albedo" entry.
        e = SerializableShaderEntry.find("albedo", "Texture", data);
        if (e != null) {
            TextureInstance t = SerializableShaderEntry.textureFromData(e);
            if (t != null)
                this.albedo = t.toJAVARuntime();
        } else {
            // legacy key
            e = SerializableShaderEntry.find("texture", "Texture", data);
            if (e != null) {
                TextureInstance t = SerializableShaderEntry.textureFromData(e);
                if (t != null)
                    this.albedo = t.toJAVARuntime();
            }
        }
        e = SerializableShaderEntry.find("normalMap", "Texture", data);
        if (e != null) {
            TextureInstance t = SerializableShaderEntry.textureFromData(e);
            if (t != null)
                this.normal = t.toJAVARuntime();
        }
        e = SerializableShaderEntry.find("roughnessMap", "Texture", data);
        if (e != null) {
            TextureInstance t = SerializableShaderEntry.textureFromData(e);
            if (t != null)
                this.roughness = t.toJAVARuntime();
        }
        e = SerializableShaderEntry.find("aoMap", "Texture", data);
        if (e != null) {
            TextureInstance t = SerializableShaderEntry.textureFromData(e);
            if (t != null)
                this.ao = t.toJAVARuntime();
        }
        e = SerializableShaderEntry.find("metallicMap", "Texture", data);
        if (e != null) {
            TextureInstance t = SerializableShaderEntry.textureFromData(e);
            if (t != null)
                this.metallic = t.toJAVARuntime();
        }
        e = SerializableShaderEntry.find("emissiveMap", "Texture", data);
        if (e != null) {
            TextureInstance t = SerializableShaderEntry.textureFromData(e);
            if (t != null)
                this.emissive = t.toJAVARuntime();
        }
        e = SerializableShaderEntry.find("heightMap", "Texture", data);
        if (e != null) {
            TextureInstance t = SerializableShaderEntry.textureFromData(e);
            if (t != null)
                this.height = t.toJAVARuntime();
        }
        e = SerializableShaderEntry.find("alphaMap", "Texture", data);
        if (e != null) {
            TextureInstance t = SerializableShaderEntry.textureFromData(e);
            if (t != null)
                this.alpha = t.toJAVARuntime();
        }
        e = SerializableShaderEntry.find("heightIntensity", "Float", data);
        if (e != null) {
            this.heightIntensity = SerializableShaderEntry.floatFromData(e);
        }
        e = SerializableShaderEntry.find("uvSource", "String", data);
        if (e != null) {
            // UV.valueOf throws IllegalArgumentException if the stored name does not match a
            // constant, so renaming Vertex or World stops older data from loading.
            this.uvSource = UV.valueOf(SerializableShaderEntry.stringFromData(e));
        }
        e = SerializableShaderEntry.find("uvSize", "Float", data);
        if (e != null) {
            this.uvSize = SerializableShaderEntry.floatFromData(e);
        }

        // Runs last and reads the same list, looking for entries named after the UVs fields.
        this.uv.restoreData(data);
    }

    /**
     * Any exception from the UV lookup, the not-found exception included, sends the query to the
     * superclass. A name matched in UVs returns that vector's underlying instance, not a copy.
     */
    @Override
    public Vector2 findVector2(String name) {
        Vector2 v = null;
        try {
            v = uv.findVector2(name);
        } catch (Exception e) {
            return super.findVector2(name);
        }
        if (v != null)
            return v;
        return null;
    }

    /**
     * Names that do not match a UVs field, case ignored, are passed to the superclass setter.
     */
    @Override
    public void setVector2(String name, Vector2 value) {
        try {
            uv.setVector2(name, value);
        } catch (Exception e) {
            super.setVector2(name, value);
        }
    }

    /**
     * Textures are shared by reference; the diffuse colour and the UV vectors are copied, and the
     * specular value goes into the new slider. The cached combined map and its last-used inputs
     * are not copied, so the copy builds its own on its first preRender.
     */
    @Override
    public ShaderBinder copy() {
        PBRBinder copy = new PBRBinder();

        copy.albedo = albedo;
        copy.diffuse = diffuse.copy();
        copy.normal = normal;
        copy.roughness = roughness;
        copy.metallic = metallic;
        copy.ao = ao;
        copy.emissive = emissive;
        copy.height = height;

        copy.alpha = alpha;
        copy.specular.setValue(specular.getValue());
        copy.receiveLight = receiveLight;

        copy.alphaCutout = alphaCutout;
        copy.heightIntensity = heightIntensity;
        copy.discardEdges = discardEdges;
        copy.minimalAlphaIntensity = minimalAlphaIntensity;

        copy.uvSource = uvSource;
        copy.uvSize = uvSize;
        copy.uv = uv.copy();

        return copy;
    }

    /**
     * Returns true here; every map except albedo is bound and enabled only when it is true, so a
     * subclass can override it to switch them off.
     */
    public boolean isVIPForMaterials() {
        return true;
    }

    /**
     * Constant names are saved as text, so they act as part of the saved data format.
     */
    public enum UV {
        Vertex,
        World
    }

    /**
     * Every declared field is treated by reflection as a JAVARuntime.Vector2 whose name is its
     * save key and lookup name, so a field of another type would break the casts in saveData and
     * findVector2.
     */
    @InternalDisplayableClass
    public static class UVs {
        @Order(idx = 0)
        public JAVARuntime.Vector2 albedoTilling = new JAVARuntime.Vector2(1.0f);
        @Order(idx = 1)
        public JAVARuntime.Vector2 albedoOffset = new JAVARuntime.Vector2();
        @Order(idx = 2)
        public JAVARuntime.Vector2 normalTilling = new JAVARuntime.Vector2(1.0f);
        @Order(idx = 3)
        public JAVARuntime.Vector2 normalOffset = new JAVARuntime.Vector2();
        @Order(idx = 4)
        public JAVARuntime.Vector2 roughnessTilling = new JAVARuntime.Vector2(1.0f);
        @Order(idx = 5)
        public JAVARuntime.Vector2 roughnessOffset = new JAVARuntime.Vector2();
        @Order(idx = 6)
        public JAVARuntime.Vector2 metallicTilling = new JAVARuntime.Vector2(1.0f);
        @Order(idx = 7)
        public JAVARuntime.Vector2 metallicOffset = new JAVARuntime.Vector2();
        @Order(idx = 8)
        public JAVARuntime.Vector2 aoTilling = new JAVARuntime.Vector2(1.0f);
        @Order(idx = 9)
        public JAVARuntime.Vector2 aoOffset = new JAVARuntime.Vector2();
        @Order(idx = 10)
        public JAVARuntime.Vector2 emissiveTilling = new JAVARuntime.Vector2(1.0f);
        @Order(idx = 11)
        public JAVARuntime.Vector2 emissiveOffset = new JAVARuntime.Vector2();
        @Order(idx = 12)
        public JAVARuntime.Vector2 heightTilling = new JAVARuntime.Vector2(1.0f);
        @Order(idx = 13)
        public JAVARuntime.Vector2 heightOffset = new JAVARuntime.Vector2();

        /**
         * Entries are keyed by field name with type "Vector2". A null vector is found or created
         * but not added to entryList, so after the caller replaces the list, that entry is gone.
         */
        public void saveData(List<SerializableShaderEntry> data, List<SerializableShaderEntry> entryList) {
            Field[] fields = UVs.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                SerializableShaderEntry e = SerializableShaderEntry.findOrCreate(f.getName(), "Vector2", data);
                try {
                    JAVARuntime.Vector2 vector2 = (JAVARuntime.Vector2) f.get(this);
                    if (vector2 != null) {
                        SerializableShaderEntry.setData(e, vector2.instance);
                        entryList.add(e);
                    }
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                }
            }
        }

        /**
         * Fields with no stored entry, or with an entry that decodes to null, keep their defaults.
         */
        public void restoreData(List<SerializableShaderEntry> data) {
            Field[] fields = UVs.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                SerializableShaderEntry e = SerializableShaderEntry.find(f.getName(), "Vector2", data);
                if (e != null) {
                    Vector2 vector2 = SerializableShaderEntry.vec2FromData(e);
                    if (vector2 != null) {
                        try {
                            f.set(this, vector2.toJAVARuntime());
                        } catch (IllegalAccessException illegalAccessException) {
                            illegalAccessException.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Names are matched without regard to case, so "albedotilling" finds albedoTilling. The
         * returned object is the field's own instance, so changing it changes the field.
         */
        public Vector2 findVector2(String name) {
            Field[] fields = UVs.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                String n = f.getName();

                if (n.equalsIgnoreCase(name)) {
                    try {
                        JAVARuntime.Vector2 vector2 = (JAVARuntime.Vector2) f.get(this);

                        return vector2.instance;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Thrown when no field matches; PBRBinder.findVector2 catches it and asks the
            // superclass instead.
            throw new EntryNotFoundException("Entry not found: " + name);
        }

        /**
         * The matched field is replaced with a new object made from value.toJAVARuntime(), rather
         * than changed in place.
         */
        public void setVector2(String name, Vector2 value) {
            Field[] fields = UVs.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                String n = f.getName();

                if (n.equalsIgnoreCase(name)) {
                    try {
                        f.set(this, value.toJAVARuntime());

                        return;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            throw new EntryNotFoundException("Entry not found: " + name);
        }

        /**
         * Starts from a fresh UVs and overwrites every field; Vector2 fields get their own copies,
         * so changing the copy leaves the source unchanged.
         */
        public UVs copy() {
            UVs copy = new UVs();

            Field[] fields = UVs.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                try {
                    Object value = f.get(this);
                    if (value instanceof JAVARuntime.Vector2) {
                        f.set(copy, ((JAVARuntime.Vector2) value).copy());
                    } else {
                        f.set(copy, value);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            return copy;
        }
    }
}
