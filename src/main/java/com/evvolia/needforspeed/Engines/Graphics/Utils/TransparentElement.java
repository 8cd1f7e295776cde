/*
 * Holds what is needed to issue one transparent draw later: the material, vertex data, transform
 * matrix and face mode, a distance value kept in z, and the renderer that queued it. Each
 * constructor fills only its own renderer field.
 */
package com.evvolia.needforspeed.Engines.Graphics.Utils;

import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.evvolia.needforspeed.Engines.Engine.Material.Material;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex;

/**
 * One queued transparent draw. Exactly one of modelRenderer or skinnedModelRenderer is set,
 * depending on the constructor used, and the other stays null (both for a material's bake).
 */
public class TransparentElement {
    public Material material;
    public Vertex vertex;
    public float z;
    /**
     * The caller's array reference is kept as given, so later writes to that array by the caller
     * are seen here.
     */
    public float[] matrix;
    public boolean dualFace;
    public ModelRenderer modelRenderer;
    public SkinnedModelRenderer skinnedModelRenderer;

    public TransparentElement(ModelRenderer modelRenderer, Material material, Vertex vertex, float[] matrix, float distance, boolean dualFace){
        this.material = material;
        this.vertex = vertex;
        this.matrix = matrix;
        // The constructor's distance argument is stored under the name z.
        this.z = distance;
        this.dualFace = dualFace;
        this.modelRenderer = modelRenderer;
    }
    public TransparentElement(SkinnedModelRenderer skinnedModelRenderer, Material material, Vertex vertex, float[] matrix, float distance, boolean dualFace){
        this.skinnedModelRenderer = skinnedModelRenderer;
        this.material = material;
        this.vertex = vertex;
        this.matrix = matrix;
        this.z = distance;
        this.dualFace = dualFace;
    }
}
