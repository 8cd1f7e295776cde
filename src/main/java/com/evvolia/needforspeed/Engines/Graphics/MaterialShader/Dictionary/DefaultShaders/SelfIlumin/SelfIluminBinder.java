/*
 * Holds the per-material settings of the self-illuminated shader and moves them to GL and to saved
 * data. Each frame, parallelPreRender turns the field values and the loaded world's light settings
 * into shader conditions on args.deferredPass and clamps alphaCutout. bindDeffered then binds
 * textures and uploads uniforms for whichever attributes the compiled shader has, passing the
 * texture unit count on from the base binder through each bind. saveData and restoreData
 * round-trip the fields through SerializableShaderEntry lists, with the UV block handled by
 * TransparentSelfIluminBinder.UVs. copy builds a binder with the same settings.
 */
package com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.SelfIlumin;

import JAVARuntime.Color;
import JAVARuntime.Order;
import JAVARuntime.Texture;

import com.evvolia.needforspeed.Engines.Engine.ClassInspector.InternalDisplayableClass;
import com.evvolia.needforspeed.Engines.Engine.Color.ColorINT;
import com.evvolia.needforspeed.Engines.Engine.Material.Material;
import com.evvolia.needforspeed.Engines.Engine.Texture.Manager.TextureManager;
import com.evvolia.needforspeed.Engines.Engine.Texture.TextureInstance;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector2;
import com.evvolia.needforspeed.Engines.Engine.World.Settings.LigthSettings;
import com.evvolia.needforspeed.Engines.Engine.World.WorldController;
import com.evvolia.needforspeed.Engines.Graphics.Generic.ShaderAttribute;
import com.evvolia.needforspeed.Engines.Graphics.Generic.ShaderAttributes;
import com.evvolia.needforspeed.Engines.Graphics.Generic.ShaderBinder;
import com.evvolia.needforspeed.Engines.Graphics.GraphicsEngine;
import com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Deferred.SerializableShaderEntry;
import com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Transparent.TransparentSelfIluminBinder;
import com.evvolia.needforspeed.Engines.Graphics.OGL.GL;
import com.evvolia.needforspeed.Engines.Graphics.RuntimeShading.Shader;
import com.evvolia.needforspeed.Engines.Utils.Mathematicals.Mathf;

import java.util.ArrayList;
import java.util.List;

/**
 * Binder for the unlit (self-illuminated) opaque shader: albedo and height maps, a diffuse
 * tint, alpha cutout and UV tiling. Fog and tonemapping follow the loaded world. Built with true
 * (the "SelfIlumin/DIF" template) its surfaces are drawn in front of everything else.
 */
@InternalDisplayableClass
public class SelfIluminBinder extends ShaderBinder {
    // These strings must equal the conditions registered in SelfIlumin.
    private static final String hasAlbedoCondition = "hasAlbedo";
    private static final String enableAlphaCutoutCondition = "enableAlphaCutout";
    private static final String hasHeightCondition = "hasHeight";
    /**
     * Also serves as the saved key for discardEdges in saveData and restoreData, so renaming it
     * changes the save format.
     */
    private static final String discardEdgesCondition = "discardEdges";
    private static final String enableTonemapCondition = "enableTonemap";
    private static final String enableUncharted2Condition = "enableUncharted2";
    private static final String enableACESCondition = "enableACES";
    private static final String enableFogCondition = "enableFog";
    private static final String fogSQRTCondition = "fogSQRT";

    /**
     * Null turns the hasAlbedo condition off; at bind time an unrenderable albedo is replaced by
     * the white texture.
     */
    @Order(idx = 1)
    public Texture albedo;

    /**
     * Only counts when heightIntensity is non-zero, otherwise hasHeight is off; an unrenderable
     * map binds as black.
     */
    @Order(idx = 6)
    public Texture height;

    /**
     * A value of 0 turns the cutout condition off; each parallelPreRender clamps it.
     */
    @Order(idx = -2)
    public float alphaCutout = 0.0f;

    /**
     * Sent as a vec4 of 0..1 floats, alpha included.
     */
    @Order(idx = 0)
    public Color diffuse = new Color(255, 255, 255);

    /**
     * Divided by 100 when uploaded, so the default 1 reaches the shader as 0.01.
     */
    @Order(idx = 7)
    public float heightIntensity = 1.0f;

    @Order(idx = 8)
    public boolean discardEdges = false;

    /**
     * Holds the albedo and height tiling and offset pairs; findVector2 and setVector2 reach them
     * by name.
     */
    @Order(idx = 10)
    public TransparentSelfIluminBinder.UVs uv = new TransparentSelfIluminBinder.UVs();

    /**
     * Fixed at construction and carried over by copy.
     */
    private final boolean drawInFront;

    /**
     * Every use checks present(shader) before get(), so uniforms missing from a compiled variant
     * are skipped.
     */
    private final ShaderAttribute albedoAttribute = new ShaderAttribute("albedo");
    /**
     * Looks up the sampler "heigthMap", while the saved key in saveData and restoreData is
     * "heightMap"; the two strings are separate.
     */
    private final ShaderAttribute heightAttribute = new ShaderAttribute("heigthMap");
    private final ShaderAttribute diffuseAttribute = new ShaderAttribute("diffuse"); // vec4
    private final ShaderAttribute alphaCutoutAttribute = new ShaderAttribute("u_alphaCutout"); // float
    private final ShaderAttribute albedoTillingAttribute = new ShaderAttribute("u_albedoTilling"); // vec2
    private final ShaderAttribute albedoOffsetAttribute = new ShaderAttribute("u_albedoOffset"); // vec2
    private final ShaderAttribute heightTillingAttribute = new ShaderAttribute("u_heightTilling"); // vec2
    private final ShaderAttribute heightOffsetAttribute = new ShaderAttribute("u_heightOffset"); // vec2
    private final ShaderAttribute heightIntensityAttribute = new ShaderAttribute("u_heightIntensity"); // float

    /**
     * Builds the binder that is not drawn in front.
     */
    public SelfIluminBinder() {
        this(false);
    }

    public SelfIluminBinder(boolean drawInFront) {
        this.drawInFront = drawInFront;
    }

    @Override
    public void parallelPreRender(ParallelPreRenderArgument args) {
        // The base conditions are set first, then this shader's own.
        super.parallelPreRender(args);

        args.deferredPass.setCondition(hasAlbedoCondition, this.albedo != null);
        args.deferredPass.setCondition(enableAlphaCutoutCondition, alphaCutout > 0.0f);
        // Example: a height map with heightIntensity 0 leaves hasHeight false.
        args.deferredPass.setCondition(hasHeightCondition, this.height != null && heightIntensity != 0);
        args.deferredPass.setCondition(discardEdgesCondition, this.discardEdges);

        // With no world loaded, the world-driven switches keep their last values.
        if (WorldController.loadedWorld != null) {
            LigthSettings ls = WorldController.loadedWorld.getLigthSettings();

            // Tonemapping stays on for any mode but Disabled; the two switches below pick
            // Uncharted2 or ACES, and any other mode turns on neither.
            args.deferredPass.setCondition(enableTonemapCondition, ls.tonemapV2 != LigthSettings.Tonemap.Disabled);
            args.deferredPass.setCondition(enableUncharted2Condition, ls.tonemapV2 == LigthSettings.Tonemap.Uncharted2);
            args.deferredPass.setCondition(enableACESCondition, ls.tonemapV2 == LigthSettings.Tonemap.ACES);

            // Fog needs both the world switch and a fog colour whose alpha is above 0.
            args.deferredPass.setCondition(enableFogCondition, ls.enableFog && ls.fogColor.getFAlpha() > 0);
            // Set from the fog type even when fog itself is off.
            args.deferredPass.setCondition(fogSQRTCondition, ls.fogType == LigthSettings.FogType.LinearSqrt);
        }

        // Clamped after the conditions were set, so this frame's enableAlphaCutout used the
        // unclamped value; the clamped value is what bindDeffered uploads and saveData writes.
        alphaCutout = Mathf.clamp(0.0f, alphaCutout, 1.0f);
    }

    @Override
    public int bindDeffered(Material material, Shader shader, int texturesAllocated, ShaderAttributes shaderAttributes) {
        // The base binder's textures come first; unit is the next free texture unit it returned,
        // and each bind below moves it on.
        int unit = super.bindDeffered(material, shader, texturesAllocated, shaderAttributes);

        // An attribute absent from this shader variant takes no unit.
        if (albedoAttribute.present(shader)) {
            if (Texture.isRenderable(this.albedo)) {
                unit = GraphicsEngine.bindTexture(unit, this.albedo.instance, albedoAttribute.get());
            } else {
                // White stands in for a missing or unrenderable albedo, and it takes a unit just
                // the same.
                unit = GraphicsEngine.bindTexture(unit, TextureManager.whiteTexture, albedoAttribute.get());
            }
        }

        if (heightAttribute.present(shader)) {
            if (Texture.isRenderable(this.height)) {
                unit = GraphicsEngine.bindTexture(unit, this.height.instance, heightAttribute.get());
            } else {
                // Black stands in for a missing or unrenderable height map.
                unit = GraphicsEngine.bindTexture(unit, TextureManager.blackTexture, heightAttribute.get());
            }
        }

        if (heightIntensityAttribute.present(shader)) {
            GL.glUniform1f(heightIntensityAttribute.get(), this.heightIntensity / 100.0f);
        }
        if (diffuseAttribute.present(shader)) {
            GL.glUniform4f(diffuseAttribute.get(), this.diffuse.getFloatRed(), this.diffuse.getFloatGreen(), this.diffuse.getFloatBlue(), this.diffuse.getFloatAlpha());
        }
        if (albedoTillingAttribute.present(shader)) {
            // Tiling and offset are read from the Vector2 instances in the UVs block.
            GL.glUniform2f(albedoTillingAttribute.get(), this.uv.albedoTilling.instance.x, this.uv.albedoTilling.instance.y);
        }
        if (albedoOffsetAttribute.present(shader)) {
            GL.glUniform2f(albedoOffsetAttribute.get(), this.uv.albedoOffset.instance.x, this.uv.albedoOffset.instance.y);
        }
        if (heightTillingAttribute.present(shader)) {
            GL.glUniform2f(heightTillingAttribute.get(), this.uv.heightTilling.instance.x, this.uv.heightTilling.instance.y);
        }
        if (heightOffsetAttribute.present(shader)) {
            GL.glUniform2f(heightOffsetAttribute.get(), this.uv.heightOffset.instance.x, this.uv.heightOffset.instance.y);
        }
        if (alphaCutoutAttribute.present(shader)) {
            GL.glUniform1f(alphaCutoutAttribute.get(), this.alphaCutout);
        }

        // Returned so the caller continues numbering texture units after these.
        return unit;
    }

    /**
     * Saves under the same keys as the transparent self-illuminated binder, so a material keeps its
     * values when switched between the two.
     */
    @Override
    public void saveData(List<SerializableShaderEntry> dataList) {
        // Collects exactly the entries this binder writes; the list is then replaced by them, so
        // keys this binder does not write are dropped.
        List<SerializableShaderEntry> usedEntries = new ArrayList<>();

        SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate(discardEdgesCondition, "Boolean", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, this.discardEdges);

        entry = SerializableShaderEntry.findOrCreate("alphaCutout", "Float", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, this.alphaCutout);

        entry = SerializableShaderEntry.findOrCreate("diffuse", "Color", dataList);
        usedEntries.add(entry);
        // Passes the ColorINT behind the runtime Color, which is written as "r,g,b,a".
        SerializableShaderEntry.setData(entry, this.diffuse.instance);

        entry = SerializableShaderEntry.findOrCreate("albedo", "Texture", dataList);
        usedEntries.add(entry);
        // Only a file texture keeps its path; any other albedo saves null data.
        SerializableShaderEntry.setData(entry, this.albedo);

        entry = SerializableShaderEntry.findOrCreate("heightMap", "Texture", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, this.height);

        entry = SerializableShaderEntry.findOrCreate("heightIntensity", "Float", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, this.heightIntensity);

        // The UV entries outlive the clear below only if the UVs block adds them to usedEntries.
        this.uv.saveData(dataList, usedEntries);

        // Clearing and refilling keeps the caller's list object while dropping entries that were
        // not written again.
        dataList.clear();
        dataList.addAll(usedEntries);
    }

    /**
     * Absent keys leave the current values; legacy "color" and "texture" stand in for "diffuse"
     * and "albedo".
     */
    @Override
    public void restoreData(List<SerializableShaderEntry> dataList) {
        SerializableShaderEntry entry = SerializableShaderEntry.find(discardEdgesCondition, "Boolean", dataList);
        if (entry != null) {
            this.discardEdges = SerializableShaderEntry.booleanFromData(entry);
        }

        entry = SerializableShaderEntry.find("alphaCutout", "Float", dataList);
        if (entry != null) {
            // Empty data reads as 0; the clamp in parallelPreRender applies later.
            this.alphaCutout = SerializableShaderEntry.floatFromData(entry);
        }

        entry = SerializableShaderEntry.find("diffuse", "Color", dataList);
        // The legacy key is read only when "diffuse" is absent.
        if (entry == null) entry = SerializableShaderEntry.find("color", "Color", dataList);
        if (entry != null) {
            ColorINT o = SerializableShaderEntry.colorFromData(entry);
            // Malformed colour text gives null and leaves the current diffuse.
            if (o != null) {
                this.diffuse = o.toJAVARuntime();
            }
        }

        entry = SerializableShaderEntry.find("albedo", "Texture", dataList);
        if (entry == null) entry = SerializableShaderEntry.find("texture", "Texture", dataList);
        if (entry != null) {
            TextureInstance o = SerializableShaderEntry.textureFromData(entry);
            // A blank path gives null and leaves the current albedo.
            if (o != null) {
                this.albedo = o.toJAVARuntime();
            }
        }

        entry = SerializableShaderEntry.find("heightMap", "Texture", dataList);
        if (entry != null) {
            TextureInstance o = SerializableShaderEntry.textureFromData(entry);
            if (o != null) {
                this.height = o.toJAVARuntime();
            }
        }

        entry = SerializableShaderEntry.find("heightIntensity", "Float", dataList);
        if (entry != null) {
            this.heightIntensity = SerializableShaderEntry.floatFromData(entry);
        }

        // The UVs block reads its own keys from the same list.
        this.uv.restoreData(dataList);
    }

    @Override
    public Vector2 findVector2(String entry) {
        // The UVs block is asked first; if it throws, the name goes to the base binder.
        try {
            return this.uv.findVector2(entry);
        } catch (Exception e) {
            return super.findVector2(entry);
        }
    }

    @Override
    public void setVector2(String entry, Vector2 vector2) {
        // Same order as findVector2: the UVs block first, then the base binder if it throws.
        try {
            this.uv.setVector2(entry, vector2);
        } catch (Exception e) {
            super.setVector2(entry, vector2);
        }
    }

    @Override
    public boolean isDrawInFront() {
        return drawInFront;
    }

    @Override
    public ShaderBinder copy() {
        // diffuse and uv go through their own copy methods, while textures and scalar fields are
        // assigned directly.
        SelfIluminBinder c = new SelfIluminBinder(drawInFront);
        c.albedo = this.albedo;
        c.height = this.height;
        c.alphaCutout = this.alphaCutout;
        c.heightIntensity = this.heightIntensity;
        c.discardEdges = this.discardEdges;
        c.diffuse = this.diffuse.copy();
        c.uv = this.uv.copy();
        return c;
    }
}
