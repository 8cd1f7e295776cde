/*
 * Builds the two transparent material shader constructors, each named and tied to its own binder.
 * standardBuild reuses the PBR standard vertex and fragment sources with conditions for every PBR
 * texture slot, the lighting models, transparency, tonemapping and fog. selfIluminBuild uses the
 * self-illuminated sources with a smaller set for albedo, alpha cutout, height, edge discarding,
 * fog and tonemapping. Both return a new constructor per call.
 */
package com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Transparent;

import com.evvolia.needforspeed.Engines.Graphics.RTCC.RTCCCondition;
import com.evvolia.needforspeed.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class Transparent {
    public static ShaderConstructor standardBuild() {
        // Unlike the skybox builders, this constructor is given a name and its sources are set
        // with setDeferredVertex and setDeferredFragment rather than the base setters; the PBR
        // sources are shared, and the isTransparent condition is added on top of the PBR ones.
        ShaderConstructor sc = new ShaderConstructor("Transparent/Standard", new TransparentPBRBinder());

        sc.setDeferredVertex("Material/PBR/StandardVertex");
        sc.setDeferredFragment("Material/PBR/StandardFragment");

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
        sc.addDeferredCondition(new RTCCCondition("disableTransparency"));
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

    public static ShaderConstructor selfIluminBuild() {
        // Most condition names registered here are set by
        // TransparentSelfIluminBinder.parallelPreRender through its string constants, so a rename
        // has to be made on both sides.
        ShaderConstructor sc = new ShaderConstructor("Transparent/SelfIlumin", new TransparentSelfIluminBinder());

        sc.setDeferredVertex("Material/Transparent/SelfIluminVertex");
        sc.setDeferredFragment("Material/Transparent/SelfIluminFragment");

        sc.addDeferredCondition(new RTCCCondition("hasAlbedo"));
        sc.addDeferredCondition(new RTCCCondition("enableAlphaCutout"));
        sc.addDeferredCondition(new RTCCCondition("hasHeight"));
        sc.addDeferredCondition(new RTCCCondition("discardEdges"));

        sc.addDeferredCondition(new RTCCCondition("enableFog"));

        sc.addDeferredCondition(new RTCCCondition("enableTonemap"));
        sc.addDeferredCondition(new RTCCCondition("enableUncharted2"));
        sc.addDeferredCondition(new RTCCCondition("enableACES"));

        sc.addDeferredCondition(new RTCCCondition("enableFog"));
        sc.addDeferredCondition(new RTCCCondition("fogSQRT"));

        return sc;
    }
}
