/*
 * Pairs a model renderer with a render matrix in two public mutable fields; the constructor stores
 * both references as given.
 */
package com.evvolia.needforspeed.Engines.Engine.Batching;

import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;

public class ModelRendererEntity {

    public ModelRenderer modelRenderer;
    public float[] renderMatrix;

    public ModelRendererEntity(ModelRenderer modelRenderer, float[] renderMatrix) {
        this.modelRenderer = modelRenderer;
        this.renderMatrix = renderMatrix;
    }

}
