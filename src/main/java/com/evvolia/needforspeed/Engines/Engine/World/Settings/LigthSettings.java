/*
 * Holds a world's serializable lighting and post-processing options (colors, tonemapping, fog,
 * specular mode, SSAO, skybox, atmosphere and screen-space reflections), with Gson-exposed
 * defaults. Several getters repair or bound values on read: a null fog type or skybox color is
 * replaced and stored, fog end is bounded by fog start, and gamma by 0.01. The skybox texture is
 * loaded through FileTextureHandler and cached until its path changes. toJAVARuntime hands out one
 * cached LightSettings wrapper built from this object.
 */
package com.evvolia.needforspeed.Engines.Engine.World.Settings;

import JAVARuntime.LightSettings;

import com.evvolia.needforspeed.Engines.Engine.Color.ColorINT;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.evvolia.needforspeed.Engines.Engine.Texture.FileTexture;
import com.evvolia.needforspeed.Engines.Engine.Texture.TextureInstance;
import com.evvolia.needforspeed.Engines.Engine.Texture.Utils.FileTextureHandler;
import com.evvolia.needforspeed.Engines.Utils.Mathematicals.Mathf;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class LigthSettings implements Serializable {

    /**
     * Display names for the specular modes, listed in the same order as the SpecularShader
     * constants, so a constant's ordinal indexes its title.
     */
    public static final List<String> specularTittles = Arrays.asList("Disabled - Fastest",
            "Simple - Fastest", "BRDF - Fast", "GGX - Median", "BRDF + GGX - Slow");

    /**
     * The clear color default has the same components as the BakeSettings default, written in
     * decimal instead of hex.
     */
    @Expose
    public ColorINT clearColor = new ColorINT(148, 203, 255), ambientColor = new ColorINT(0x2A, 0x2F, 0x33), indirectLight = new ColorINT(0.5f, 0.5f, 0.5f);
    @Expose
    public Tonemap tonemapV2 = Tonemap.Disabled;
    @Expose
    public float gamma = 0.9f, exposure = 5.0f, slope = 0.88f, toe = 0.55f, shoulder = 0.26f, blackClip = 0, whiteClip = 0.04f;
    @Expose
    public InspectorEditor fogEditor = new InspectorEditor();
    @Expose
    public boolean enableFog = false;
    @Expose
    public ColorINT fogColor = new ColorINT(0xc5, 0xd1, 0xe3);
    /**
     * fogEnd may be stored below fogStart; getFogEnd bounds it on read.
     */
    @Expose
    public float fogStart = 50, fogEnd = 100;
    @Expose
    public FogType fogType = FogType.LinearSimple;
    @Expose
    public SpecularShader specularModeV3 = SpecularShader.Simple;
    @Expose
    public InspectorEditor ssaoEditor = new InspectorEditor();
    @Expose
    public boolean enableSSAO = false;
    @Expose
    public float ssaoStrength = 0.5f,
            ssaoArea = 4, ssaoBase = 0.01f, ssaoFalloff = 0.001f, ssaoRadius = 0.075f, ssaoBlur = 1f;
    @Expose
    public InspectorEditor skyboxEditor = new InspectorEditor();
    /**
     * Path the skybox texture is loaded from; setSkyboxTextureInstance overwrites it, with null
     * when the instance is not a FileTexture.
     */
    @Expose
    public String skyboxTexture = "Files/Textures/Skybox.png";
    @Expose
    public ColorINT skyboxColor = new ColorINT();
    @Expose
    public SkyboxType skyboxType = SkyboxType.Cubic;
    @Expose
    public float skyboxRotationY = 0, skyboxRotationX = 0, skyboxRotationZ = 0;
    @Expose
    public boolean enableCumulusClouds = false, enableCirrusClouds = false;
    @Expose
    public ColorINT rayLeigh = new ColorINT(51, 102, 255);
    @Expose
    public float wetness = 0f, atmosphereDensity = 0.07f, atmosphereDensityFalloff = 0.3f, atmosphereExtent = 80,
            skyboxSimulationSpeed = 2;
    @Expose
    public InspectorEditor ssrEditor = new InspectorEditor();
    @Expose
    public boolean enableSSR = false;
    @Expose
    public boolean ssrIsBinarySearchEnabled = false, ssrIsAdaptiveStepEnabled = true, ssrIsExponentialStepEnabled = true,
            ssrIsSamplingEnabled = false;

    @Expose
    public float ssrRayStep = 0.2f;

    @Expose
    public int ssrIterationCount = 100;

    @Expose
    public float ssrDistanceBias = 0.05f;

    @Expose
    public int ssrSampleCount = 4;

    @Expose
    public float ssrSamplingCoefficient = 0.1F;

    LightSettings run;

    /**
     * Leaves every field at its declared default.
     */
    public LigthSettings() {

    }

    /**
     * Sets only the clear, ambient, skybox and fog values; all other settings keep their defaults.
     */
    public LigthSettings(ColorINT clearColor, ColorINT ambientColor, String skyboxTexture, boolean enableFog, ColorINT fogColor, float fogStart, float fogEnd, FogType fogType) {
        this.clearColor = clearColor;
        this.ambientColor = ambientColor;
        this.skyboxTexture = skyboxTexture;
        this.enableFog = enableFog;
        this.fogColor = fogColor;
        this.fogStart = fogStart;
        this.fogEnd = fogEnd;
        this.fogType = fogType;
    }

    public ColorINT getClearColor() {
        return clearColor;
    }

    public float getFogStart() {
        return fogStart;
    }

    public float getFogEnd() {
        // Uses fogStart as the lower bound, e.g. start 50 and end 30 returns 50, so a reversed
        // range collapses to zero length instead of inverting.
        return Mathf.clampMin(fogStart, fogEnd);
    }

    public FogType getFogType() {
        // Writes the LinearSimple default back into the field, so later reads skip this repair.
        if (fogType == null) {
            fogType = FogType.LinearSimple;
        }
        return fogType;
    }

    public ColorINT getAmbientColor() {
        return ambientColor;
    }

    public ColorINT getSkyboxColor() {
        // Stores a new ColorINT on first read of a null value, so callers always receive a color
        // object.
        if (skyboxColor == null) {
            skyboxColor = new ColorINT();
        }
        return skyboxColor;
    }

    public void setFogStart(float fogStart) {
        this.fogStart = fogStart;
    }

    public void setFogEnd(float fogEnd) {
        this.fogEnd = fogEnd;
    }

    public void setFogType(FogType fogType) {
        this.fogType = fogType;
    }

    public float getExposure() {
        return exposure;
    }

    public float getGamma() {
        // Bounds gamma below at 0.01, e.g. a stored 0 reads as 0.01.
        return Mathf.clampMin(0.01f, gamma);
    }

    public ColorINT getIndirectLight() {
        return indirectLight;
    }

    public void setIndirectLight(ColorINT indirectLight) {
        // Rejects null up front, unlike the other setters, so this setter never stores a null
        // indirect light.
        if (indirectLight == null) {
            throw new NullPointerException();
        }
        this.indirectLight = indirectLight;
    }

    /**
     * The initial value differs from the default skybox path, so the first getTexture call
     * performs a load.
     */
    private String lastUpdateTextureFile = "---";
    /**
     * Cached texture for the path recorded in lastUpdateTextureFile.
     */
    private TextureInstance skyboxTextureInstance;

    /**
     * Clears only the cached instance; the recorded path stays as it is.
     */
    public void unloadTexture() {
        skyboxTextureInstance = null;
    }

    public TextureInstance getTexture() {
        // Reload the skybox texture only when its file path has changed
        if (skyboxTexture == null || !skyboxTexture.equals(lastUpdateTextureFile)) {
            // Records the new path before the call and hands the old instance to abstractUpdate,
            // caching whatever it returns. A null path never equals the recorded one, so a null
            // skyboxTexture reaches this call on every read.
            skyboxTextureInstance = FileTextureHandler.abstractUpdate(lastUpdateTextureFile = skyboxTexture, skyboxTextureInstance);
        }
        return skyboxTextureInstance;

    }

    public void setSkyboxTextureInstance(TextureInstance skyboxTextureInstance) {
        // Keeps skyboxTexture in step with the instance: a FileTexture supplies its file path, and
        // any other instance, including null, clears the path.
        this.skyboxTextureInstance = skyboxTextureInstance;
        if (skyboxTextureInstance instanceof FileTexture) {
            FileTexture fileTexture = (FileTexture) skyboxTextureInstance;
            this.skyboxTexture = fileTexture.getFile();
        } else {
            this.skyboxTexture = null;
        }
    }

    public LightSettings toJAVARuntime() {
        // Builds the LightSettings wrapper from this object on the first call and returns that
        // same wrapper afterwards.
        if (run == null) {
            return run = new LightSettings(this);
        } else {
            return run;
        }
    }

    public enum Tonemap {Disabled, Uncharted2, ACES}

    public enum FogType {LinearSimple, LinearSqrt}

    public enum SkyboxType {Cubic, Panorama, Atmospheric}

    public enum SpecularShader {Disabled, Simple, BRDF, GGX, BRDF_GGX}

}
