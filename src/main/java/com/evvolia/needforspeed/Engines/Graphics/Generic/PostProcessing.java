/*
 * Pairs a ShaderBinder with a RenderPass, both compiled from one ShaderConstructor. build creates
 * the pair in a single step, and present reports whether a render pass was obtained.
 */
package com.evvolia.needforspeed.Engines.Graphics.Generic;

import com.evvolia.needforspeed.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class PostProcessing {
    public ShaderBinder shaderBinder;
    public RenderPass renderPass;

    public PostProcessing(){

    }

    public boolean present(){
        return renderPass != null;
    }

    public static PostProcessing build(ShaderConstructor sc){
        return build(sc,false);
    }

    public static PostProcessing build(ShaderConstructor sc, boolean dump){
        PostProcessing pp = new PostProcessing();

        pp.shaderBinder = sc.compileShaderBinder();
        pp.renderPass = sc.compileRenderPass();

        return pp;
    }
}
