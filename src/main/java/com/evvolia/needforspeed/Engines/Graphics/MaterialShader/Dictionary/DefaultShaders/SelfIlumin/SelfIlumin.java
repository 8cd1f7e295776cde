/*
 * Provides two constructors for the self-illuminated material that share the same deferred vertex
 * and fragment sources and the same list of conditions. They differ only in the shader name,
 * "SelfIlumin/Simple" versus "SelfIlumin/DIF", and in the binder. simpleBuild uses the no-argument
 * SelfIluminBinder, while DIFBuild passes true to its constructor.
 */
package com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.SelfIlumin;

import com.evvolia.needforspeed.Engines.Graphics.RTCC.RTCCCondition;
import com.evvolia.needforspeed.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class SelfIlumin {
    public static ShaderConstructor simpleBuild(){
        ShaderConstructor sc = new ShaderConstructor("SelfIlumin/Simple", new SelfIluminBinder());
        sc.setDeferredVertex("Material/SelfIlumin/SimpleVertex");
        sc.setDeferredFragment("Material/SelfIlumin/SimpleFragment");
        // The conditions cover albedo, alpha cutout, height and edge discard, plus the tonemap and
        // fog names also used by the PBR and grid shaders.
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

    public static ShaderConstructor DIFBuild(){
        // Apart from the name and the true flag handed to SelfIluminBinder, this repeats
        // simpleBuild line for line. Any change to the sources or the condition list must be made
        // in both methods to keep the two variants matching.
        ShaderConstructor sc = new ShaderConstructor("SelfIlumin/DIF", new SelfIluminBinder(true));
        sc.setDeferredVertex("Material/SelfIlumin/SimpleVertex");
        sc.setDeferredFragment("Material/SelfIlumin/SimpleFragment");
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
