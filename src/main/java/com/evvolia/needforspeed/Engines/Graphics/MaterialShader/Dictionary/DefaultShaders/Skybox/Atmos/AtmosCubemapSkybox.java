/*
 * Builds the shader constructor for the Atmos cubemap skybox by pairing an ASBinder with the Atmos
 * vertex and fragment base sources and then registering conditions named for clouds, tonemapping
 * and fog. It is a single static factory. Each call returns a new constructor, so no two callers
 * share one.
 */
package com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Skybox.Atmos;

import com.evvolia.needforspeed.Engines.Graphics.RTCC.RTCCCondition;
import com.evvolia.needforspeed.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class AtmosCubemapSkybox {
    public static ShaderConstructor build() {
        ShaderConstructor sc = new ShaderConstructor(new ASBinder());

        sc.setBaseDeferredVertex("Material/Skybox/Atmos/vertex");
        sc.setBaseDeferredFragment("Material/Skybox/Atmos/fragment");

        sc.addDeferredCondition(new RTCCCondition("enableClouds"));
        sc.addDeferredCondition(new RTCCCondition("enableCirrusClouds"));
        sc.addDeferredCondition(new RTCCCondition("enableCumulusClouds"));

        sc.addDeferredCondition(new RTCCCondition("enableTonemap"));
        sc.addDeferredCondition(new RTCCCondition("enableUncharted2"));
        sc.addDeferredCondition(new RTCCCondition("enableACES"));

        sc.addDeferredCondition(new RTCCCondition("enableFog"));
        sc.addDeferredCondition(new RTCCCondition("fogSQRT"));

        return sc;
    }
}
