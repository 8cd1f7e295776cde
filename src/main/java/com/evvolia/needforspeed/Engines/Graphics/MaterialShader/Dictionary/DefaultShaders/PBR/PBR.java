/*
 * Creates the constructor for the standard physically based material, named "PBR/Standard",
 * pairing a PBRBinder with the deferred vertex and fragment sources under Material/PBR. Twenty
 * named conditions are registered in a fixed order. They cover texture maps, alpha handling,
 * lighting models, transparency, tonemapping and fog.
 */
package com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.PBR;

import com.evvolia.needforspeed.Engines.Graphics.RTCC.RTCCCondition;
import com.evvolia.needforspeed.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class PBR {
    public static ShaderConstructor standardBuild(){
        ShaderConstructor sc = new ShaderConstructor("PBR/Standard", new PBRBinder());
        sc.setDeferredVertex("Material/PBR/StandardVertex");
        sc.setDeferredFragment("Material/PBR/StandardFragment");
        // The has* names cover the albedo, normal, roughness, AO, emissive, metallic and height
        // maps. Each condition is a plain named RTCCCondition, added the same way as the tonemap
        // and fog ones that the grid and self-illuminated shaders also register.
        sc.addDeferredCondition(new RTCCCondition("hasAlbedo"));
        sc.addDeferredCondition(new RTCCCondition("hasNormal"));
        sc.addDeferredCondition(new RTCCCondition("hasRoughness"));
        sc.addDeferredCondition(new RTCCCondition("hasAO"));
        sc.addDeferredCondition(new RTCCCondition("hasEmissive"));
        sc.addDeferredCondition(new RTCCCondition("hasMetallic"));
        sc.addDeferredCondition(new RTCCCondition("enableAlphaCutout"));
        sc.addDeferredCondition(new RTCCCondition("receiveLight"));
        sc.addDeferredCondition(new RTCCCondition("hasHeight"));
        sc.addDeferredCondition(new RTCCCondition("discardEdges"));
        sc.addDeferredCondition(new RTCCCondition("useWorldUV"));
        sc.addDeferredCondition(new RTCCCondition("enableGGX"));
        sc.addDeferredCondition(new RTCCCondition("enableBRDF"));
        sc.addDeferredCondition(new RTCCCondition("enableDotSpecular"));
        sc.addDeferredCondition(new RTCCCondition("isTransparent"));
        sc.addDeferredCondition(new RTCCCondition("enableTonemap"));
        sc.addDeferredCondition(new RTCCCondition("enableUncharted2"));
        sc.addDeferredCondition(new RTCCCondition("enableACES"));
        sc.addDeferredCondition(new RTCCCondition("enableFog"));
        sc.addDeferredCondition(new RTCCCondition("fogSQRT"));

        return sc;
    }
}
