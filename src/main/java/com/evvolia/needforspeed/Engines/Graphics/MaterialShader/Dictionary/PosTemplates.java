/*
 * Builds the simple and the atmospheric cubemap sky templates as soon as an instance is made. Both
 * fields are final, so each instance reads the shader assets once and then keeps the same two
 * constructors.
 */
package com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Dictionary;

import com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Skybox.Atmos.AtmosCubemapSkybox;
import com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Skybox.Simple.SimpleCubemapSkybox;
import com.evvolia.needforspeed.Engines.Graphics.ShaderConstructor.ShaderConstructor;

/**
 * The nameless post-pass templates the sky renderers build their passes from. Building reads the
 * shader assets, so make this once the assets are reachable.
 */
public class PosTemplates {
    public final ShaderConstructor simpleSkybox = SimpleCubemapSkybox.build();
    public final ShaderConstructor atmosSkybox = AtmosCubemapSkybox.build();
}
