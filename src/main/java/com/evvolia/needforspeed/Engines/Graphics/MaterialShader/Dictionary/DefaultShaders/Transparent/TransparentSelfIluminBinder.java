/*
 * Holds the settings of a self-illuminated transparent material and turns them into shader state.
 * parallelPreRender derives deferred-pass conditions from the fields and the loaded world's
 * tonemap setting, then clamps alphaCutout; bindDeffered sets the blend function, binds the albedo
 * and height textures and uploads uniforms, passing the texture unit from one bind to the next.
 * saveData and restoreData map fields to named serialized entries, leaving the four UV vectors to
 * the nested UVs class, which reflects over its own field names. findVector2 and setVector2 try
 * UVs first and fall back to the base binder when UVs throws.
 */
package com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Transparent;

import JAVARuntime.Color;
import JAVARuntime.Order;
import JAVARuntime.Texture;

import com.evvolia.needforspeed.Engines.Engine.ClassInspector.InternalDisplayableClass;
import com.evvolia.needforspeed.Engines.Engine.Color.ColorINT;
import com.evvolia.needforspeed.Engines.Engine.Material.EntryNotFoundException;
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
import com.evvolia.needforspeed.Engines.Graphics.OGL.GL;
import com.evvolia.needforspeed.Engines.Graphics.RuntimeShading.Shader;
import com.evvolia.needforspeed.Engines.Utils.Mathematicals.Mathf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Public fields hold the material settings that are saved, restored, copied and bound; the private
 * ShaderAttribute fields name the uniforms that bindDeffered writes those settings to.
 */
@InternalDisplayableClass
public class TransparentSelfIluminBinder extends ShaderBinder {
    /**
     * Condition names passed to deferredPass.setCondition; they match names registered in
     * Transparent.selfIluminBuild, and discardEdgesCondition doubles as the serialized key for
     * discardEdges.
     */
    private static final String hasAlbedoCondition = "hasAlbedo";
    private static final String enableAlphaCutoutCondition = "enableAlphaCutout";
    private static final String hasHeightCondition = "hasHeight";
    private static final String discardEdgesCondition = "discardEdges";
    private static final String enableTonemapCondition = "enableTonemap";
    private static final String enableUncharted2Condition = "enableUncharted2";
    private static final String enableACESCondition = "enableACES";
    private static final String enableFogCondition = "enableFog";

    @Order(idx = 1)
    public Texture albedo;

    @Order(idx = 6)
    public Texture height;


    /**
     * Cutout threshold: any value above zero turns on enableAlphaCutout, and parallelPreRender
     * clamps it into 0..1, so 1.5 enables the cutout and is stored as 1.0.
     */
    @Order(idx = -2)
    public float alphaCutout = 0.0f;

    /**
     * Picks the GL blend function in bindDeffered and is saved by enum constant name, so renaming
     * a constant makes valueOf throw when older saved data is restored.
     */
    @Order(idx = -1)
    public Transparency transparency = Transparency.Normal;

    @Order(idx = 0)
    public Color diffuse = new Color(255, 255, 255);


    /**
     * A value of zero turns hasHeight off; bindDeffered uploads it divided by 100, so the default
     * 1.0 reaches the shader as 0.01 and 50 reaches it as 0.5.
     */
    @Order(idx = 7)
    public float heightIntensity = 1.0f;

    @Order(idx = 8)
    public boolean discardEdges = false;

    @Order(idx = 10)
    public UVs uv = new UVs();

    /**
     * Each uniform is written only when its present(shader) check passes for the shader being
     * bound.
     */
    private final ShaderAttribute albedoAttribute = new ShaderAttribute("albedo");
    private final ShaderAttribute heightAttribute = new ShaderAttribute("heigthMap");
    private final ShaderAttribute diffuseAttribute = new ShaderAttribute("diffuse"); // vec4

    private final ShaderAttribute alphaCutoutAttribute = new ShaderAttribute("u_alphaCutout"); // float

    /**
     * Tiling and offset uniforms, fed from the x and y of the matching UVs vectors.
     */
    private final ShaderAttribute albedoTillingAttribute = new ShaderAttribute("u_albedoTilling"); // vec2
    private final ShaderAttribute albedoOffsetAttribute = new ShaderAttribute("u_albedoOffset"); // vec2

    private final ShaderAttribute heightTillingAttribute = new ShaderAttribute("u_heightTilling"); // vec2
    private final ShaderAttribute heightOffsetAttribute = new ShaderAttribute("u_heightOffset"); // vec2
    private final ShaderAttribute heightIntensityAttribute = new ShaderAttribute("u_heightIntensity"); // float

    private Field[] fields = null;

    @Override
    public void preRender() {
        super.preRender();

    }

    /**
     * Sets every deferred-pass condition this binder controls from the current field values, then
     * normalises alphaCutout.
     */
    @Override
    public void parallelPreRender(ParallelPreRenderArgument args) {
        super.parallelPreRender(args);

        args.deferredPass.setCondition(hasAlbedoCondition, this.albedo != null);
        // The test reads the value before the clamp below and still agrees with it, because
        // clamping keeps a positive value positive and turns a negative one into 0; for example
        // -0.3 leaves the cutout off and is stored as 0.0.
        args.deferredPass.setCondition(enableAlphaCutoutCondition, alphaCutout > 0.0f);
        // Height needs both a texture and a nonzero intensity, so an intensity of 0 turns
        // hasHeight off even when a map is assigned.
        args.deferredPass.setCondition(hasHeightCondition, this.height != null && heightIntensity != 0);

        args.deferredPass.setCondition(discardEdgesCondition, this.discardEdges);

        // Fog is forced off for this material whatever the world settings are.
        args.deferredPass.setCondition(enableFogCondition, false);

        // Without a loaded world the three tonemap conditions are left untouched by this call.
        if (WorldController.loadedWorld != null) {
            LigthSettings lightSettings = WorldController.loadedWorld.getLigthSettings();

            // Any tonemap other than Disabled enables tonemapping, and Uncharted2 and ACES each
            // add their own flag; selecting ACES sets enableTonemap and enableACES and clears
            // enableUncharted2.
            args.deferredPass.setCondition(enableTonemapCondition, lightSettings.tonemapV2 != LigthSettings.Tonemap.Disabled);
            args.deferredPass.setCondition(enableUncharted2Condition, lightSettings.tonemapV2 == LigthSettings.Tonemap.Uncharted2);

            args.deferredPass.setCondition(enableACESCondition, lightSettings.tonemapV2 == LigthSettings.Tonemap.ACES);
        }

        // Clamped after the conditions so that the value bindDeffered uploads stays in 0..1; if
        // this method has not run, bindDeffered sends whatever is stored.
        alphaCutout = Mathf.clamp(0.0f, alphaCutout, 1.0f);
    }

    /**
     * Starts from the unit returned by the base binder and hands it to each bindTexture call in
     * turn, each call taking the value the previous one returned; the final value is returned to
     * the caller.
     */
    @Override
    public int bindDeffered(Material material, Shader shader, int texturesAllocated, ShaderAttributes shaderAttributes) {
        int unit = super.bindDeffered(material, shader, texturesAllocated, shaderAttributes);

        // Blend mode is GL state, so it is set, and blending turned on, on every bind.
        switch (transparency) {
            case Normal:
                GL.setNormalBlend();
                break;
            case Additive:
                GL.setAdditiveBlend();
                break;
        }
        GL.enableBlend();

        // A missing or non-renderable albedo still gets a texture bound, the white one, so the
        // albedo uniform is bound either way; the height map falls back to the black texture in
        // the same way below.
        if (albedoAttribute.present(shader)) {
            if (Texture.isRenderable(this.albedo)) {
                unit = GraphicsEngine.bindTexture(unit, this.albedo.instance, albedoAttribute.get());
            } else {
                unit = GraphicsEngine.bindTexture(unit, TextureManager.whiteTexture, albedoAttribute.get());
            }
        }

        if (heightAttribute.present(shader)) {
            if (Texture.isRenderable(this.height)) {
                unit = GraphicsEngine.bindTexture(unit, this.height.instance, heightAttribute.get());
            } else {
                unit = GraphicsEngine.bindTexture(unit, TextureManager.blackTexture, heightAttribute.get());
            }
        }

        if (heightIntensityAttribute.present(shader)) {
            GL.glUniform1f(heightIntensityAttribute.get(), this.heightIntensity / 100.0f);
        }

        if (diffuseAttribute.present(shader)) {
            GL.glUniform4f(diffuseAttribute.get(), this.diffuse.getFloatRed(), this.diffuse.getFloatGreen(), this.diffuse.getFloatBlue(), this.diffuse.getFloatAlpha());
        }

        if (this.albedoTillingAttribute.present(shader)) {
            GL.glUniform2f(this.albedoTillingAttribute.get(), this.uv.albedoTilling.instance.x, this.uv.albedoTilling.instance.y);
        }
        if (this.albedoOffsetAttribute.present(shader)) {
            GL.glUniform2f(this.albedoOffsetAttribute.get(), this.uv.albedoOffset.instance.x, this.uv.albedoOffset.instance.y);
        }
        if (this.heightTillingAttribute.present(shader)) {
            GL.glUniform2f(this.heightTillingAttribute.get(), this.uv.heightTilling.instance.x, this.uv.heightTilling.instance.y);
        }
        if (this.heightOffsetAttribute.present(shader)) {
            GL.glUniform2f(this.heightOffsetAttribute.get(), this.uv.heightOffset.instance.x, this.uv.heightOffset.instance.y);
        }
        if (alphaCutoutAttribute.present(shader)) {
            GL.glUniform1f(alphaCutoutAttribute.get(), this.alphaCutout);
        }

        return unit;
    }

    /**
     * Writes each setting under a fixed key and type and collects every entry written in
     * usedEntries. The list is then replaced by usedEntries alone, so any key not written on this
     * save is dropped, including the legacy color and texture keys that restoreData still accepts.
     */
    @Override
    public void saveData(List<SerializableShaderEntry> dataList) {
        List<SerializableShaderEntry> usedEntries = new ArrayList<>();

        // Saved by enum name, so Additive is stored as the string Additive and
        // Transparency.valueOf turns it back on restore.
        SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("transparency", "String", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, this.transparency.toString());

        entry = SerializableShaderEntry.findOrCreate(discardEdgesCondition, "Boolean", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, this.discardEdges);

        entry = SerializableShaderEntry.findOrCreate("alphaCutout", "Float", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, this.alphaCutout);

        entry = SerializableShaderEntry.findOrCreate("diffuse", "Color", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, this.diffuse.instance);

        entry = SerializableShaderEntry.findOrCreate("albedo", "Texture", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, this.albedo);

        // Saved under heightMap, the same key restoreData reads; this.height is null when no map
        // is assigned and is still written.
        entry = SerializableShaderEntry.findOrCreate("heightMap", "Texture", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, this.height);

        entry = SerializableShaderEntry.findOrCreate("heightIntensity", "Float", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, this.heightIntensity);

        // ==== UVs ====

        this.uv.saveData(dataList, usedEntries);

        // Must stay after uv.saveData, which adds its entries to usedEntries; anything in dataList
        // not collected by then is discarded.
        dataList.clear();
        dataList.addAll(usedEntries);
    }

    /**
     * Each setting is read only when its entry exists, so an absent key leaves the field at its
     * current value; the uv vectors are restored last through UVs.restoreData.
     */
    @Override
    public void restoreData(List<SerializableShaderEntry> dataList) {
        SerializableShaderEntry entry = SerializableShaderEntry.find("transparency", "String", dataList);
        if (entry != null) {
            // valueOf throws IllegalArgumentException for a name that is not a Transparency
            // constant.
            this.transparency = Transparency.valueOf(SerializableShaderEntry.stringFromData(entry));
        }

        entry = SerializableShaderEntry.find(discardEdgesCondition, "Boolean", dataList);
        if (entry != null) {
            this.discardEdges = SerializableShaderEntry.booleanFromData(entry);
        }

        entry = SerializableShaderEntry.find("alphaCutout", "Float", dataList);
        if (entry != null) {
            this.alphaCutout = SerializableShaderEntry.floatFromData(entry);
        }

        // The older color key is tried only when no diffuse entry exists; a diffuse entry that
        // decodes to null leaves the colour as it was and does not consult color.
        entry = SerializableShaderEntry.find("diffuse", "Color", dataList);
        if (entry != null) {
            ColorINT o = SerializableShaderEntry.colorFromData(entry);
            if (o != null) {
                this.diffuse = o.toJAVARuntime();
            }
        } else {
            entry = SerializableShaderEntry.find("color", "Color", dataList);
            if (entry != null) {
                ColorINT o = SerializableShaderEntry.colorFromData(entry);
                if (o != null) {
                    this.diffuse = o.toJAVARuntime();
                }
            }
        }

        // Same fallback rule as diffuse, with texture as the older key.
        entry = SerializableShaderEntry.find("albedo", "Texture", dataList);
        if (entry != null) {
            TextureInstance o = SerializableShaderEntry.textureFromData(entry);
            if (o != null) {
                this.albedo = o.toJAVARuntime();
            }
        } else {
            entry = SerializableShaderEntry.find("texture", "Texture", dataList);
            if (entry != null) {
                TextureInstance o = SerializableShaderEntry.textureFromData(entry);
                if (o != null) {
                    this.albedo = o.toJAVARuntime();
                }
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

        // ===== UV ====

        this.uv.restoreData(dataList);

    }

    /**
     * Asks UVs first. A name UVs does not know makes it throw EntryNotFoundException, and the
     * catch passes the lookup to the base binder. A UVs match whose instance is null returns null
     * without reaching the base. For example, albedoOffset in any letter case resolves from uv.
     */
    @Override
    public Vector2 findVector2(String entry) {
        try {
            Vector2 value = this.uv.findVector2(entry);
            if (value != null) {
                return value;
            }
        } catch (Exception e) {
            return super.findVector2(entry);
        }

        return null;
    }

    /**
     * Same routing as findVector2: UVs matches its four names case-insensitively, and any
     * exception it throws sends the value to the base binder instead.
     */
    @Override
    public void setVector2(String entry, Vector2 vector2) {
        try {
            this.uv.setVector2(entry, vector2);
        } catch (Exception e) {
            super.setVector2(entry, vector2);
        }
    }

    /**
     * Reports true for every instance, whatever the transparency mode.
     */
    @Override
    public boolean isOrderedByZ() {
        return true;
    }

    /**
     * Textures are shared with the new binder by reference. diffuse and uv go through their own
     * copy methods rather than being shared.
     */
    @Override
    public ShaderBinder copy() {
        TransparentSelfIluminBinder c = new TransparentSelfIluminBinder();

        c.albedo = this.albedo;
        c.height = this.height;

        c.alphaCutout = this.alphaCutout;
        c.heightIntensity = this.heightIntensity;

        c.discardEdges = this.discardEdges;

        c.transparency = this.transparency;

        c.diffuse = this.diffuse.copy();

        c.uv = this.uv.copy();

        return c;
    }

    /* ==== UVs Class ==== */

    @InternalDisplayableClass
    public static class UVs {
        /**
         * Field names double as serialized entry keys and as the names findVector2 and setVector2
         * match, so renaming one stops older data saved under the old name from restoring. Every
         * declared field must be a JAVARuntime.Vector2, because saveData and findVector2 cast
         * without checking and catch only IllegalAccessException. Tiling defaults to 1 and offset
         * to 0.
         */
        @Order(idx = 0)
        public JAVARuntime.Vector2 albedoTilling = new JAVARuntime.Vector2(1.0f);

        @Order(idx = 1)
        public JAVARuntime.Vector2 albedoOffset = new JAVARuntime.Vector2();

        @Order(idx = 3)
        public JAVARuntime.Vector2 heightTilling = new JAVARuntime.Vector2(1.0f);

        @Order(idx = 4)
        public JAVARuntime.Vector2 heightOffset = new JAVARuntime.Vector2();

        public UVs() {

        }

        /**
         * Writes each declared field as a Vector2 entry keyed by its name; a null field is not
         * added to usedEntries, so the outer saveData drops its entry.
         */
        public void saveData(List<SerializableShaderEntry> dataList, List<SerializableShaderEntry> usedEntries) {
            Field[] fields = UVs.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];

                SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate(field.getName(), "Vector2", dataList);
                try {
                    JAVARuntime.Vector2 value = (JAVARuntime.Vector2) field.get(this);

                    if (value != null) {
                        SerializableShaderEntry.setData(entry, value.instance);
                        usedEntries.add(entry);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Sets each field whose name has an entry that decodes to a non-null vector, converting it
         * with toJAVARuntime; the other fields keep their current vectors.
         */
        public void restoreData(List<SerializableShaderEntry> dataList) {
            Field[] fields = UVs.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];

                SerializableShaderEntry entry = SerializableShaderEntry.find(field.getName(), "Vector2", dataList);
                if (entry != null) {
                    Vector2 vector2 = SerializableShaderEntry.vec2FromData(entry);
                    if (vector2 != null) {
                        try {
                            field.set(this, vector2.toJAVARuntime());
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Matches the entry case-insensitively against the field names, so ALBEDOTILLING finds
         * albedoTilling, and returns the wrapped instance; the throw at the end is what sends the
         * outer binder to its base class.
         */
        public Vector2 findVector2(String entry) {
            Field[] fields = UVs.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];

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
         * Replaces the matched field with a JAVARuntime vector built from vector2 and returns
         * after the first match; an unmatched name throws just as in findVector2.
         */
        public void setVector2(String entry, Vector2 vector2) {
            Field[] fields = UVs.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];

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

        /**
         * Copies field by field through reflection, overwriting the defaults the new UVs was built
         * with; Vector2 values go through their copy method and any other value is assigned as is.
         */
        public UVs copy() {
            UVs c = new UVs();

            Field[] fields = UVs.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];

                try {
                    Object value = field.get(this);
                    if (value instanceof JAVARuntime.Vector2) {
                        field.set(c, ((JAVARuntime.Vector2) value).copy());
                    } else {
                        field.set(c, value);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            return c;
        }
    }

    /**
     * The constant names are the strings saveData stores and restoreData passes to valueOf.
     */
    public enum Transparency {Normal, Additive}
}
