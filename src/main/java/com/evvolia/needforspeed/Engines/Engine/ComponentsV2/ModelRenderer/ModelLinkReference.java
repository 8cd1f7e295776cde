package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer;

import java.lang.ref.WeakReference;

/**
 * Holds the renderer weakly, so this link does not keep it alive.
 */
public class ModelLinkReference
{
    private final WeakReference<ModelRenderer> weakMR;

    public ModelLinkReference(ModelRenderer modelRenderer)
    {
        weakMR = new WeakReference<ModelRenderer>(modelRenderer);
    }

    /**
     * validate and weakTest give the same result.
     */
    public boolean validate()
    {
        ModelRenderer mr = weakMR.get();
        return !(mr==null);
    }

    public boolean weakTest()
    {
        ModelRenderer mr = weakMR.get();
        return !(mr==null);
    }

    /**
     * May return null once the renderer has been collected.
     */
    public ModelRenderer get()
    {
        return weakMR.get();
    }
}
