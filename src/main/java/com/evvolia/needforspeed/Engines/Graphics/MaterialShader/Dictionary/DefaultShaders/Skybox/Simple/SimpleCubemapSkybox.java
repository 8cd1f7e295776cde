/*
 * Builds the shader constructor for the simple cubemap skybox: an SSBinder with the Simple vertex
 * and pos base sources, plus conditions for an albedo texture, tonemapping and fog. Unlike the
 * Atmos variant it registers no cloud conditions, and each call returns a new constructor.
 */
package com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Skybox.Simple;

import com.evvolia.needforspeed.Engines.Graphics.RTCC.RTCCCondition;
import com.evvolia.needforspeed.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class SimpleCubemapSkybox {
    public static ShaderConstructor build() {
        ShaderConstructor sc = new ShaderConstructor(new SSBinder());

        sc.setBaseDeferredVertex("Material/Skybox/Simple/vertex");
        sc.setBaseDeferredFragment("Material/Skybox/Simple/pos");

        sc.addDeferredCondition(new RTCCCondition("hasAlbedo"));

        sc.addDeferredCondition(new RTCCCondition("enableTonemap"));
        sc.addDeferredCondition(new RTCCCondition("enableUncharted2"));
        sc.addDeferredCondition(new RTCCCondition("enableACES"));

        sc.addDeferredCondition(new RTCCCondition("enableFog"));
        sc.addDeferredCondition(new RTCCCondition("fogSQRT"));

        return sc;
    }
}
