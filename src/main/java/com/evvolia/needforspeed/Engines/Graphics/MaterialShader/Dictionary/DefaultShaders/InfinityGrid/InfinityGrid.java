/*
 * Builds the shader constructor for the infinite grid material. It names the shader
 * "InfinityGrid/Simple", pairs it with an InfinityGridBinder that supplies the uniforms, points
 * the deferred pass at the grid's vertex and fragment sources, and registers the tonemap and fog
 * conditions.
 */
package com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.InfinityGrid;

import com.evvolia.needforspeed.Engines.Graphics.RTCC.RTCCCondition;
import com.evvolia.needforspeed.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class InfinityGrid {
    public static ShaderConstructor build(){
        ShaderConstructor sc = new ShaderConstructor("InfinityGrid/Simple", new InfinityGridBinder());
        sc.setDeferredVertex("Material/InfinityGrid/vertex");
        sc.setDeferredFragment("Material/InfinityGrid/fragment");
        sc.addDeferredCondition(new RTCCCondition("enableTonemap"));
        sc.addDeferredCondition(new RTCCCondition("enableUncharted2"));
        sc.addDeferredCondition(new RTCCCondition("enableACES"));
        sc.addDeferredCondition(new RTCCCondition("enableFog"));
        sc.addDeferredCondition(new RTCCCondition("fogSQRT"));

        return sc;
    }
}
