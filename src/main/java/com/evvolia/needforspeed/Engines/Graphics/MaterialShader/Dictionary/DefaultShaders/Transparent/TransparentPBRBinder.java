/*
 * Renders a transparent physically based material and stores its settings. Public fields hold the
 * texture maps, tint, specular slider and per-map UV tiling and offsets, and they are read again
 * every frame. preRender merges the albedo color with the alpha map's red channel into one cached
 * texture. parallelPreRender turns shader conditions on or off from which maps are set and from
 * the loaded world's light settings. bindDeffered then sets blending, binds each texture or a
 * fallback, and uploads uniforms, and afterRender restores blending. saveData and restoreData map
 * the fields to named, typed SerializableShaderEntry records, and the nested UVs class handles its
 * vectors through reflection.
 */
package com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Transparent;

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

/**
 * Holds the editable settings of a transparent material and turns them into GL state for one draw.
 * Because the public fields are read each frame, edits take effect on the next preRender,
 * parallelPreRender and bindDeffered with no refresh call. The only state derived from them is
 * albedoAlphaMap and the last* fields.
 */
@InternalDisplayableClass
public class TransparentPBRBinder extends ShaderBinder {

    /**
     * Base color map. When alpha is also set and both textures are writable, bindDeffered binds
     * the combined albedoAlphaMap from preRender in its place.
     */
    @Order(idx = 1)
    public Texture albedo;
    @Order(idx = 2)
    public Texture normal;
    @Order(idx = 3)
    public Texture roughness;
    /**
     * Slider that starts at 0.8 within 0 to 1. Its value is saved under the key specularIntensity
     * and uploaded to the u_roughnessIntensity location in bindDeffered.
     */
    @Order(idx = 4)
    public FloatSlider specular = new FloatSlider(0.8f, 0f, 1f);
    @Order(idx = 5)
    public Texture metallic;
    @Order(idx = 6)
    public Texture ao;
    @Order(idx = 7)
    public Texture height;
    /**
     * Uploaded divided by 100, so the default 1 reaches the shader as 0.01. A value of exactly 0
     * also turns the hasHeight condition off.
     */
    @Order(idx = 8)
    public float heightIntensity = 1f;
    @Order(idx = 9)
    public boolean discardEdges = false;
    @Order(idx = 10)
    public Texture emissive;
    /**
     * Only its red channel is read, and only when albedo is set too. Set alone, it changes no
     * condition and no bound texture.
     */
    @Order(idx = 11)
    public Texture alpha;
    /**
     * Added to the alpha map's red value before clamping to 0..1, which raises the lowest alpha
     * possible. With the default 0.5, a red of 0 gives alpha 0.5 and any red of 0.5 or more gives
     * full opacity.
     */
    @Order(idx = 12)
    public float minimalAlphaIntensity = 0.5f;
    /**
     * World turns on the useWorldUV condition and Vertex leaves it off. The value is saved and
     * restored by enum name.
     */
    @Order(idx = 13)
    public UV uvSource = UV.Vertex;
    @Order(idx = 14)
    public float uvSize = 1f;
    /**
     * Per-map tiling and offset pairs, sent as two-float uniforms in bindDeffered and serialized
     * field by field through UVs.saveData.
     */
    @Order(idx = 99)
    public UVs uv = new UVs();

    @Order( idx = -1 )
    public Transparency transparency = Transparency.Normal;

    /**
     * Any value above 0 enables the alpha cutout condition. parallelPreRender clamps this field
     * with bounds 0 and 1 after setting the conditions, and bindDeffered uploads the clamped
     * value.
     */
    @Order( idx = -1 )
    public float alphaCutout = 0f;

    /**
     * When false, the normal, roughness and metallic conditions are forced off even if those maps
     * are set. AO, emissive and height do not depend on it.
     */
    @Order( idx = -3)
    public boolean receiveLight = true;

    /**
     * Tint uploaded as four floats from the color's float channels. copy gives the copy its own
     * Color.
     */
    @Order( idx = 0)
    public Color diffuse = new Color(255, 255, 255);

    public enum Transparency {Normal, Additive}

    public enum UV{Vertex, World}

    /**
     * Every declared field must be a JAVARuntime.Vector2, because each reflective method below
     * casts every declared field to that type. The field names also serve as serialized entry
     * names and as lookup keys for findVector2 and setVector2.
     */
    @InternalDisplayableClass
    public static class UVs {
        @Order(idx = 0)
        public JAVARuntime.Vector2 albedoTilling = new JAVARuntime.Vector2(1f);
        @Order(idx = 1)
        public JAVARuntime.Vector2 albedoOffset = new JAVARuntime.Vector2();
        @Order(idx = 2)
        public JAVARuntime.Vector2 normalTilling = new JAVARuntime.Vector2(1f);
        @Order(idx = 3)
        public JAVARuntime.Vector2 normalOffset = new JAVARuntime.Vector2();
        @Order(idx = 4)
        public JAVARuntime.Vector2 roughnessTilling = new JAVARuntime.Vector2(1f);
        @Order(idx = 5)
        public JAVARuntime.Vector2 roughnessOffset = new JAVARuntime.Vector2();
        @Order(idx = 6)
        public JAVARuntime.Vector2 metallicTilling = new JAVARuntime.Vector2(1f);
        @Order(idx = 7)
        public JAVARuntime.Vector2 metallicOffset = new JAVARuntime.Vector2();
        @Order(idx = 8)
        public JAVARuntime.Vector2 aoTilling = new JAVARuntime.Vector2(1f);
        @Order(idx = 9)
        public JAVARuntime.Vector2 aoOffset = new JAVARuntime.Vector2();
        @Order(idx = 10)
        public JAVARuntime.Vector2 emissiveTilling = new JAVARuntime.Vector2(1f);
        @Order(idx = 11)
        public JAVARuntime.Vector2 emissiveOffset = new JAVARuntime.Vector2();
        @Order(idx = 12)
        public JAVARuntime.Vector2 heightTilling = new JAVARuntime.Vector2(1f);
        @Order(idx = 13)
        public JAVARuntime.Vector2 heightOffset = new JAVARuntime.Vector2();

        /**
         * Writes each non-null vector under its own field name with type Vector2 and appends that
         * entry to usedEntries, so the caller can keep exactly the entries written. A null field
         * is skipped and its entry is not marked as used.
         */
        public void saveData(List<SerializableShaderEntry> dataList, List<SerializableShaderEntry> usedEntries){
            Field[] fields = UVs.class.getDeclaredFields();
            for (Field field : fields) {
                SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate(field.getName(), "Vector2", dataList);
                try {
                    JAVARuntime.Vector2 value = (JAVARuntime.Vector2) field.get(this);
                    if(value != null){
                        SerializableShaderEntry.setData(entry, value.instance);
                        usedEntries.add(entry);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Assigns only the fields that have a matching name and type entry whose data decodes to a
         * vector. Every other field keeps its current value, so restoring from a partial list
         * leaves defaults such as tiling 1 in place.
         */
        public void restoreData(List<SerializableShaderEntry> dataList){
            Field[] fields = UVs.class.getDeclaredFields();
            for (Field field : fields) {
                SerializableShaderEntry entry = SerializableShaderEntry.find(field.getName(), "Vector2", dataList);
                if (entry != null) {
                    Vector2 vector2 = SerializableShaderEntry.vec2FromData(entry);
                    if (vector2 != null)
                        try {
                            field.set(this, vector2.toJAVARuntime());
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                }
            }
        }

        /**
         * Name matching ignores case, so both albedotilling and AlbedoTilling resolve to
         * albedoTilling. The method returns the engine Vector2 held by that field. When no field
         * matches, it throws EntryNotFoundException, which the outer binder's findVector2 treats
         * as the signal to ask the superclass.
         */
        public Vector2 findVector2(String entry) {
            Field[] fields = UVs.class.getDeclaredFields();
            for (Field field : fields) {
                String name = field.getName();
                if (name.equalsIgnoreCase(entry)) {
                    try {
                        JAVARuntime.Vector2 value = (JAVARuntime.Vector2) field.get(this);
                        return value.instance;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            throw new EntryNotFoundException("Entry not found: " + entry);
        }

        /**
         * Uses the same case-insensitive lookup, but replaces the field with a converted vector
         * instead of changing the old one. It returns after the first successful set, and when no
         * field matches it throws EntryNotFoundException.
         */
        public void setVector2(String entry, Vector2 vector2) {
            Field[] fields = UVs.class.getDeclaredFields();
            for (Field field : fields) {
                String name = field.getName();
                if (name.equalsIgnoreCase(entry)) {
                    try {
                        field.set(this, vector2.toJAVARuntime());
                        return;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            throw new EntryNotFoundException("Entry not found: " + entry);
        }
    }

    private Field[] fields = null;

    /**
     * Condition names passed to deferredPass.setCondition in parallelPreRender. Each string is the
     * key of one condition, so renaming one changes which condition gets set.
     */
    private final static String isTransparentCondition = "isTransparent";
    private final static String discardEdgesCondition = "discardEdges";
    private final static String hasAlbedoCondition = "hasAlbedo";
    private final static String hasNormalCondition = "hasNormal";
    private final static String hasRoughnessCondition = "hasRoughness";
    private final static String hasMetallicCondition = "hasMetallic";
    private final static String hasAOCondition = "hasAO";
    private final static String enableBRDFCondition = "enableBRDF";
    private final static String enableGGXCondition = "enableGGX";
    private final static String enableDotSpecularCondition = "enableDotSpecular";
    private final static String enableTonemapCondition = "enableTonemap";
    private final static String enableUncharted2Condition = "enableUncharted2";
    private final static String enableACESCondition = "enableACES";
    private final static String receiveLightCondition = "receiveLight";
    private final static String useWorldUVCondition = "useWorldUV";
    private final static String enableAlphaCutoutCondition = "enableAlphaCutout";
    private final static String hasHeightCondition = "hasHeight";
    private final static String hasEmissiveCondition = "hasEmissive";

    /**
     * Reset at the start of each preRender. It is set when alpha and albedo both exist but either
     * one is not writable, the case in which no combined map is built.
     */
    private boolean emitWritableAlert = false;

    /**
     * Cache of the combined albedo and alpha texture. The last* fields record the inputs it was
     * built from, and preRender rebuilds it when any of them changes and drops it when either map
     * is cleared.
     */
    private ScratchTexture albedoAlphaMap = null;
    private Texture lastAlpha = null;
    private Texture lastAlbedo = null;
    private float lastAI = 0;

    /**
     * Does the CPU-side work for the frame, which keeps up the combined map that bindDeffered
     * prefers over the plain albedo. It must run before bindDeffered in a frame for a changed
     * alpha or albedo to appear, because bindDeffered only reads the cached map.
     */
    @Override
    public void preRender() {
        super.preRender();
        emitWritableAlert = false;

        if (alpha != null && albedo != null) {
            // When either map is not writable, no pixels are read. The flag is raised and the
            // cache is neither rebuilt nor cleared, so a map built earlier from writable inputs
            // stays in use.
            if (!alpha.isWritable() || !albedo.isWritable()) {
                emitWritableAlert = true;
            } else {
                // Textures are compared by reference. Assigning a different Texture object
                // triggers a rebuild, but pixel changes inside the same object do not.
                if (lastAlpha != alpha || lastAlbedo != albedo || lastAI != minimalAlphaIntensity) {
                    albedoAlphaMap = null;
                }

                if (albedoAlphaMap == null) {

                    // The inputs are recorded before the build, so the next frame sees a match and
                    // skips the pixel loops.
                    lastAlpha = alpha;
                    lastAlbedo = albedo;
                    lastAI = minimalAlphaIntensity;

                    // The output takes the larger of the two sizes on each axis. For example, a
                    // 512x256 albedo and a 256x512 alpha give a 512x512 result.
                    int w = Mathf.max(alpha.getWidth(), albedo.getWidth());
                    int h = Mathf.max(alpha.getHeight(), albedo.getHeight());

                    // Combine albedo color with the alpha map's red channel into one texture
                    albedoAlphaMap = new ScratchTexture(w, h);
                    for (int x = 0; x < w; x++) {
                        // Each output pixel becomes a fraction of the width and height, which is
                        // then scaled back into each source's own size, taking the nearest pixel
                        // without filtering. With w = 512, a 512-wide albedo and a 256-wide alpha,
                        // x = 300 gives px of about 0.586, albedo column 300 and alpha column 150.
                        float px = (float) x / w;
                        for (int y = 0; y < h; y++) {
                            float py = (float) y / h;
                            Color color = albedo.getPixel((int) (albedo.getWidth() * px), (int) (albedo.getHeight() * py));
                            Color alphaPixel = alpha.getPixel((int) (alpha.getWidth() * px), (int) (this.alpha.getHeight() * py));
                            // Alpha is the alpha map's red value plus minimalAlphaIntensity,
                            // clamped to 0..1. With 0.5, a red of 0.3 gives 0.8 and a red of 0.7
                            // gives 1.2, clamped to 1. The albedo pixel keeps its own RGB.
                            color.setFloatAlpha(Mathf.clamp01(alphaPixel.getFloatRed() + minimalAlphaIntensity));
                            albedoAlphaMap.set(x, y, color.instance);
                        }
                    }

                    // Applied once, after every pixel has been set.
                    albedoAlphaMap.apply();
                }
            }
        } else {
            // Without both maps, the cache and the recorded textures are cleared, so bindDeffered
            // falls back to the plain albedo or the white texture. lastAI is left as it is, and
            // the null references alone force a rebuild once both maps return.
            albedoAlphaMap = null;
            lastAlpha = null;
            lastAlbedo = null;
        }

        // Applies again whenever the cached map reports that it is not renderable, so bindDeffered
        // finds it usable and does not drop to the plain albedo branch.
        if (albedoAlphaMap != null) {
            if (!albedoAlphaMap.isRenderable())
                albedoAlphaMap.apply();
        }
    }

    @Override
    public void parallelPreRender(ParallelPreRenderArgument args) {
        super.parallelPreRender(args);

        // Only albedo is checked here, so an alpha map without albedo leaves this condition off.
        args.deferredPass.setCondition(hasAlbedoCondition, albedo != null);
        args.deferredPass.setCondition(hasNormalCondition, normal != null && receiveLight && isVIPForMaterials());
        args.deferredPass.setCondition(hasRoughnessCondition, roughness != null && receiveLight && isVIPForMaterials());
        args.deferredPass.setCondition(hasMetallicCondition, metallic != null && receiveLight && isVIPForMaterials());
        args.deferredPass.setCondition(hasAOCondition, ao != null && isVIPForMaterials());
        args.deferredPass.setCondition(hasEmissiveCondition, emissive != null && isVIPForMaterials());
        args.deferredPass.setCondition(enableAlphaCutoutCondition, alphaCutout > 0);
        args.deferredPass.setCondition(receiveLightCondition, receiveLight);
        // Height needs both a map and a nonzero intensity, and a negative intensity still counts
        // as nonzero.
        args.deferredPass.setCondition(hasHeightCondition, height != null && heightIntensity != 0f && isVIPForMaterials());
        args.deferredPass.setCondition(discardEdgesCondition, discardEdges);
        args.deferredPass.setCondition(useWorldUVCondition, uvSource == UV.World);
        // Always true for this binder.
        args.deferredPass.setCondition(isTransparentCondition, true);

        // With no world loaded, the specular and tonemap conditions are not touched in this call.
        if(WorldController.loadedWorld != null){
            LigthSettings lightSettings = WorldController.loadedWorld.getLigthSettings();
            // GGX turns on only GGX, BRDF only BRDF, BRDF_GGX both, and Simple only the dot
            // specular condition. Any other mode leaves all three off.
            args.deferredPass.setCondition(enableGGXCondition,
                    lightSettings.specularModeV3 == LigthSettings.SpecularShader.GGX ||
                            lightSettings.specularModeV3 == LigthSettings.SpecularShader.BRDF_GGX);
            args.deferredPass.setCondition(enableBRDFCondition,
                    lightSettings.specularModeV3 == LigthSettings.SpecularShader.BRDF ||
                            lightSettings.specularModeV3 == LigthSettings.SpecularShader.BRDF_GGX);
            args.deferredPass.setCondition(enableDotSpecularCondition,
                    lightSettings.specularModeV3 == LigthSettings.SpecularShader.Simple);

            // Tonemapping is on for every mode except Disabled. Uncharted2 and ACES each add their
            // own condition, so any other enabled mode sets only enableTonemap.
            args.deferredPass.setCondition(enableTonemapCondition,
                    lightSettings.tonemapV2 != LigthSettings.Tonemap.Disabled);
            args.deferredPass.setCondition(enableUncharted2Condition,
                    lightSettings.tonemapV2 == LigthSettings.Tonemap.Uncharted2);
            args.deferredPass.setCondition(enableACESCondition,
                    lightSettings.tonemapV2 == LigthSettings.Tonemap.ACES);
        }

        // The cutout condition above only checks whether the value is above 0. bindDeffered
        // uploads the value after this clamp.
        alphaCutout = Mathf.clamp(0f, alphaCutout, 1f);
    }

    @Override
    public int bindDeffered(Material material, Shader shader, int texturesAllocated, ShaderAttributes shaderAttributes) {
        int tAllocated = super.bindDeffered(material, shader, texturesAllocated, shaderAttributes);

        // The blend function is chosen before blending is enabled. afterRender resets both, so the
        // two methods must stay paired.
        switch (transparency) {
            case Normal:
                GL.setTransparentBlend();
                break;
            case Additive:
                GL.setAdditiveTransparentBlend();
                break;
            default:
                break;
        }
        GL.enableBlend();

        // Preference order is the combined map from preRender, then the plain albedo, then the
        // shared white texture. This keeps the sampler supplied whenever the shader declares it.
        if (shaderAttributes.albedoAttribute.present(shader)) {
            if (TextureInstance.isRenderable(albedoAlphaMap))
                tAllocated = GraphicsEngine.bindTexture(tAllocated, albedoAlphaMap, shaderAttributes.albedoAttribute.get());
            else if (Texture.isRenderable(albedo))
                tAllocated = GraphicsEngine.bindTexture(tAllocated, albedo.instance, shaderAttributes.albedoAttribute.get());
            else
                tAllocated = GraphicsEngine.bindTexture(tAllocated, TextureManager.whiteTexture, shaderAttributes.albedoAttribute.get());
        }

        // The else belongs to the inner if. When the shader lacks the attribute nothing is bound,
        // and when the map is missing or not renderable the black texture is bound. Roughness,
        // metallic, emissive, AO and height repeat this shape.
        if (shaderAttributes.normalAttribute.present(shader))
            if (Texture.isRenderable(normal) && isVIPForMaterials())
                tAllocated = GraphicsEngine.bindTexture(tAllocated, normal.instance, shaderAttributes.normalAttribute.get());
            else
                tAllocated = GraphicsEngine.bindTexture(tAllocated, TextureManager.blackTexture, shaderAttributes.normalAttribute.get());

        if (shaderAttributes.roughnessAttribute.present(shader))
            if (Texture.isRenderable(roughness) && isVIPForMaterials())
                tAllocated = GraphicsEngine.bindTexture(tAllocated, roughness.instance, shaderAttributes.roughnessAttribute.get());
            else
                tAllocated = GraphicsEngine.bindTexture(tAllocated, TextureManager.blackTexture, shaderAttributes.roughnessAttribute.get());

        if (shaderAttributes.metallicAttribute.present(shader))
            if (Texture.isRenderable(metallic) && isVIPForMaterials()) {
                // Both counters go up only when a real metallic map is bound, once for the camera
                // and once in total. The black fallback is not counted.
                GraphicsEngine.Statistic.PerCameraStatistic.metallicCount++;
                GraphicsEngine.Statistic.metallicCount++;
                tAllocated = GraphicsEngine.bindTexture(tAllocated, metallic.instance, shaderAttributes.metallicAttribute.get());
            } else
                tAllocated = GraphicsEngine.bindTexture(tAllocated, TextureManager.blackTexture, shaderAttributes.metallicAttribute.get());

        if (shaderAttributes.emissiveAttribute.present(shader))
            if (Texture.isRenderable(emissive) && isVIPForMaterials())
                tAllocated = GraphicsEngine.bindTexture(tAllocated, emissive.instance, shaderAttributes.emissiveAttribute.get());
            else
                tAllocated = GraphicsEngine.bindTexture(tAllocated, TextureManager.blackTexture, shaderAttributes.emissiveAttribute.get());

        // AO falls back to the white texture, unlike the other optional maps here, which fall back
        // to black.
        if (shaderAttributes.aoAttribute.present(shader))
            if (Texture.isRenderable(ao) && isVIPForMaterials())
                tAllocated = GraphicsEngine.bindTexture(tAllocated, ao.instance, shaderAttributes.aoAttribute.get());
            else
                tAllocated = GraphicsEngine.bindTexture(tAllocated, TextureManager.whiteTexture, shaderAttributes.aoAttribute.get());

        if (shaderAttributes.heightAttribute.present(shader))
            if (Texture.isRenderable(height) && isVIPForMaterials())
                tAllocated = GraphicsEngine.bindTexture(tAllocated, height.instance, shaderAttributes.heightAttribute.get());
            else
                tAllocated = GraphicsEngine.bindTexture(tAllocated, TextureManager.blackTexture,
                        shaderAttributes.heightAttribute.get());

        // The default intensity of 1 uploads 0.01, and an intensity of 100 uploads 1.
        if (shaderAttributes.heightIntensityAttribute.present(shader))
            GL.glUniform1f(shaderAttributes.heightIntensityAttribute.get(), heightIntensity / 100f);


        if (shaderAttributes.diffuseAttribute.present(shader))
            GL.glUniform4f(shaderAttributes.diffuseAttribute.get(),
                    diffuse.getFloatRed(), diffuse.getFloatGreen(), diffuse.getFloatBlue(), diffuse.getFloatAlpha());

        // Each tiling and offset pair is uploaded whenever its uniform exists, whether or not the
        // matching map is set.
        if (shaderAttributes.albedoTillingAttribute.present(shader))
            GL.glUniform2f(shaderAttributes.albedoTillingAttribute.get(), uv.albedoTilling.instance.x, uv.albedoTilling.instance.y);

        if (shaderAttributes.albedoOffsetAttribute.present(shader))
            GL.glUniform2f(shaderAttributes.albedoOffsetAttribute.get(), uv.albedoOffset.instance.x, uv.albedoOffset.instance.y);

        if (shaderAttributes.normalTillingAttribute.present(shader))
            GL.glUniform2f(shaderAttributes.normalTillingAttribute.get(), uv.normalTilling.instance.x, uv.normalTilling.instance.y);

        if (shaderAttributes.normalOffsetAttribute.present(shader))
            GL.glUniform2f(shaderAttributes.normalOffsetAttribute.get(), uv.normalOffset.instance.x, uv.normalOffset.instance.y);

        if (shaderAttributes.roughnessTillingAttribute.present(shader))
            GL.glUniform2f(shaderAttributes.roughnessTillingAttribute.get(), uv.roughnessTilling.instance.x, uv.roughnessTilling.instance.y);

        if (shaderAttributes.roughnessOffsetAttribute.present(shader))
            GL.glUniform2f(shaderAttributes.roughnessOffsetAttribute.get(), uv.roughnessOffset.instance.x, uv.roughnessOffset.instance.y);

        if (shaderAttributes.metallicTillingAttribute.present(shader))
            GL.glUniform2f(shaderAttributes.metallicTillingAttribute.get(), uv.metallicTilling.instance.x, uv.metallicTilling.instance.y);

        if (shaderAttributes.metallicOffsetAttribute.present(shader))
            GL.glUniform2f(shaderAttributes.metallicOffsetAttribute.get(), uv.metallicOffset.instance.x, uv.metallicOffset.instance.y);

        if (shaderAttributes.aoTillingAttribute.present(shader))
            GL.glUniform2f(shaderAttributes.aoTillingAttribute.get(), uv.aoTilling.instance.x, uv.aoTilling.instance.y);

        if (shaderAttributes.aoOffsetAttribute.present(shader))
            GL.glUniform2f(shaderAttributes.aoOffsetAttribute.get(), uv.aoOffset.instance.x, uv.aoOffset.instance.y);

        if (shaderAttributes.emissiveTillingAttribute.present(shader))
            GL.glUniform2f(shaderAttributes.emissiveTillingAttribute.get(), uv.emissiveTilling.instance.x, uv.emissiveTilling.instance.y);

        if (shaderAttributes.emissiveOffsetAttribute.present(shader))
            GL.glUniform2f(shaderAttributes.emissiveOffsetAttribute.get(), uv.emissiveOffset.instance.x, uv.emissiveOffset.instance.y);

        if (shaderAttributes.heightTillingAttribute.present(shader))
            GL.glUniform2f(shaderAttributes.heightTillingAttribute.get(), uv.heightTilling.instance.x, uv.heightTilling.instance.y);

        if (shaderAttributes.heightOffsetAttribute.present(shader))
            GL.glUniform2f(shaderAttributes.heightOffsetAttribute.get(), uv.heightOffset.instance.x, uv.heightOffset.instance.y);

        if (shaderAttributes.alphaCutoutAttribute.present(shader))
            GL.glUniform1f(shaderAttributes.alphaCutoutAttribute.get(), alphaCutout);

        // This location is an int compared with 0 instead of a present(shader) check. It receives
        // the specular slider's value.
        if (shaderAttributes.u_roughnessIntensity >= 0)
            GL.glUniform1f(shaderAttributes.u_roughnessIntensity, specular.getValue());

        if (shaderAttributes.uvSizeAttribute.present(shader))
            GL.glUniform1f(shaderAttributes.uvSizeAttribute.get(), uvSize);

        return tAllocated;
    }


    @Override
    public void afterRender() {
        GL.setNormalBlend();
        GL.disableBlend();
    }

    @Override
    public void saveData(List<SerializableShaderEntry> dataList){
        List<SerializableShaderEntry> usedEntries = new ArrayList<>();
        SerializableShaderEntry entry;

        entry = SerializableShaderEntry.findOrCreate("discardEdges", "Boolean", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, discardEdges);

        entry = SerializableShaderEntry.findOrCreate("receiveLight", "Boolean", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, receiveLight);

        entry = SerializableShaderEntry.findOrCreate("alphaCutout", "Float", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, alphaCutout);

        // Some keys differ from field names: specular saves as specularIntensity, normal as
        // normalMap, roughness as roughnessMap and alpha as alphaMap. restoreData must use the
        // same strings.
        entry = SerializableShaderEntry.findOrCreate("specularIntensity", "Float", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, specular.getValue());

        entry = SerializableShaderEntry.findOrCreate("diffuse", "Color", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, diffuse.instance);

        entry = SerializableShaderEntry.findOrCreate("albedo", "Texture", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, albedo);

        entry = SerializableShaderEntry.findOrCreate("normalMap", "Texture", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, normal);

        entry = SerializableShaderEntry.findOrCreate("roughnessMap", "Texture", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, roughness);

        entry = SerializableShaderEntry.findOrCreate("aoMap", "Texture", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, ao);

        entry = SerializableShaderEntry.findOrCreate("metallicMap", "Texture", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, metallic);

        entry = SerializableShaderEntry.findOrCreate("emissiveMap", "Texture", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, emissive);

        entry = SerializableShaderEntry.findOrCreate("heightMap", "Texture", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, height);

        entry = SerializableShaderEntry.findOrCreate("heightIntensity", "Float", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, heightIntensity);

        entry = SerializableShaderEntry.findOrCreate("alphaMap", "Texture", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, alpha);

        // Enums are stored by name, and restoreData reads them back with valueOf.
        entry = SerializableShaderEntry.findOrCreate("uvSource", "String", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, uvSource.toString());

        entry = SerializableShaderEntry.findOrCreate("uvSize", "Float", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, uvSize);

        entry = SerializableShaderEntry.findOrCreate("transparency", "String", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, transparency.toString());

        entry = SerializableShaderEntry.findOrCreate("minimalAlphaIntensity", "Float", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, minimalAlphaIntensity);

        // UV entries are appended to usedEntries before the list swap, so they are kept.
        uv.saveData(dataList, usedEntries);

        // Clearing comes after all lookups, because findOrCreate searches dataList and usedEntries
        // may hold entries taken from it.
        dataList.clear();
        dataList.addAll(usedEntries);
    }

    @Override
    public void restoreData(List<SerializableShaderEntry> dataList){
        SerializableShaderEntry entry;

        entry = SerializableShaderEntry.find("discardEdges", "Boolean", dataList);
        if(entry != null)
            discardEdges = SerializableShaderEntry.booleanFromData(entry);

        entry = SerializableShaderEntry.find("receiveLight", "Boolean", dataList);
        if(entry != null)
            receiveLight = SerializableShaderEntry.booleanFromData(entry);

        entry = SerializableShaderEntry.find("alphaCutout", "Float", dataList);
        if(entry != null)
            alphaCutout = SerializableShaderEntry.floatFromData(entry);

        entry = SerializableShaderEntry.find("specularIntensity", "Float", dataList);
        if(entry != null)
            specular.setValue(SerializableShaderEntry.floatFromData(entry));

        entry = SerializableShaderEntry.find("diffuse", "Color", dataList);
        if(entry != null) {
            ColorINT colorData = SerializableShaderEntry.colorFromData(entry);
            if(colorData != null)
                diffuse = colorData.toJAVARuntime();
        } else {
            // Falls back to an entry named color when diffuse is absent. When both exist, diffuse
            // is used and color is ignored.
            entry = SerializableShaderEntry.find("color", "Color", dataList);
            if(entry != null) {
                ColorINT colorData = SerializableShaderEntry.colorFromData(entry);
                if(colorData != null)
                    diffuse = colorData.toJAVARuntime();
            }
        }

        entry = SerializableShaderEntry.find("albedo", "Texture", dataList);
        if(entry != null) {
            TextureInstance textureData = SerializableShaderEntry.textureFromData(entry);
            if(textureData != null)
                albedo = textureData.toJAVARuntime();
        } else {
            // Uses the same kind of fallback for albedo, through an entry named texture.
            entry = SerializableShaderEntry.find("texture", "Texture", dataList);
            if(entry != null) {
                TextureInstance textureData = SerializableShaderEntry.textureFromData(entry);
                if(textureData != null)
                    albedo = textureData.toJAVARuntime();
            }
        }

        entry = SerializableShaderEntry.find("normalMap", "Texture", dataList);
        if(entry != null) {
            TextureInstance textureData = SerializableShaderEntry.textureFromData(entry);
            if(textureData != null)
                normal = textureData.toJAVARuntime();
        }

        entry = SerializableShaderEntry.find("roughnessMap", "Texture", dataList);
        if(entry != null) {
            TextureInstance textureData = SerializableShaderEntry.textureFromData(entry);
            if(textureData != null)
                roughness = textureData.toJAVARuntime();
        }

        entry = SerializableShaderEntry.find("aoMap", "Texture", dataList);
        if(entry != null) {
            TextureInstance textureData = SerializableShaderEntry.textureFromData(entry);
            if(textureData != null)
                ao = textureData.toJAVARuntime();
        }

        entry = SerializableShaderEntry.find("metallicMap", "Texture", dataList);
        if(entry != null) {
            TextureInstance textureData = SerializableShaderEntry.textureFromData(entry);
            if(textureData != null)
                metallic = textureData.toJAVARuntime();
        }

        entry = SerializableShaderEntry.find("emissiveMap", "Texture", dataList);
        if(entry != null) {
            TextureInstance textureData = SerializableShaderEntry.textureFromData(entry);
            if(textureData != null)
                emissive = textureData.toJAVARuntime();
        }

        entry = SerializableShaderEntry.find("heightMap", "Texture", dataList);
        if(entry != null) {
            TextureInstance textureData = SerializableShaderEntry.textureFromData(entry);
            if(textureData != null)
                height = textureData.toJAVARuntime();
        }

        entry = SerializableShaderEntry.find("heightIntensity", "Float", dataList);
        if(entry != null)
            heightIntensity = SerializableShaderEntry.floatFromData(entry);

        entry = SerializableShaderEntry.find("alphaMap", "Texture", dataList);
        if(entry != null) {
            TextureInstance textureData = SerializableShaderEntry.textureFromData(entry);
            if(textureData != null)
                alpha = textureData.toJAVARuntime();
        }

        entry = SerializableShaderEntry.find("uvSource", "String", dataList);
        // valueOf throws IllegalArgumentException for a stored name that is not a UV constant,
        // which stops the restore before the later fields.
        if(entry != null)
            uvSource = UV.valueOf(SerializableShaderEntry.stringFromData(entry));

        entry = SerializableShaderEntry.find("uvSize", "Float", dataList);
        if(entry != null)
            uvSize = SerializableShaderEntry.floatFromData(entry);

        entry = SerializableShaderEntry.find("transparency", "String", dataList);
        // The same valueOf rule applies to transparency.
        if(entry != null)
            transparency = Transparency.valueOf(SerializableShaderEntry.stringFromData(entry));

        entry = SerializableShaderEntry.find("minimalAlphaIntensity", "Float", dataList);
        if(entry != null)
            minimalAlphaIntensity = SerializableShaderEntry.floatFromData(entry);

        // UV vectors are restored last, from the same list.
        uv.restoreData(dataList);
    }

    @Override
    public Vector2 findVector2(String entry) {
        Vector2 value = null;
        try { value = uv.findVector2(entry); } catch (Exception ignored) { return super.findVector2(entry); }
        if(value != null) return value;
        return null;
    }

    @Override
    public void setVector2(String entry, Vector2 vector2) {
        try {
            uv.setVector2(entry, vector2);
        } catch (Exception ignored) { super.setVector2(entry, vector2); }
    }

    @Override
    public boolean isOrderedByZ() {
        return true;
    }

    @Override
    public ShaderBinder copy() {
        // Texture references are shared between the copy and this binder. Diffuse and the UVs are
        // duplicated, so changing one does not change the other.
        TransparentPBRBinder copy = new TransparentPBRBinder();

        // Fields are copied one by one, so a new field needs its own line here. albedoAlphaMap and
        // the last* fields are not copied, so the copy builds its own combined map on its first
        // preRender.
        copy.albedo = this.albedo;
        copy.diffuse = this.diffuse.copy();
        copy.normal = this.normal;
        copy.roughness = this.roughness;
        copy.metallic = this.metallic;
        copy.ao = this.ao;
        copy.emissive = this.emissive;
        copy.height = this.height;

        copy.alpha = this.alpha;
        // The copy keeps its own FloatSlider and takes only the value.
        copy.specular.setValue(this.specular.getValue());
        copy.receiveLight = this.receiveLight;
        copy.transparency = this.transparency;

        copy.alphaCutout = this.alphaCutout;
        copy.heightIntensity = this.heightIntensity;
        copy.discardEdges = this.discardEdges;
        copy.minimalAlphaIntensity = this.minimalAlphaIntensity;

        // The UV vectors go through save and restore, which give the copy vectors of its own.
        copy.uvSource = this.uvSource;
        copy.uvSize = this.uvSize;
        List<SerializableShaderEntry> uvData = new ArrayList<>();
        // The list of used entries is discarded here, and only uvData is read back.
        this.uv.saveData(uvData, new ArrayList<SerializableShaderEntry>());
        copy.uv.restoreData(uvData);

        return copy;
    }

    /**
     * Returns true in this class, so every isVIPForMaterials check in parallelPreRender and
     * bindDeffered passes, and those checks then depend only on whether a map is set or
     * renderable.
     */
    public boolean isVIPForMaterials(){
        return true;
    }

}
