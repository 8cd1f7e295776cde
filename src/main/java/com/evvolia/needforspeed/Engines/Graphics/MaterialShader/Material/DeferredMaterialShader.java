/*
 * Pairs one material's binder with the pass compiled for it and relays the per-frame, save/restore
 * and context-loss calls to them. Each frame, preRender runs on the GL thread and
 * parallelPreRender on a worker thread; the worker step is skipped entirely while no pass is set.
 * Saving and restoring go to the binder only, so property values outlive a replaced pass.
 */
package com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Material;

import com.evvolia.needforspeed.Engines.Graphics.Generic.RenderPass;
import com.evvolia.needforspeed.Engines.Graphics.Generic.ShaderBinder;
import com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Deferred.SerializableShaderEntry;

import java.util.List;

/**
 * A material's compiled shader: the template name, the material's own binder (its property
 * values) and the render pass built from the template's sources.
 */
public class DeferredMaterialShader {
    public final String shaderName;
    public final ShaderBinder shaderBinder;
    /**
     * Set by ShaderConstructor.compile; stays null when the template has no complete pass.
     */
    public RenderPass forwardPass;

    public DeferredMaterialShader(String shaderName, ShaderBinder shaderBinder) {
        this.shaderName = shaderName;
        this.shaderBinder = shaderBinder;
    }

    public ShaderBinder getShaderBinder() {
        return shaderBinder;
    }

    /**
     * GL thread, once per frame.
     */
    public void preRender() {
        shaderBinder.preRender();
    }

    /**
     * Worker thread, once per frame: the binder sets this frame's conditions on the pass, then
     * the pass prebuilds its sources if they changed.
     */
    public void parallelPreRender() {
        // The field is read once into a local, so a lostContext that swaps the field cannot change
        // the pass between the null check and its use.
        RenderPass pass = forwardPass;
        if (pass == null) return;
        // The binder's own argument object is filled in and reused each frame rather than a new
        // one being made.
        ShaderBinder.ParallelPreRenderArgument args = shaderBinder.parallelPreRenderArgument;
        args.deferredPass = pass;
        shaderBinder.parallelPreRender(args);
        pass.parallelPreRender();
    }

    public void saveData(List<SerializableShaderEntry> out) {
        shaderBinder.saveData(out);
    }

    public void restoreData(List<SerializableShaderEntry> in) {
        shaderBinder.restoreData(in);
    }

    /**
     * The GL program of the pass died with the context: swap in an uncompiled copy of the pass,
     * which builds a new program on its next prepareRender.
     */
    public void lostContext() {
        forwardPass = RenderPass.clone(forwardPass);
    }

    @Override
    public String toString() {
        return "DeferredMaterialShader(" + shaderName + ", " + (shaderBinder != null ? shaderBinder.getClass().getSimpleName() : null) + ")\n"
                + RenderPass.toString(forwardPass);
    }
}
